package com.galvebex.forecastpoint.data

import kotlinx.serialization.Serializable

/**
 * One forecast for a place. Values are in [units], the system the forecast was requested in;
 * display code converts them through util.Units.
 */
@Serializable
data class WeatherSnapshot(
    val latitude: Double,
    val longitude: Double,
    val locationName: String,
    val timeZoneId: String?,
    val units: UnitSystem,
    val fetchedAtMs: Long,
    val current: CurrentConditions?,
    val days: List<DayForecast>,
    val alerts: List<WeatherHazard>,
    val hourly: List<HourlyRow>,
    val tideInfo: TideService.TideResult? = null,
)

/** The latest observation near the place. */
@Serializable
data class CurrentConditions(
    val stationName: String?,
    val temperature: Int?,
    val dewpoint: Int?,
    val humidity: Int?,
    val windSpeed: Int?,
    val windDirection: Int?,
    val gust: Int?,
    val weather: String?,
    val icon: String?,
    val visibility: String?,
    val pressureInHg: String?,
    val pressureMb: String?,
)

/** One forecast day: its daytime and overnight periods merged. */
@Serializable
data class DayForecast(
    val name: String,
    val high: Int?,
    val low: Int?,
    val icon: String?,
    val summary: String,
    val detail: String,
    val precipChance: Int?,
)

/** An active NWS alert for the place. */
@Serializable
data class WeatherHazard(
    val event: String,
    val headline: String,
    val severity: String,
    val description: String,
    val endsEpochMs: Long?,
)

/** One forecast hour; the extras (UV, visibility, pressure, air quality) are null when not loaded. */
@Serializable
data class HourlyRow(
    val epochSec: Long?,
    val temperature: Int?,
    val dewpoint: Int?,
    val humidity: Int?,
    val precipChance: Int?,
    val precipAmount: String? = null,
    val windSpeed: Int?,
    val windDirection: String?,
    val gust: Int?,
    val skyCover: Int?,
    val conditions: String?,
    val uvIndex: Double? = null,
    val visibility: Double? = null,
    val pressureHpa: Double? = null,
    val airQualityIndex: Int? = null,
)
