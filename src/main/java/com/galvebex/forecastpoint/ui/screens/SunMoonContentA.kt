/*
 * Builds the padded column for the warnings section of the sun and moon page, combining a header,
 * a day picker strip and the earthquake and severe weather listing. The tab index picks the
 * layout: tab 1 puts the warnings list first with the day strip beneath it, while any other index
 * shows title, date, location, strip, a note on feed range and then the list. Both branches pass
 * the same snapshots and loading flags into WarningsTabContent, so they differ only in
 * arrangement.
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

/**
 * Padded [Column] content for the Sun & Moon info section.
 */
@Composable
internal fun sunMoonContentA(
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
        // Only exactly 1 selects the compact order; 0, 2 or a negative value all take the full
        // layout in the else branch.
        if (sunMoonInfoTabIndex == 1) {
            // earthquakesLoading is passed as the earthquake location hint, and severeLoading
            // fills both the severe loading state and its hint.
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
            Spacer(Modifier.height(8.dp))
            // The highlighted day comes from selectedDayIndex and taps go out through
            // onDaySelected, so the chosen day is held by the caller.
            DayScrollStrip(
                days = days,
                selectedIndex = selectedDayIndex,
                onDaySelected = onDaySelected,
            )
        } else {
            Text(text = "Warnings & updates", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(text = dateLabel, color = YrTextMuted, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            // The location line joins the name with both coordinates in parentheses; it takes two
            // lines at most, with an ellipsis trimming long place names.
            Text(
                text = "$locationName (${formatForecastCoordinate(latitude)}, ${formatForecastCoordinate(longitude)})",
                color = YrTextMuted,
                fontSize = 11.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(8.dp))
            DayScrollStrip(
                days = days,
                selectedIndex = selectedDayIndex,
                onDaySelected = onDaySelected,
            )
            Spacer(Modifier.height(4.dp))
            Spacer(Modifier.height(4.dp))
            // Both feeds are labelled with the same MAX_FEED_FORECAST_DAYS bound, so changing that
            // constant updates the two lines together.
            Text(
                text = "Earthquakes: past ${MAX_FEED_FORECAST_DAYS} days only.\nSevere weather: past ${MAX_FEED_FORECAST_DAYS} days only.",
                color = YrTextMuted,
                fontSize = 11.sp,
            )
            Spacer(Modifier.height(8.dp))
            // Here the listing sits below the range note instead of above the strip as it does in
            // tab 1.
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
}
