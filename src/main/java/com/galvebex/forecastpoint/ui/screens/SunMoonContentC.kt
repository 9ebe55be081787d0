/*
 * Lays out the warnings section of the sun and moon page in a single fixed order, with no tab
 * switch. The order is a bold title, the date, the location with coordinates, a day picker strip,
 * a note on how far back the feeds reach, and then the earthquake and severe weather listing. It
 * matches the non-tab-1 layout of the sibling builders, so edits to that arrangement may need
 * repeating here.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvebex.forecastpoint.data.EarthquakeService
import com.galvebex.forecastpoint.data.SevereWeatherService
import com.galvebex.forecastpoint.data.SpaceWeatherService

@Composable
internal fun sunMoonContentC(
    latitude: Double,
    longitude: Double,
    locationName: String,
    body: CelestialBody,
    dateLabel: String,
    spaceWeather: SpaceWeatherService.Snapshot?,
    spaceWeatherYear: Int,
    spaceWeatherMonth: Int,
    spaceWeatherDay: Int,
    earthquakes: EarthquakeService.Snapshot?,
    earthquakesLoading: Boolean,
    earthquakeRow: (
        label: String,
        value: String,
        subtitle: String,
        accent: Color?,
    ) -> Unit,
    severeWeather: SevereWeatherService.Snapshot?,
    severeLoading: Boolean,
    severeRow: (
        label: String,
        value: String,
        subtitle: String,
        accent: Color?,
    ) -> Unit,
    emergencyStartHour: Int,
    emergencyEndHour: Int,
    showSunMoonPageBottomDetails: Boolean,
    onBackToMainApp: () -> Unit,
    dayHeaderFactory: (
        dayLabel: String,
        isToday: Boolean,
        monthLabel: String,
    ) -> Unit,
    days: List<DayCard>,
    onDaySelected: (Int) -> Unit,
    selectedDayIndex: Int,
    pagerPageCount: Int,
    todayDayIndex: Int,
    sunMoonInfoTabIndex: Int,
) {
    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
        // The title is a fixed English string; only the date and location lines below change with
        // the arguments.
        Text(text = "Warnings & updates", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(text = dateLabel, color = YrTextMuted, fontSize = 13.sp)
        Spacer(Modifier.height(6.dp))
        // Both latitude and longitude go through formatForecastCoordinate, and long location names
        // are cut to two lines with an ellipsis.
        Text(
            text = "$locationName (${formatForecastCoordinate(latitude)}, ${formatForecastCoordinate(longitude)})",
            color = YrTextMuted,
            fontSize = 11.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(8.dp))
        // The strip reflects selectedDayIndex and reports taps through onDaySelected, so the
        // selected day is held by the caller.
        DayScrollStrip(
            days = days,
            selectedIndex = selectedDayIndex,
            onDaySelected = onDaySelected,
        )
        Spacer(Modifier.height(4.dp))
        Spacer(Modifier.height(4.dp))
        // One constant sets the range for both feeds, so the two lines always show the same day
        // count.
        Text(
            text = "Earthquakes: past ${MAX_FEED_FORECAST_DAYS} days only.\nSevere weather: past ${MAX_FEED_FORECAST_DAYS} days only.",
            color = YrTextMuted,
            fontSize = 11.sp,
        )
        Spacer(Modifier.height(8.dp))
        // earthquakesLoading fills the earthquake location hint, while severeLoading is passed
        // both as the severe loading flag and as its hint. The page title stays off because the
        // heading above already names the section.
        WarningsTabContent(
            earthquakes = earthquakes,
            severeWeather = severeWeather,
            severeLoading = severeLoading,
            earthquakeLocationHint = earthquakesLoading,
            severeLocationHint = severeLoading,
            showPageTitle = false,
            emergencyStartHour = emergencyStartHour,
            emergencyEndHour = emergencyEndHour,
        )
    }
}
