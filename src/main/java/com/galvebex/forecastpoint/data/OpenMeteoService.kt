package com.galvebex.forecastpoint.data

import java.util.Locale
import org.json.JSONObject

/** Hourly values beyond the NWS forecast: UV index, visibility, pressure and air quality. */
class OpenMeteoService(private val api: NwsApi) {
    /** Values by epoch second; visibility in km (metric) or miles. */
    data class HourlyExtras(
        val uvIndex: Map<Long, Double>,
        val visibility: Map<Long, Double>,
        val pressureHpa: Map<Long, Double>,
        val usAqi: Map<Long, Int>,
    ) {
        companion object {
            val EMPTY = HourlyExtras(emptyMap(), emptyMap(), emptyMap(), emptyMap())
        }
    }

    fun fetchExtras(
        latitude: Double,
        longitude: Double,
        includeWeather: Boolean,
        includeAirQuality: Boolean,
        metric: Boolean,
    ): HourlyExtras {
        val point = "latitude=%.4f&longitude=%.4f".format(Locale.US, latitude, longitude)
        val weather = if (includeWeather) hourly(api.getJson(
            "https://api.open-meteo.com/v1/forecast?$point&hourly=uv_index,visibility,pressure_msl" +
                "&timeformat=unixtime&forecast_days=7",
        )) else null
        val air = if (includeAirQuality) hourly(api.getJson(
            "https://air-quality-api.open-meteo.com/v1/air-quality?$point&hourly=us_aqi&timeformat=unixtime",
        )) else null
        // Visibility comes in metres.
        val metresPer = if (metric) 1000.0 else 1609.344
        return HourlyExtras(
            uvIndex = weather?.get("uv_index").orEmpty(),
            visibility = weather?.get("visibility").orEmpty().mapValues { it.value / metresPer },
            pressureHpa = weather?.get("pressure_msl").orEmpty(),
            usAqi = air?.get("us_aqi").orEmpty().mapValues { Math.round(it.value).toInt() },
        )
    }

    // Each hourly series keyed by the "time" array; null entries are left out.
    private fun hourly(root: JSONObject): Map<String, Map<Long, Double>> {
        val hourly = root.getJSONObject("hourly")
        val times = hourly.getJSONArray("time")
        return hourly.keys().asSequence().filter { it != "time" }.associateWith { key ->
            val values = hourly.getJSONArray(key)
            (0 until times.length()).mapNotNull { i ->
                if (values.isNull(i)) null else times.getLong(i) to values.getDouble(i)
            }.toMap()
        }
    }
}
