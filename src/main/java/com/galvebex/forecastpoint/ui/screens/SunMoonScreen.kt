/*
 * Shows one view, chosen by celestialBody. Sun or moon: a pager of days with the body's times, a
 * chart across those days and a shared detail block. Space weather: the latest Kp and Bz and an
 * alert line. Earthquakes or storms: a hazard panel with favorites, a temporary radius and history
 * window, a map and a list. Loading starts through the ensure and load callbacks, called from
 * LaunchedEffect blocks keyed on the place or the window, so they fire again when a key changes.
 * The caller owns the snapshots; this screen only reads them and keeps view state such as the
 * page, sort order and temporary filters.
 */
package com.galvebex.forecastpoint.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.galvebex.forecastpoint.data.EarthquakeService
import com.galvebex.forecastpoint.data.PreferencesRepository
import com.galvebex.forecastpoint.data.SavedLocation
import com.galvebex.forecastpoint.data.SevereWeatherService
import com.galvebex.forecastpoint.data.SpaceWeatherService
import com.galvebex.forecastpoint.util.Astronomy
import com.galvebex.forecastpoint.util.Units
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/** One body at a time: the sun or the moon for a picked day, space weather, earthquakes or storms. */
@Composable
fun SunMoonScreen(
    dailySunLatitude: Double,
    dailySunLongitude: Double,
    locationName: String?,
    celestialBody: CelestialBody,
    currentLocationTimeZoneId: String?,
    spaceWeatherSnapshot: SpaceWeatherService.Snapshot?,
    watchThresholdBz: Int,
    activeThresholdBz: Int,
    spaceWeatherForecastHorizonHours: Int,
    earthquakeSnapshot: EarthquakeService.Snapshot?,
    earthquakesLoading: Boolean,
    onEnsureEarthquakesForContext: (Int, Int, Long, Long) -> Unit,
    severeWeatherSnapshot: SevereWeatherService.Snapshot?,
    severeWeatherLoading: Boolean,
    onEnsureSevereWeatherForContext: (Int, Int, Long, Long) -> Unit,
    mapFocusRadiusMiles: Int,
    hazardHistoryDays: Int,
    metricUnits: Boolean,
    onEnsureSpaceWeatherForCurrentLocation: () -> Unit,
    onLoadDailySunProductForNetwork: suspend (Double, Double) -> Unit,
    favorites: List<SavedLocation>,
    onSelectHazardCity: (SavedLocation) -> Unit,
) {
    // Without a zone id, times use the device's zone. ZoneId.of throws for an id it does not
    // recognise.
    val zone = currentLocationTimeZoneId?.let { ZoneId.of(it) } ?: ZoneId.systemDefault()
    // Without a name, the place is shown as its coordinates to four decimals.
    val place = locationName ?: "${formatForecastCoordinate(dailySunLatitude)}, ${formatForecastCoordinate(dailySunLongitude)}"
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        when (celestialBody) {
            CelestialBody.Sun, CelestialBody.Moon -> {
                // This is keyed only on the coordinates, so changing the radius or history days
                // while this view is open does not ask again. The same now is passed as both the
                // start and the end of the window.
                LaunchedEffect(dailySunLatitude, dailySunLongitude) {
                    onLoadDailySunProductForNetwork(dailySunLatitude, dailySunLongitude)
                    val now = System.currentTimeMillis()
                    onEnsureEarthquakesForContext(mapFocusRadiusMiles, hazardHistoryDays, now, now)
                    onEnsureSevereWeatherForContext(mapFocusRadiusMiles, hazardHistoryDays, now, now)
                }
                val today = LocalDate.now(zone)
                // The day list is rebuilt only when today in the place's zone changes. The first
                // day is marked as today.
                val days = remember(today) { (0 until MAX_FEED_FORECAST_DAYS).map { DayCard(today.plusDays(it.toLong()), it == 0) } }
                // The page count follows days.size, which is MAX_FEED_FORECAST_DAYS.
                val pager = rememberPagerState { days.size }
                val scope = rememberCoroutineScope()
                HorizontalPager(pager) { page -> BodyDay(celestialBody, days[page].date, zone, dailySunLatitude, dailySunLongitude) }
                BodyChart(celestialBody, days, zone, dailySunLatitude, dailySunLongitude)
                // The detail block follows the pager's current page, so swiping changes both the
                // times and the details.
                val day = days[pager.currentPage].date
                // A tap on the day strip scrolls the pager through scrollToDayPage in a coroutine.
                // The hazard callbacks passed here are no-ops.
                sunMoonContentA(
                    dailySunLatitude, dailySunLongitude, place, celestialBody,
                    day.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)),
                    spaceWeatherSnapshot, day.year, day.monthValue, day.dayOfMonth,
                    earthquakeSnapshot, earthquakesLoading, { _, _, _, _ -> }, severeWeatherSnapshot, severeWeatherLoading, { _, _, _, _ -> },
                    0, 24, true, {}, { _, _, _ -> }, days, { index -> scope.launch { scrollToDayPage(pager, index) } },
                    pager.currentPage, days.size, 0, 0,
                )
                SunMoonBodyNotes(celestialBody)
            }
            CelestialBody.SpaceWeather -> {
                // Keyed on Unit, so the request runs once each time this branch enters
                // composition.
                LaunchedEffect(Unit) { onEnsureSpaceWeatherForCurrentLocation() }
                SpaceWeatherBody(spaceWeatherSnapshot, watchThresholdBz, activeThresholdBz, spaceWeatherForecastHorizonHours, zone)
            }
            // Earthquake markers are labelled with the magnitude to one decimal.
            CelestialBody.Earthquakes -> HazardBody(Color(0xFFFF8A65), mapFocusRadiusMiles, hazardHistoryDays, metricUnits, favorites,
                onSelectHazardCity, onEnsureEarthquakesForContext, dailySunLatitude, dailySunLongitude,
                earthquakeSnapshot?.quakes.orEmpty().map { Triple(it.latitude, it.longitude, "M%.1f".format(Locale.US, it.magnitude)) },
                about = { EarthquakeSummaryScreenAnimatedContent(metricUnits) },
                disposer = { EarthquakeSummaryScreenMapDisposable(it) }) {
                QuakeList(earthquakeSnapshot, metricUnits, zone)
            }
            CelestialBody.Storms -> {
                // The sort order lives only in this composition and starts at newest; it is not
                // saved.
                var newest by remember { mutableStateOf(true) }
                val items = severeItems(severeWeatherSnapshot, newest)
                // Markers cover storms and tornado reports but not alerts.
                HazardBody(Color(0xFFFF7043), mapFocusRadiusMiles, hazardHistoryDays, metricUnits, favorites, onSelectHazardCity,
                    onEnsureSevereWeatherForContext, dailySunLatitude, dailySunLongitude,
                    severeWeatherSnapshot?.let { s -> s.storms.map { Triple(it.latitude, it.longitude, it.name) } + s.reports.map { Triple(it.latitude, it.longitude, it.rating) } }.orEmpty(),
                    about = { SevereSummaryNote(metricUnits) }, disposer = { StormMapDispose(it) }) {
                    severeWeatherSnapshot?.let { Text(Units.relabelMiles(it.summary, metricUnits), color = YrTextMuted, fontSize = 12.sp) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(newest, onClick = { newest = true }, label = { Text("Newest") })
                        FilterChip(!newest, onClick = { newest = false }, label = { Text("Nearest") })
                    }
                    items.forEach { SevereRow(it, metricUnits, zone) }
                }
            }
        }
    }
}

