/*
 * Serves three USGS ogcapi collections from gauge rows, choosing by the path segment after
 * collections/. Multi-item answers go through page, which builds the next link from the request's
 * own parameters plus the new offset.
 */
package com.galvebex.forecastpoint.stubs

import java.net.URLEncoder
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONObject

/**
 * The stand-in USGS water-data API (ogcapi collections latest-continuous, continuous and
 * monitoring-locations) over the gauges of stubs/data/gauges.csv. Pages hold at most
 * [MAX_PAGE] items, and a "next" link names the following page. Water levels are computed from
 * the time: a 12.42-hour tide for estuary and ocean sites, a slow swell for streams and lakes.
 */
object WaterData {
    private const val MAX_PAGE = 200
    /**
     * Bounding-box searches give at most two gauges per page whatever limit asks, unlike the USGS
     * API, which honours larger limits, so callers must follow next links.
     */
    private const val MAX_SEARCH_PAGE = 2

    private class Gauge(row: List<String>) {
        val seriesId = row[0]; val locationId = row[1]; val name = row[2]; val siteType = row[3]; val unit = row[4]
        val lat = row[5].toDouble(); val lon = row[6].toDouble(); val staleDays = row[7].toLong()

        fun lastReading(now: Instant): Instant = Instant.ofEpochSecond(now.epochSecond / 900 * 900).minusSeconds(staleDays * 86_400)

        fun level(t: Long): Double {
            val feet = when (siteType) {
                "ES", "OC" -> 2.0 + 1.3 * cos(2 * PI * t / 44_712.0)
                "LK" -> 492.5 + 0.2 * sin(2 * PI * t / (10 * 86_400.0))
                else -> 4.0 + 1.5 * sin(2 * PI * t / (3 * 86_400.0))
            }
            return if (unit == "m") feet / 3.280839895 else feet
        }
    }

    fun answer(r: StandInServer.Request, rows: List<List<String>>): JSONObject? {
        val gauges = rows.map { Gauge(it) }
        val collection = r.path.substringAfter("collections/").substringBefore('/')
        return when (collection) {
            "latest-continuous" -> {
                val (minLon, minLat, maxLon, maxLat) = r.params.getValue("bbox").split(',').map { it.toDouble() }
                val inBox = gauges.filter { it.lat in minLat..maxLat && it.lon in minLon..maxLon }
                page(r, collection, inBox, MAX_SEARCH_PAGE) { g ->
                    val t = g.lastReading(r.now)
                    feature(g, t.epochSecond).put("geometry", JSONObject().put("type", "Point").put("coordinates", JSONArray().put(g.lon).put(g.lat)))
                }
            }
            "continuous" -> {
                val g = gauges.firstOrNull { it.seriesId == r.params["time_series_id"] } ?: return null
                val (from, to) = r.params.getValue("datetime").split('/').map { OffsetDateTime.parse(it).toEpochSecond() }
                val last = minOf(to, g.lastReading(r.now).epochSecond)
                val times = ((from + 899) / 900 * 900..last step 900).toList()
                page(r, collection, times, MAX_PAGE) { t -> feature(g, t) }
            }
            "monitoring-locations" -> {
                val g = gauges.firstOrNull { it.locationId == r.params["id"] } ?: return null
                JSONObject().put("features", JSONArray().put(JSONObject().put("properties", JSONObject()
                    .put("monitoring_location_name", g.name).put("monitoring_location_number", g.locationId.removePrefix("USGS-")))))
            }
            else -> null
        }
    }

    private fun feature(g: Gauge, t: Long) = JSONObject().put("properties", JSONObject()
        .put("time_series_id", g.seriesId).put("monitoring_location_id", g.locationId)
        .put("parameter_code", "00065").put("statistic_id", "00011")
        .put("time", OffsetDateTime.ofInstant(Instant.ofEpochSecond(t), ZoneOffset.UTC).toString())
        .put("value", "%.2f".format(java.util.Locale.US, g.level(t))).put("unit_of_measure", g.unit))

    // Items from offset, at most min(limit, cap); a next link while more remain.
    private fun <T> page(r: StandInServer.Request, collection: String, items: List<T>, cap: Int, json: (T) -> JSONObject): JSONObject {
        val offset = r.params["offset"]?.toInt() ?: 0
        val size = minOf(r.params["limit"]?.toInt() ?: cap, cap)
        val features = JSONArray(items.drop(offset).take(size).map(json))
        val links = JSONArray()
        if (offset + size < items.size) {
            val query = (r.params + ("offset" to (offset + size).toString())).entries
                .joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
            links.put(JSONObject().put("rel", "next").put("href", "https://api.waterdata.usgs.gov/ogcapi/v1/collections/$collection/items?$query"))
        }
        return JSONObject().put("type", "FeatureCollection").put("features", features).put("links", links)
    }
}
