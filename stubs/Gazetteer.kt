package com.galvebex.forecastpoint.stubs

import org.json.JSONArray
import org.json.JSONObject

/**
 * The stand-in Nominatim: search and reverse over the places of stubs/data/places.csv. Every word
 * of a freeform query must be a word of the place's display name (so a state's abbreviation finds
 * nothing there); a structured query matches the city's name and the state's name or abbreviation.
 */
class Gazetteer(rows: List<List<String>>) {
    class Place(val name: String, val cls: String, val type: String, val county: String, val state: String, val code: String, val lat: Double, val lon: Double) {
        val displayName get() = "$name, $county, $state, United States"
        val isSettlement get() = cls == "place"
    }

    private val places = rows.map { Place(it[0], it[1], it[2], it[3], it[4], it[5], it[6].toDouble(), it[7].toDouble()) }

    fun search(params: Map<String, String>): JSONArray {
        val limit = params["limit"]?.toIntOrNull() ?: 10
        val q = params["q"]
        val hits = if (q != null) {
            val words = words(q)
            places.filter { p -> words.isNotEmpty() && words(p.displayName).containsAll(words) }
        } else {
            val city = params["city"].orEmpty(); val state = params["state"].orEmpty()
            places.filter {
                it.name.equals(city, ignoreCase = true) &&
                    (it.state.equals(state, ignoreCase = true) || it.code.equals(state, ignoreCase = true))
            }
        }
        return JSONArray(hits.take(limit).map { json(it) })
    }

    private fun words(text: String) = text.lowercase().split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() }.toSet()

    fun reverse(lat: Double, lon: Double): JSONObject =
        nearest(lat, lon)?.let { json(it) } ?: JSONObject().put("error", "Unable to geocode")

    /** The nearest settlement within 25 miles. */
    fun nearest(lat: Double, lon: Double): Place? = places.filter { it.isSettlement }
        .map { it to haversine(lat, lon, it.lat, it.lon) }.filter { it.second <= 25 }.minByOrNull { it.second }?.first

    private fun json(p: Place): JSONObject {
        val address = JSONObject()
        if (p.isSettlement) address.put(p.type.takeIf { it in setOf("city", "town", "village") } ?: "city", p.name)
        else address.put("road", p.name)
        address.put("county", p.county).put("state", p.state).put("ISO3166-2-lvl4", "US-${p.code}")
            .put("country", "United States").put("country_code", "us")
        return JSONObject().put("lat", p.lat.toString()).put("lon", p.lon.toString()).put("class", p.cls).put("type", p.type)
            .put("name", p.name).put("display_name", p.displayName).put("address", address)
    }
}
