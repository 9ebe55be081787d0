/*
 * Builds the hourly tables shown under a scrollable tab row. HourlyScreen picks the enabled tabs
 * from the settings, remembers the selected tab by name and sorts the rows by time. tabModel then
 * turns the chosen tab into headers and rows of coloured text cells, drawn from the forecast rows,
 * the tide result or the space-weather snapshot. sourceOf links each tab to the provider legend
 * shown above the table.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvebex.forecastpoint.data.HourlyEpochComparator
import com.galvebex.forecastpoint.data.HourlyRow
import com.galvebex.forecastpoint.data.HourlyTabConfigItem
import com.galvebex.forecastpoint.data.SpaceWeatherService
import com.galvebex.forecastpoint.data.TideService
import com.galvebex.forecastpoint.ui.theme.onSurfaceMuted
import com.galvebex.forecastpoint.util.Units
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Each style bundles an accent colour, the short label and the longer legend text shown above a
 * table.
 */
private val NWS = HourlyTabSourceStyle(Color(0xFF64B5F6), "NWS", "National Weather Service forecast")
private val OPEN_METEO = HourlyTabSourceStyle(Color(0xFF81C784), "OM", "Open-Meteo")
private val USGS = HourlyTabSourceStyle(Color(0xFF4DD0E1), "USGS", "USGS water level (nearest gauge)")
private val SWPC = HourlyTabSourceStyle(Color(0xFFBA68C8), "SWPC", "NOAA Space Weather Prediction Center")

/**
 * Tabs not listed here, such as Temperature, Precipitation, Wind and Conditions, fall through to
 * the NWS style.
 */
private fun sourceOf(tab: HourlyTab) = when (tab) {
    HourlyTab.AirQuality, HourlyTab.Visibility, HourlyTab.Pressure, HourlyTab.UvIndex -> OPEN_METEO
    HourlyTab.Tides -> USGS
    HourlyTab.SpaceWeather -> SWPC
    else -> NWS
}

/**
 * One tab per enabled tab in the configured order, each a table of the hours in the place's time
 * zone: the forecast's own values, the water level, the Open-Meteo extras or the Kp index.
 */
@Composable
fun HourlyScreen(
    hourly: List<HourlyRow>,
    tideInfo: TideService.TideResult?,
    spaceWeatherSnapshot: SpaceWeatherService.Snapshot?,
    tabConfig: List<HourlyTabConfigItem>,
    activeLocationTimeZoneId: String?,
    useMetricTemperature: Boolean,
    locationUsesMetricForTemperatureTitle: Boolean,
) {
    val enabled = tabConfig.filter { it.isEnabled }.map { it.id }
    // The order comes from HourlyTab.ordered, and the filter drops any tab whose enum name is not
    // among the enabled ids.
    val tabs = HourlyTab.ordered(enabled).filter { it.name in enabled }
    if (tabs.isEmpty()) return Text("No hourly tabs are enabled in Settings.", Modifier.padding(16.dp))
    // The selection is stored as a name so it survives recreation; if that tab is later disabled
    // or unknown, the next line falls back to the first tab.
    var selectedName by rememberSaveable { mutableStateOf(tabs.first().name) }
    val selected = HourlyTab.fromName(selectedName)?.takeIf { it in tabs } ?: tabs.first()
    val zone = activeLocationTimeZoneId?.let { ZoneId.of(it) } ?: ZoneId.systemDefault()
    // Rows are sorted by HourlyEpochComparator before the model is built, so every forecast-based
    // tab lists hours in that order.
    val model = tabModel(selected, hourly.sortedWith(HourlyEpochComparator()), tideInfo, spaceWeatherSnapshot, zone,
        locationUsesMetricForTemperatureTitle, useMetricTemperature)
    val style = sourceOf(selected)
    Column(Modifier.fillMaxSize()) {
        ScrollableTabRow(selectedTabIndex = tabs.indexOf(selected), edgePadding = 0.dp) {
            tabs.forEach { tab ->
                val title = if (tab == HourlyTab.Temperature) "${tab.title} (°${if (locationUsesMetricForTemperatureTitle) "C" else "F"})" else tab.title
                Tab(selected = tab == selected, onClick = { selectedName = tab.name }, text = { Text(title) })
            }
        }
        // The station name and distance are appended only on the Tides tab, and only when the tide
        // result names a station.
        val station = tideInfo?.stationName?.takeIf { selected == HourlyTab.Tides }
            ?.let { " · $it, " + Units.distanceFromMiles(tideInfo.distanceMiles ?: 0.0, useMetricTemperature) + " away" }
        Text("${style.shortLabel} · ${style.legendLabel}${station.orEmpty()}", Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = style.accent, fontSize = 12.sp)
        if (model.rows.isEmpty()) return Text("No data for this tab yet.", Modifier.padding(12.dp), color = onSurfaceMuted)
        // The header row and every data row share this one scroll state, so they all scroll
        // sideways together; fixed 110 dp cells keep the columns lined up.
        val scroll = rememberScrollState()
        Row(Modifier.horizontalScroll(scroll).padding(horizontal = 12.dp)) {
            (listOf("Time") + model.headers).forEach { Text(it, Modifier.width(110.dp), color = onSurfaceMuted, fontWeight = FontWeight.SemiBold) }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            items(model.rows) { row ->
                Row(Modifier.horizontalScroll(scroll).padding(horizontal = 12.dp, vertical = 4.dp)) {
                    Text(row.time, Modifier.width(110.dp), color = Color.White)
                    row.cells.forEach { Text(it.text, Modifier.width(110.dp), color = it.color) }
                }
            }
        }
    }
}

