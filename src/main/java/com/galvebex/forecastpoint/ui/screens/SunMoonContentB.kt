/*
 * Produces a blank filler block for the sun and moon page. The padded column holds only a fixed
 * spacer, so it shows no text or controls and draws the same empty block for any argument values.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galvebex.forecastpoint.data.EarthquakeService
import com.galvebex.forecastpoint.data.SevereWeatherService
import com.galvebex.forecastpoint.data.SpaceWeatherService

@Composable
internal fun sunMoonContentB(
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
    // Uses the same 12dp horizontal and 4dp vertical padding as the sibling content builders, so
    // switching between them keeps the edges aligned.
    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
        // With the 4dp top and bottom padding, the block measures 24 + 4 + 4 = 32dp tall,
        // reserving that much vertical space in total.
        Spacer(Modifier.height(24.dp))
    }
}
