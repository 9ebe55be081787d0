/*
 * Fetches forecast.weather.gov digital JSON for a lat/lon pair, returning null instead of
 * throwing.
 */
package com.galvebex.forecastpoint.data

import org.json.JSONObject

/** Worker for forecast.weather.gov FcstType=digitalJSON; null when the request fails. */
internal suspend fun NwsApi.fetchDigitalDeferred(
    lat: String,
    lon: String,
    mapUnit: Int,
): JSONObject? {
    return try {
        getJson(
            "https://forecast.weather.gov/MapClick.php?lat=$lat&lon=$lon" +
                "&unit=$mapUnit&lg=english&FcstType=digitalJSON",
        )
    } catch (t: Throwable) {
        // Any thrown error, including Error subclasses, becomes null rather than reaching the
        // caller.
        null
    }
}
