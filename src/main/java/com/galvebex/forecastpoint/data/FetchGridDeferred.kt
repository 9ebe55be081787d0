package com.galvebex.forecastpoint.data

/** Worker for NWS gridpoint series; EMPTY on failure. */
internal suspend fun NwsApi.fetchGridDeferred(
    latitude: Double,
    longitude: Double,
    metric: Boolean,
): NwsApi.GridSeries {
    // Any exception becomes EMPTY, so callers cannot tell a failure from no data.
    return runCatching { fetchGridSeries(latitude, longitude, metric) }.getOrNull()
        ?: NwsApi.GridSeries.EMPTY
}