/**
 * Both formatters use Locale.US 12-hour times with AM or PM; the second adds the short month and
 * day.
 */
private val TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
private val DATE_TIME = DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.US)

/**
 * A null time shows as an em dash, so an event that has no time for that day still gets a row.
 */
private fun at(epochMs: Long?, zone: ZoneId, format: DateTimeFormatter = TIME) =
    epochMs?.let { format.format(Instant.ofEpochMilli(it).atZone(zone)) } ?: "—"

/** The sun's or the moon's times for one day at the place. */
@Composable
private fun BodyDay(body: CelestialBody, date: LocalDate, zone: ZoneId, lat: Double, lon: Double) {
    // Day length is split from milliseconds into whole hours and leftover minutes: 45,000,000 ms
    // gives 12h 30m.
    val rows = if (body == CelestialBody.Sun) {
        val sun = Astronomy.sunTimes(date, zone, lat, lon)
        listOf("Sunrise" to at(sun.sunrise, zone), "Sunset" to at(sun.sunset, zone), "Civil dawn" to at(sun.civilDawn, zone),
            "Civil dusk" to at(sun.civilDusk, zone), "Solar noon" to at(sun.solarNoon, zone),
            "Day length" to (sun.dayLengthMs?.let { "${it / 3_600_000}h ${it / 60_000 % 60}m" } ?: "—"))
    } else {
        val moon = Astronomy.moon(date, zone, lat, lon)
        // Illumination is multiplied by 100 and rounded, so 0.456 shows as 46%.
        listOf("Moonrise" to at(moon.moonrise, zone), "Moonset" to at(moon.moonset, zone), "Phase" to moon.phaseName,
            "Illumination" to "${Math.round(moon.illumination * 100)}%")
    }
    Column(Modifier.fillMaxWidth()) {
        Text(date.format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US)), color = Color.White, fontWeight = FontWeight.Bold)
        rows.forEach { (label, value) ->
            Row { Text(label, Modifier.weight(1f), color = YrTextMuted); Text(value, color = Color.White) }
        }
    }
}

