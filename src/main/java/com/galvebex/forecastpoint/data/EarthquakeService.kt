package com.galvebex.forecastpoint.data

import java.time.Instant
import java.util.Locale
import okhttp3.HttpUrl
import org.json.JSONArray

/** Earthquakes from the USGS FDSN event service around a point. */
class EarthquakeService(private val api: NwsApi) {
    data class Quake(
        val id: String,
        val magnitude: Double,
        val place: String,
        val depthKm: Double,
        val epochMs: Long,
        val latitude: Double,
        val longitude: Double,
        val distanceMiles: Double,
        val url: String,
    )

    /** The events of one request, newest first. */
    data class Snapshot(
        val latitude: Double,
        val longitude: Double,
        val radiusMiles: Int,
        val startMs: Long,
        val endMs: Long,
        val minMagnitude: Double,
        val quakes: List<Quake>,
        val fetchedAtMs: Long,
    )

    fun fetch(latitude: Double, longitude: Double, radiusMiles: Int, startMs: Long, endMs: Long): Snapshot {
        val minMagnitude = minMagnitudeFor((endMs - startMs) / 86_400_000L)
        val url = HttpUrl.Builder().scheme("https").host("earthquake.usgs.gov").addPathSegments("fdsnws/event/1/query")
            .addQueryParameter("format", "geojson")
            .addQueryParameter("latitude", "%.4f".format(Locale.US, latitude))
            .addQueryParameter("longitude", "%.4f".format(Locale.US, longitude))
            .addQueryParameter("maxradiuskm", "%.1f".format(Locale.US, radiusMiles * 1.609344))
            .addQueryParameter("starttime", Instant.ofEpochMilli(startMs).toString())
            .addQueryParameter("endtime", Instant.ofEpochMilli(endMs).toString())
            .addQueryParameter("minmagnitude", minMagnitude.toString())
            .addQueryParameter("orderby", "time")
            .addQueryParameter("limit", "500")
            .build()
        val features = api.getJson(url.toString()).optJSONArray("features") ?: JSONArray()
        val quakes = (0 until features.length()).map { i ->
            val f = features.getJSONObject(i)
            val p = f.getJSONObject("properties")
            val c = f.getJSONObject("geometry").getJSONArray("coordinates")
            Quake(
                id = f.optString("id"),
                magnitude = p.optDouble("mag", 0.0),
                place = p.optString("place"),
                depthKm = c.optDouble(2, 0.0),
                epochMs = p.getLong("time"),
                latitude = c.getDouble(1),
                longitude = c.getDouble(0),
                distanceMiles = TideService.haversineMiles(latitude, longitude, c.getDouble(1), c.getDouble(0)),
                url = p.optString("url"),
            )
        }
        return Snapshot(latitude, longitude, radiusMiles, startMs, endMs, minMagnitude, quakes, System.currentTimeMillis())
    }

    companion object {
        /** Longer windows ask the catalog for stronger events only, so recent small ones don't crowd them out. */
        fun minMagnitudeFor(days: Long): Double = when {
            days > 1825 -> 4.0
            days > 365 -> 3.5
            days > 90 -> 3.0
            else -> 2.5
        }
    }
}
