package com.galvebex.forecastpoint.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galvebex.forecastpoint.data.GeocodeResult
import com.galvebex.forecastpoint.data.HourlyRow
import com.galvebex.forecastpoint.data.HourlyTabConfigItem
import com.galvebex.forecastpoint.data.TideService
import com.galvebex.forecastpoint.data.SpaceWeatherService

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
    earthquakeSnapshot: com.galvebex.forecastpoint.data.EarthquakeService.Snapshot?,
    earthquakesLoading: Boolean,
    onEnsureEarthquakesForContext: (Int, Int, Long, Long) -> Unit,
    severeWeatherSnapshot: com.galvebex.forecastpoint.data.SevereWeatherService.Snapshot?,
    severeWeatherLoading: Boolean,
    onEnsureSevereWeatherForContext: (Int, Int, Long, Long) -> Unit,
    mapFocusRadiusMiles: Int,
    hazardHistoryDays: Int,
    metricUnits: Boolean,
    onEnsureSpaceWeatherForCurrentLocation: () -> Unit,
    onLoadDailySunProductForNetwork: suspend (Double, Double) -> Unit,
    favorites: List<com.galvebex.forecastpoint.data.SavedLocation>,
    onSelectHazardCity: (com.galvebex.forecastpoint.data.SavedLocation) -> Unit,
) = Text("Sun & Moon")
