/*
 * Turns a coordinate into a GeocodeResult by fetching Nominatim reverse-geocode JSON through
 * getString and passing its fields to formatPlaceName.
 */
package com.galvebex.forecastpoint.data

import java.util.Locale

import org.json.JSONObject

suspend fun NwsApi.reverseGeocodeCoroutine(latitude: Double, longitude: Double): GeocodeResult {
    // Locale.US forces a dot decimal separator so the query stays valid on any device locale.
    val latText = "%.5f".format(Locale.US, latitude)
    val lonText = "%.5f".format(Locale.US, longitude)
    val url =
        "https://nominatim.openstreetmap.org/reverse?lat=$latText&lon=$lonText&format=json&addressdetails=1&zoom=12"

    val json = JSONObject(getString(url))
    val displayName = json.optString("display_name")
    val address = json.optJSONObject("address")
    // A blank name becomes null so formatPlaceName can treat it as absent.
    val nameOrNull = json.optString("name").takeIf { it.isNotBlank() }
    val formattedName = formatPlaceName(
        nameOrNull = nameOrNull,
        address = address,
        fallbackTitle = displayName.ifBlank { "$latText, $lonText" },
        type = json.optString("class"),
        kind = json.optString("type")
    )
    // A blank formatted name falls back to three-decimal coordinates, e.g. 40.7, -74.0 gives
    // "40.700, -74.000".
    val placeName = formattedName.ifBlank { String.format(Locale.US, "%.3f, %.3f", latitude, longitude) }

    // The subtitle falls back to the formatted name before the coordinate fallback is applied
    return GeocodeResult(
        name = placeName,
        displayName = displayName.ifBlank { formattedName },
        latitude = latitude,
        longitude = longitude
    )
}
