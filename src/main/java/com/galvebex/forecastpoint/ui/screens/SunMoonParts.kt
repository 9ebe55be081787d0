/*
 * Holds pieces shared by the sun, moon and hazard screens: the day strip's model and chip row, a
 * coordinate formatter, a muted text color, a warnings summary and two hazard labels. The summary
 * keeps only items from the last MAX_FEED_FORECAST_DAYS days, judged by their epoch times. It
 * shows a loading, not-loaded or count line for each feed and picks the nearest item by distance.
 * Nothing here keeps state; it draws only from its arguments and, for the summary, the clock.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvebex.forecastpoint.data.EarthquakeService
import com.galvebex.forecastpoint.data.SevereWeatherService
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/** How many days the day strip offers, and how far back the warnings feed reaches. */
internal const val MAX_FEED_FORECAST_DAYS = 7

internal val YrTextMuted = Color(0xFF9EA7AD)

/**
 * Locale.US keeps a dot as the decimal mark, and the value gets four places: 40.7 becomes
 * "40.7000".
 */
internal fun formatForecastCoordinate(value: Double): String = "%.4f".format(Locale.US, value)

/** One day of the day strip. */
data class DayCard(val date: LocalDate, val isToday: Boolean) {
    // dayLabel is the short English weekday unless isToday is set. monthLabel joins the short
    // month name and the day number with a space.
    val dayLabel: String get() = if (isToday) "Today" else date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.US)
    val monthLabel: String get() = date.month.getDisplayName(TextStyle.SHORT, Locale.US) + " " + date.dayOfMonth
}

/** The days as chips; the selected one highlighted. */
@Composable
internal fun DayScrollStrip(days: List<DayCard>, selectedIndex: Int, onDaySelected: (Int) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The index is reported, not the date, so the caller looks the day up in the same list.
        itemsIndexed(days) { index, day ->
            Column(
                Modifier.background(if (index == selectedIndex) Color(0xFF1565C0) else Color(0xFF2A363C), RoundedCornerShape(10.dp))
                    .clickable { onDaySelected(index) }.padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(day.dayLabel, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text(day.monthLabel, color = YrTextMuted, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Counts and the nearest items of the earthquake and severe-weather snapshots, limited to the last
 * MAX_FEED_FORECAST_DAYS days; items from emergencyStartHour to emergencyEndHour hours ago are red.
 * The location hints say the data is still being loaded for this place.
 */
@Composable
internal fun WarningsTabContent(
    earthquakes: EarthquakeService.Snapshot?,
    severeWeather: SevereWeatherService.Snapshot?,
    severeLoading: Boolean,
    earthquakeLocationHint: Boolean,
    severeLocationHint: Boolean,
    showPageTitle: Boolean,
    emergencyStartHour: Int,
    emergencyEndHour: Int,
) {
    // now is read on each recomposition, so the window and the red band move only when the screen
    // recomposes.
    val now = System.currentTimeMillis()
    // With 7 days, since is now minus 604,800,000 ms.
    val since = now - MAX_FEED_FORECAST_DAYS * 86_400_000L
    // The red band runs from emergencyEndHour hours ago to emergencyStartHour hours ago, both ends
    // included. With start 0 and end 24, the last day is red. If start is greater than end, the
    // range is empty and nothing is red.
    fun color(epochMs: Long) =
        if (epochMs in now - emergencyEndHour * 3_600_000L..now - emergencyStartHour * 3_600_000L) Color(0xFFFF5252) else Color.White
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (showPageTitle) Text("Warnings & updates", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // A null snapshot gives an empty list, but the line below still tells a null snapshot
        // apart from zero items.
        val quakes = earthquakes?.quakes.orEmpty().filter { it.epochMs >= since }
        Text(
            when {
                // The location hint wins over a loaded count.
                earthquakeLocationHint -> "Earthquakes: loading for this place…"
                earthquakes == null -> "Earthquakes: not loaded"
                else -> "Earthquakes: ${quakes.size}"
            },
            color = YrTextMuted, fontSize = 13.sp,
        )
        // The nearest quake is picked only from the time-filtered list.
        quakes.minByOrNull { it.distanceMiles }?.let {
            Text("Nearest: M%.1f %s".format(Locale.US, it.magnitude, it.place), color = color(it.epochMs), fontSize = 13.sp)
        }
        val reports = severeWeather?.reports.orEmpty().filter { it.epochMs >= since }
        Text(
            when {
                // Either flag shows the loading line. Alert and storm counts are not
                // time-filtered; only tornado reports are.
                severeLocationHint || severeLoading -> "Severe weather: loading for this place…"
                severeWeather == null -> "Severe weather: not loaded"
                else -> "Severe weather: ${severeWeather.alerts.size} alerts, ${severeWeather.storms.size} storms, ${reports.size} tornado reports"
            },
            color = YrTextMuted, fontSize = 13.sp,
        )
        // Only the first alert, in snapshot order, is shown, and it is always red.
        severeWeather?.alerts?.firstOrNull()?.let { Text(it.event, color = Color(0xFFFF5252), fontSize = 13.sp) }
        reports.minByOrNull { it.distanceMiles }?.let {
            Text("Nearest tornado: ${it.rating} ${it.location}", color = color(it.epochMs), fontSize = 13.sp)
        }
    }
}

@Composable
internal fun HazardScreenResetContent(accent: Color) {
    Text("Reset to the Settings defaults", Modifier.fillMaxWidth().padding(12.dp), color = accent, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun HazardScreenCollapseContent(accent: Color) {
    Row(Modifier.fillMaxWidth().padding(12.dp)) { Text("Hide explore settings", color = accent, fontWeight = FontWeight.SemiBold) }
}