/** Day length (sun) or illumination (moon) across the strip's days, as needles. */
@Composable
private fun BodyChart(body: CelestialBody, days: List<DayCard>, zone: ZoneId, lat: Double, lon: Double) {
    // Computed once per body, days and place, not on every recomposition (the pager's scroll recomposes).
    val values = remember(body, days, zone, lat, lon) {
        days.map {
            // Day length is turned into a fraction of 24 hours for the chart, so 12 hours gives
            // 0.5. A missing day length counts as 0.
            if (body == CelestialBody.Sun) (Astronomy.sunTimes(it.date, zone, lat, lon).dayLengthMs ?: 0L) / 86_400_000.0
            else Astronomy.moon(it.date, zone, lat, lon).illumination
        }
    }
    // The sun's needles use amber glows and the moon's use light gray; both fade to the same
    // blue-gray.
    NeedleChart(values, if (body == CelestialBody.Sun) Color(0xFFFFD54F) else Color(0xFFE0E0E0), Color(0xFF90A4AE))
}

@Composable
private fun NeedleChart(values: List<Double>, c0: Color, c1: Color) {
    Canvas(Modifier.fillMaxWidth().height(90.dp)) {
        // barW is both the stroke width and the glow radius, and one barW is kept free at the top
        // and bottom. The baseline sits barW above the bottom, and a value of 1 reaches barW below
        // the top.
        val barW = 6.dp.toPx()
        val chartHeight = size.height - barW * 2
        val baseline = size.height - barW
        // Each value gets an equal slot and sits at its center: 7 values on 700 px give a step of
        // 100 and x at 50, 150 and so on up to 650. coerceAtLeast(1) avoids dividing by zero on an
        // empty list.
        val step = size.width / values.size.coerceAtLeast(1)
        // Values are clamped to 0..1, so anything larger draws at full height.
        val xy = values.mapIndexed { i, v -> (step * i + step / 2) to (baseline - v.toFloat().coerceIn(0f, 1f) * chartHeight) }
        sunMoonDraw(size.width / 2, baseline, xy, c0, c1, barW, step.toInt(), chartHeight, this)
    }
}

@Composable
private fun SpaceWeatherBody(snapshot: SpaceWeatherService.Snapshot?, watch: Int, active: Int, horizonHours: Int, zone: ZoneId) {
    // With no snapshot, only the loading line is shown, and the early return skips the rest.
    if (snapshot == null) return Text("Loading space weather…", color = YrTextMuted)
    val now = System.currentTimeMillis()
    // Kp takes the last sample in list order whose time is at or before now, so later forecast
    // samples are skipped. Bz takes the last sample whatever its time.
    val kp = snapshot.kp.lastOrNull { it.epochMs <= now }
    val bz = snapshot.bz.lastOrNull()
    val alert = SpaceWeatherService.alert(snapshot, watch, active, horizonHours, now)
    Text("Kp " + (kp?.let { "%.1f at %s".format(Locale.US, it.value, at(it.epochMs, zone)) } ?: "—"), color = Color.White, fontSize = 18.sp)
    Text("Bz " + (bz?.let { "%.1f nT".format(Locale.US, it.value) } ?: "—"), color = Color.White)
    // A null alert means quiet. Otherwise the active flag picks the red line over the amber watch
    // line.
    when {
        alert == null -> SpaceWeatherSummaryLabel("Quiet: below G$watch within $horizonHours h", Color(0xFF81C784))
        alert.active -> SpaceWeatherSummaryLabel("Active: G${alert.level} (Kp %.1f) at %s".format(Locale.US, alert.maxKp, at(alert.atMs, zone, DATE_TIME)), Color(0xFFFF5252))
        else -> SpaceWeatherSummaryLabel("Watch: G${alert.level} (Kp %.1f) at %s".format(Locale.US, alert.maxKp, at(alert.atMs, zone, DATE_TIME)), Color(0xFFFFC107))
    }
    Text("Kp, observed and forecast", color = YrTextMuted, fontSize = 12.sp)
    // Kp is divided by 9 to fit the chart, so Kp 4.5 gives 0.5.
    NeedleChart(snapshot.kp.map { it.value / 9 }, Color(0xFFBA68C8), Color(0xFF4FC3F7))
}