private val WHITE = Color(0xFFECEFF1)

/**
 * Takes Fahrenheit, so callers convert first; e.g. 0 stored as Celsius becomes 32 and gets the
 * cold colour, while 90 or more gets the hot one.
 */
private fun temperatureColor(f: Int?): Color = when {
    f == null -> WHITE
    f <= 32 -> Color(0xFF90CAF9)
    f >= 90 -> Color(0xFFFF8A65)
    else -> WHITE
}

/**
 * Three bands: below moderate, from moderate, and from high up; e.g. a rain chance of 45 with
 * thresholds 30 and 60 lands in the middle band.
 */
private fun levelColor(value: Double?, moderate: Double, high: Double): Color = when {
    value == null -> WHITE
    value >= high -> Color(0xFFFF5252)
    value >= moderate -> Color(0xFFFFD54F)
    else -> Color(0xFF81C784)
}

/**
 * stored is the unit system the rows arrive in and metric is the one to show; rows with a null
 * epoch still appear, with a dash for the time.
 */
internal fun tabModel(
    tab: HourlyTab,
    hourly: List<HourlyRow>,
    tideInfo: TideService.TideResult?,
    space: SpaceWeatherService.Snapshot?,
    zone: ZoneId,
    stored: Boolean,
    metric: Boolean,
): TabModel {
    // Times read like "Mon 3 PM", in English whatever the device locale, and in the given zone.
    val format = DateTimeFormatter.ofPattern("EEE h a", Locale.US).withZone(zone)
    fun time(epochSec: Long?) = epochSec?.let { format.format(Instant.ofEpochSecond(it)) } ?: "—"
    fun cell(text: String?, color: Color = WHITE) = ColoredCell(text ?: "—", color)
    fun rows(headers: List<String>, keep: (HourlyRow) -> Boolean, cells: (HourlyRow) -> List<ColoredCell>) =
        TabModel(headers, hourly.filter(keep).map { HourlyTableRow(time(it.epochSec), cells(it)) })
    return when (tab) {
        HourlyTab.Temperature -> rows(listOf("Temp", "Dew point", "Humidity"), { true }) {
            // The colour uses the Fahrenheit value so the thresholds hold in either unit, while
            // the text is in the display unit.
            listOf(cell(Units.temperatureDegrees(it.temperature, stored, metric), temperatureColor(Units.toFahrenheit(it.temperature, stored))),
                cell(Units.temperatureDegrees(it.dewpoint, stored, metric)), cell(it.humidity?.let { h -> "$h%" }))
        }
        HourlyTab.Precipitation -> rows(listOf("Chance", "Amount", "Sky cover"), { true }) {
            listOf(cell(it.precipChance?.let { p -> "$p%" }, levelColor(it.precipChance?.toDouble(), 30.0, 60.0)),
                cell(Units.precipitation(it.precipAmount, stored, metric).ifEmpty { null }), cell(it.skyCover?.let { c -> "$c%" }))
        }
        HourlyTab.Wind -> rows(listOf("Speed", "Direction", "Gust"), { true }) {
            listOf(cell(Units.wind(it.windSpeed, stored, metric)), cell(it.windDirection), cell(Units.wind(it.gust, stored, metric)))
        }
        HourlyTab.Conditions -> rows(listOf("Conditions"), { true }) { listOf(cell(it.conditions)) }
        // This tab and the next three keep only hours that carry their value, so their tables can
        // be shorter than the forecast tabs.
        HourlyTab.AirQuality -> rows(listOf("US AQI"), { it.airQualityIndex != null }) {
            listOf(cell(it.airQualityIndex.toString(), levelColor(it.airQualityIndex?.toDouble(), 51.0, 101.0)))
        }
        HourlyTab.Visibility -> rows(listOf("Visibility"), { it.visibility != null }) {
            listOf(cell(Units.visibilityAmount(it.visibility, stored, metric)))
        }
        HourlyTab.Pressure -> rows(listOf("Pressure"), { it.pressureHpa != null }) {
            // Imperial pressure multiplies hPa by 0.02953, e.g. 1013.25 hPa gives 29.92 in Hg.
            listOf(cell(if (metric) "%.1f hPa".format(Locale.US, it.pressureHpa) else "%.2f in Hg".format(Locale.US, it.pressureHpa!! * 0.02953)))
        }
        HourlyTab.UvIndex -> rows(listOf("UV index"), { it.uvIndex != null }) {
            listOf(cell("%.1f".format(Locale.US, it.uvIndex), levelColor(it.uvIndex, 3.0, 8.0)))
        }
        HourlyTab.Tides -> {
            // The tide map is sorted by its epoch keys; levels go to Units with false as the
            // stored flag, so they are treated as imperial values.
            val feet = tideInfo?.hourlyFeet.orEmpty()
            TabModel(listOf("Water level"), feet.toSortedMap().map { (epoch, level) ->
                HourlyTableRow(time(epoch), listOf(cell(Units.tideHeight(level, false, metric))))
            })
        }
        HourlyTab.SpaceWeather -> TabModel(listOf("Kp", "NOAA scale"), space?.kp.orEmpty().map { p ->
            val g = SpaceWeatherService.gLevel(p.value)
            // Kp times are in milliseconds and are divided down to seconds. The G level drives the
            // colour, and a level of 0 shows a dash instead of a G label.
            HourlyTableRow(time(p.epochMs / 1000), listOf(cell("%.1f".format(Locale.US, p.value), levelColor(g.toDouble(), 1.0, 3.0)),
                cell(if (g == 0) "—" else "G$g")))
        })
    }
}
