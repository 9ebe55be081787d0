/*
 * Turns a free-text place query into at most eight distinct settlement matches from Nominatim. A
 * freeform search runs first; if the API splits the query into city and state, structured searches
 * follow, all sharing one filter and dedupe pass, so earlier results keep their place.
 */
package com.galvebex.forecastpoint.data

import java.util.Locale
import org.json.JSONArray

internal class GeocodeBlock(
    private val query: String,
    private val api: NwsApi,
) {
    operator fun invoke(): List<GeocodeResult> {
        val q = query.trim()
        // Blank or whitespace-only input returns an empty list without any request.
        if (q.isEmpty()) return emptyList()
        val seen = LinkedHashSet<String>()
        val out = ArrayList<GeocodeResult>()
        fun addFrom(arr: JSONArray) {
            for (i in 0 until arr.length()) {
                val item = arr.optJSONObject(i) ?: continue
                if (!api.isSettlementHit(item)) continue
                val lat = item.optDouble("lat", Double.NaN)
                val lon = item.optDouble("lon", Double.NaN)
                if (lat.isNaN() || lon.isNaN()) continue
                val displayRaw = item.optString("display_name")
                val address = item.optJSONObject("address")
                val name = api.formatPlaceName(
                    item.optString("name").takeIf { it.isNotBlank() },
                    address,
                    displayRaw,
                    item.optString("class"),
                    item.optString("type"),
                )
                if (name.isBlank()) continue
                if (api.isStreetLikeName(name)) continue
                // The key pairs the lowercased name with coordinates rounded to three decimals, so
                // 39.78172 and 39.7817 under one name collapse.
                val key = "${name.lowercase(Locale.US)}|${String.format(
                    Locale.US,
                    "%.3f",
                    lat,
                )}|${String.format(Locale.US, "%.3f", lon)}"
                if (!seen.add(key)) continue
                out.add(
                    GeocodeResult(
                        name,
                        displayRaw.ifBlank { name },
                        lat,
                        lon,
                    ),
                )
            }
        }
        addFrom(api.nominatimSearchFreeform(q))
        api.parseCityStateQuery(q)?.let { (cityPart, statePart) ->
            addFrom(api.nominatimSearchStructured(cityPart, statePart))
            val trim = cityPart.replace(" ", "")
            // Retries only when removing spaces changed the city and left at least three
            // characters, e.g. "Mt Airy" becomes "MtAiry".
            if (trim.length >= 3 && !trim.equals(cityPart, ignoreCase = true)) {
                addFrom(api.nominatimSearchStructured(trim, statePart))
            }
        }
        // The cap applies after every search, so structured hits appear only where freeform ones
        // left room.
        return out.take(8)
    }
}
