package com.galvebex.forecastpoint.data

import java.util.Locale
import okhttp3.HttpUrl
import org.json.JSONArray
import org.json.JSONObject

// Nominatim place search behind GeocodeBlock and reverseGeocodeCoroutine.

private val SETTLEMENT_TYPES = setOf("city", "town", "village", "hamlet", "suburb", "municipality", "locality")
private val STREET_WORDS = Regex(
    """\b(street|st|avenue|ave|road|rd|boulevard|blvd|drive|dr|lane|ln|highway|hwy|way|court|ct|parkway|pkwy)\.?$""",
    RegexOption.IGNORE_CASE,
)

internal fun NwsApi.nominatimSearchFreeform(query: String): JSONArray =
    nominatimSearch { addQueryParameter("q", query) }

internal fun NwsApi.nominatimSearchStructured(city: String, state: String): JSONArray =
    nominatimSearch { addQueryParameter("city", city).addQueryParameter("state", state) }

private fun NwsApi.nominatimSearch(params: HttpUrl.Builder.() -> HttpUrl.Builder): JSONArray {
    val url = HttpUrl.Builder().scheme("https").host("nominatim.openstreetmap.org").addPathSegment("search")
        .params()
        .addQueryParameter("format", "json")
        .addQueryParameter("addressdetails", "1")
        .addQueryParameter("countrycodes", "us")
        .addQueryParameter("limit", "10")
        .build()
    return JSONArray(getString(url.toString()))
}

/** "Springfield, IL" splits into city and state; a query without one comma gives null. */
internal fun NwsApi.parseCityStateQuery(query: String): Pair<String, String>? {
    val parts = query.split(',').map { it.trim() }
    if (parts.size != 2 || parts.any { it.isEmpty() }) return null
    return if (parts[1].all { it.isLetter() || it == ' ' }) parts[0] to parts[1] else null
}

/** Places people live in: Nominatim's settlement types, or an administrative boundary. */
internal fun NwsApi.isSettlementHit(item: JSONObject): Boolean {
    val type = item.optString("type")
    return when (item.optString("class")) {
        "place" -> type in SETTLEMENT_TYPES
        "boundary" -> type == "administrative"
        else -> false
    }
}

/** "City, ST" from the address, else the name, else [fallbackTitle]. */
internal fun NwsApi.formatPlaceName(
    nameOrNull: String?,
    address: JSONObject?,
    fallbackTitle: String,
    type: String,
    kind: String,
): String {
    val locality = listOf("city", "town", "village", "hamlet", "municipality")
        .firstNotNullOfOrNull { key -> address?.optString(key)?.takeIf { it.isNotBlank() } }
    // A settlement hit names itself; another hit (a road, a park) is placed by its locality.
    val place = if (type == "place" && kind in SETTLEMENT_TYPES) nameOrNull ?: locality else locality ?: nameOrNull
    val state = address?.optString("ISO3166-2-lvl4")?.substringAfter("US-", "")?.ifBlank { null }
        ?: address?.optString("state")?.ifBlank { null }
    return when {
        place == null -> fallbackTitle
        state == null -> place
        else -> "$place, $state"
    }
}

internal fun NwsApi.isStreetLikeName(name: String): Boolean {
    val place = name.substringBefore(',').trim().lowercase(Locale.US)
    return place.firstOrNull()?.isDigit() == true || STREET_WORDS.containsMatchIn(place)
}
