/*
 * Assembles the padded warnings column of the sun and moon page, switching its arrangement on the
 * info tab index. When the index is 1, the earthquake and severe weather listing comes first and a
 * day picker strip follows it. Otherwise a title, date, location line and strip come first, then a
 * note on feed range, then the listing. In both cases WarningsTabContent gets identical inputs, so
 * only the order and the surrounding header differ.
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
internal fun sunMoonContentD(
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
        // The test is for exactly 1; index 0 and any other value, negative included, render the
        // header-first layout.
        if (sunMoonInfoTabIndex == 1) {
            // No heading comes before the list in this branch, and the page title is switched off.
            // The earthquake hint takes earthquakesLoading, and severe weather takes severeLoading
            // for both its state and its hint.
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
            // Placed under the list here, the strip still highlights selectedDayIndex and sends
            // taps to onDaySelected for the caller to store.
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
            // The name and both formatted coordinates share one line that may wrap once; past two
            // lines the text is ellipsized.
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
            // The day count comes from MAX_FEED_FORECAST_DAYS in both sentences, which keeps the
            // earthquake and severe weather ranges in step.
            Text(
                text = "Earthquakes: past ${MAX_FEED_FORECAST_DAYS} days only.\nSevere weather: past ${MAX_FEED_FORECAST_DAYS} days only.",
                color = YrTextMuted,
                fontSize = 11.sp,
            )
            Spacer(Modifier.height(8.dp))
            // This call matches the tab 1 call argument for argument, so the listing content does
            // not depend on which layout is shown.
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
