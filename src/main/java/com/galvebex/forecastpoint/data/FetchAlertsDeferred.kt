package com.galvebex.forecastpoint.data

/** Worker for the NWS active alerts; null when the request fails. */
internal suspend fun NwsApi.fetchAlertsDeferred(
    latitude: Double,
    longitude: Double,
): List<WeatherHazard>? {
    // A null return marks a failed request, while an empty list means no active alerts.
    return try {
        fetchActiveAlerts(latitude, longitude)
    } catch (t: Throwable) {
        null
    }
}
