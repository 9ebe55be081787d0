/*
 * Fetches hourly tides through tideService when includeTides is set, always returning a TideResult
 * and using EMPTY when disabled, unavailable or failing.
 */
package com.galvebex.forecastpoint.data

/** Worker for hourly tides; EMPTY when disabled or on failure. */
internal suspend fun NwsApi.fetchTidesDeferred(
    includeTides: Boolean,
    latitude: Double,
    longitude: Double,
): com.galvebex.forecastpoint.data.TideService.TideResult {
    return if (includeTides) {
        runCatching {
            // A null tideService and a caught exception both fall back to EMPTY.
            tideService?.fetchHourlyTides(latitude, longitude)
                ?: com.galvebex.forecastpoint.data.TideService.TideResult.EMPTY
        }.getOrNull() ?: com.galvebex.forecastpoint.data.TideService.TideResult.EMPTY
    } else {
        com.galvebex.forecastpoint.data.TideService.TideResult.EMPTY
    }
}
