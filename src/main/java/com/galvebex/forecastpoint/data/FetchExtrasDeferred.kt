/*
 * Returns Open-Meteo hourly extras when weather or air-quality data is requested, and EMPTY
 * otherwise or on failure.
 */
package com.galvebex.forecastpoint.data

/** Worker for Open-Meteo hourly extras + AQ; EMPTY when disabled or on failure. */
internal suspend fun NwsApi.fetchExtrasDeferred(
    includeOpenMeteoWeather: Boolean,
    includeAirQuality: Boolean,
    latitude: Double,
    longitude: Double,
    metric: Boolean,
): OpenMeteoService.HourlyExtras {
    return if (includeOpenMeteoWeather || includeAirQuality) {
        runCatching {
            // A null openMeteoService, a null result and a thrown exception all end as EMPTY, so
            // callers never see null.
            openMeteoService?.fetchExtras(
                latitude,
                longitude,
                includeOpenMeteoWeather,
                includeAirQuality,
                metric,
            ) ?: OpenMeteoService.HourlyExtras.EMPTY
        }.getOrNull() ?: OpenMeteoService.HourlyExtras.EMPTY
    } else {
        OpenMeteoService.HourlyExtras.EMPTY
    }
}
