/*
 * Requests the forecast.weather.gov JSON forecast for a point; unlike the other workers here,
 * errors from getJson reach the caller.
 */
package com.galvebex.forecastpoint.data

import org.json.JSONObject

/** Worker for forecast.weather.gov FcstType=json; failures propagate. */
internal suspend fun NwsApi.fetchForecastDeferred(
    lat: String,
    lon: String,
    mapUnit: Int,
): JSONObject {
    return getJson(
        "https://forecast.weather.gov/MapClick.php?lat=$lat&lon=$lon" +
            "&unit=$mapUnit&lg=english&FcstType=json",
    )
}