/**
 * A hazard body: the hazard city (from the favorites), a temporary radius and history window that
 * start from the settings and ask for the data again, a map of the items, the list and a note.
 */
@Composable
private fun HazardBody(
    accent: Color,
    settingsRadius: Int,
    settingsDays: Int,
    metricUnits: Boolean,
    favorites: List<SavedLocation>,
    onSelectHazardCity: (SavedLocation) -> Unit,
    ensure: (Int, Int, Long, Long) -> Unit,
    lat: Double,
    lon: Double,
    points: List<Triple<Double, Double, String>>,
    about: @Composable androidx.compose.animation.AnimatedVisibilityScope.() -> Unit,
    disposer: (MapView) -> androidx.compose.runtime.DisposableEffectResult,
    list: @Composable () -> Unit,
) {
    // radius and days are keys of remember, so they reset to the settings values whenever those
    // change. Otherwise, edits here stay temporary and are never saved.
    var radius by remember(settingsRadius) { mutableStateOf(settingsRadius) }
    var days by remember(settingsDays) { mutableStateOf(settingsDays) }
    var customEnd by remember { mutableStateOf<Long?>(null) }
    var expanded by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }
    val showCustomPicker = remember { mutableStateOf(false) }
    // sessionNow is fixed when the panel first composes, so repeated requests share one end time
    // instead of moving it on every recomposition.
    val sessionNow = remember { System.currentTimeMillis() }
    // Runs again whenever the radius, days, custom end or place changes. The window ends at
    // customEnd if one was picked, or else at sessionNow.
    LaunchedEffect(radius, days, customEnd, lat, lon) { ensure(radius, days, sessionNow, customEnd ?: sessionNow) }
    // A favorite chip is selected only when its coordinates equal the place exactly as doubles.
    if (favorites.isNotEmpty()) Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        favorites.forEach { f -> FilterChip(f.latitude == lat && f.longitude == lon, onClick = { onSelectHazardCity(f) }, label = { Text(f.name) }) }
    }
    Text("${Units.hazardRadiusLabel(radius, metricUnits)} · ${formatHistoryDays(days)} ▾", Modifier.clickable { expanded = !expanded },
        color = accent, fontWeight = FontWeight.SemiBold)
    AnimatedVisibility(expanded) {
        // Picking a preset history length clears the custom end, so the window again ends at
        // sessionNow. onReset is passed only while the radius, days or custom end differ from the
        // settings, and is null otherwise.
        HazardSettingsAnimatedContent(
            content = {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    PreferencesRepository.MAP_FOCUS_RADIUS_OPTIONS.forEach { miles ->
                        FilterChip(miles == radius, onClick = { radius = miles }, label = { Text(Units.hazardRadiusLabel(miles, metricUnits, compact = true)) })
                    }
                }
                HazardHistoryDaysCardContent(accent, 12.dp, "History window ending " + at(customEnd ?: sessionNow, ZoneId.systemDefault(), DATE_TIME),
                    PreferencesRepository.HAZARD_HISTORY_DAYS_OPTIONS, customEnd != null, { days = it; customEnd = null }, days, settingsDays,
                    "History", formatHistoryDays(days), showCustomPicker)
            },
            onReset = if (radius != settingsRadius || days != settingsDays || customEnd != null) {
                { radius = settingsRadius; days = settingsDays; customEnd = null }
            } else null,
            onExpandedChange = { expanded = it },
            accent = accent,
        )
    }
    // The dialog's range state is created only while the dialog shows, so each opening starts with
    // no range picked.
    if (showCustomPicker.value) {
        val range = rememberDateRangePickerState()
        DatePickerDialog(
            onDismissRequest = { showCustomPicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    val start = range.selectedStartDateMillis
                    val end = range.selectedEndDateMillis
                    if (start != null && end != null) {
                        // The end is moved one day later so the last picked day is included, and
                        // days is the span in whole days. A start and end on the same day give a
                        // customEnd one day after the start, and days of 1.
                        customEnd = end + 86_400_000L
                        days = ((customEnd!! - start) / 86_400_000L).toInt()
                    }
                    showCustomPicker.value = false
                }) { Text("OK") }
            },
        ) { DateRangePicker(range) }
    }
    val context = LocalContext.current
    // One map view is kept for as long as this panel stays composed. It uses the data connection
    // for tiles only when the forecastpoint.apiBase system property is not set.
    val mapView = remember { MapView(context).apply { setUseDataConnection(System.getProperty("forecastpoint.apiBase") == null) } }
    // Cleanup for the map view comes from the caller's disposer.
    DisposableEffect(mapView) { disposer(mapView) }
    // On every update, all overlays are cleared and the markers are rebuilt from points, so only
    // the current items show. Zoom and center are also reset to the place each time.
    AndroidView({ mapView }, Modifier.fillMaxWidth().height(200.dp).clipToBounds()) { view ->
        view.overlays.clear()
        view.controller.setZoom(5.0)
        view.controller.setCenter(GeoPoint(lat, lon))
        points.forEach { (pLat, pLon, label) -> view.overlays.add(Marker(view).apply { position = GeoPoint(pLat, pLon); title = label }) }
        view.invalidate()
    }
    list()
    Text(if (showAbout) "Hide notes" else "About this data", Modifier.clickable { showAbout = !showAbout }, color = accent)
    AnimatedVisibility(showAbout) { about() }
}

@Composable
private fun QuakeList(snapshot: EarthquakeService.Snapshot?, metricUnits: Boolean, zone: ZoneId) {
    // Nothing is shown until a snapshot exists.
    if (snapshot == null) return
    val context = LocalContext.current
    Text("${snapshot.quakes.size} earthquakes of M${snapshot.minMagnitude}+ (${Units.hazardDistanceHeader(metricUnits)})",
        color = YrTextMuted, fontSize = 12.sp)
    // Tapping a row opens the quake's url with ACTION_VIEW.
    snapshot.quakes.forEach { q ->
        Row(Modifier.fillMaxWidth().clickable { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(q.url))) }.padding(vertical = 4.dp)) {
            Text("M%.1f".format(Locale.US, q.magnitude), Modifier.padding(end = 8.dp), color = Color(0xFFFF8A65), fontWeight = FontWeight.Bold)
            Column(Modifier.weight(1f)) {
                Text(q.place, color = Color.White)
                Text("${at(q.epochMs, zone, DATE_TIME)} · depth %.0f km".format(Locale.US, q.depthKm), color = YrTextMuted, fontSize = 12.sp)
            }
            Text(Units.hazardDistanceAmount(q.distanceMiles, metricUnits), color = Color.White)
        }
    }
}

/** Alerts, then storms, then tornado reports, newest or nearest first. */
internal fun severeItems(snapshot: SevereWeatherService.Snapshot?, newest: Boolean): List<SevereListItem> {
    // Alerts keep snapshot order, and storms are always sorted by distance. Only the tornado
    // reports follow the newest or nearest choice.
    if (snapshot == null) return emptyList()
    val reports = snapshot.reports.sortedWith(
        if (newest) com.galvebex.forecastpoint.data.SevereWeatherReportEpochComparator()
        else com.galvebex.forecastpoint.data.TornadoReportDistanceComparator(),
    )
    return snapshot.alerts.map { SevereListItem.Alert(it) } +
        snapshot.storms.sortedWith(com.galvebex.forecastpoint.data.TropicalStormDistanceComparator()).map { SevereListItem.Tropical(it) } +
        reports.map { SevereListItem.Tornado(it) }
}

@Composable
private fun SevereRow(item: SevereListItem, metricUnits: Boolean, zone: ZoneId) {
    val context = LocalContext.current
    // Each branch gives a four-item list to destructure. kind, title and detail are asserted
    // non-null below. url is null for alerts, which turns off the tap.
    val (kind, title, detail, url) = when (item) {
        is SevereListItem.Alert -> listOf("Alert", item.data.event, item.data.headline, null)
        is SevereListItem.Tropical -> listOf("Tropical", item.data.name, "${item.data.classification} ${item.data.intensityKt ?: "?"} kt", item.data.url)
        is SevereListItem.Tornado -> listOf(item.data.rating, item.data.location, at(item.data.epochMs, zone, DATE_TIME), item.data.url)
    }
    Row(Modifier.fillMaxWidth().clickable(enabled = url != null) { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }.padding(vertical = 4.dp)) {
        Text(kind!!, Modifier.padding(end = 8.dp), color = Color(0xFFFF7043), fontWeight = FontWeight.Bold)
        Column(Modifier.weight(1f)) {
            Text(title!!, color = Color.White)
            Text(detail!!, color = YrTextMuted, fontSize = 12.sp)
        }
        // The distance is shown only when the item has one.
        item.distanceMiles?.let { Text(Units.hazardDistanceAmount(it, metricUnits), color = Color.White) }
    }
}
