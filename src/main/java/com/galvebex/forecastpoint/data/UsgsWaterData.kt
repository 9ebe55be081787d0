/*
 * Builds request URLs for the USGS water data OGC API and turns its JSON pages into gauge-height
 * data in feet. latestContinuousUrl fetches stations in a bounding box, parseLatestPage turns them
 * into Candidates, and pick chooses one. continuousUrl and parseContinuousPage then load that
 * series' last week of samples, and bucketHours reduces them to one value per hour. Each Page
 * carries a nextUrl taken from the response's "next" link, which is kept only after allowedNextUrl
 * accepts it. Every parser returns empty or null on malformed input instead of throwing.
 */
package com.galvebex.forecastpoint.data

import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.cos
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object UsgsWaterData {
    const val HOST = "api.waterdata.usgs.gov"
    const val STAGE_PARAMETER = "00065"
    const val INSTANTANEOUS = "00011"
    const val SEARCH_LIMIT = 1000
    const val HISTORY_LIMIT = 5000
    const val SEARCH_MAX_PAGES = 4
    const val HISTORY_MAX_PAGES = 4
    /**
     * 604800 seconds (seven days). It sets the span of the history request and the recency cutoff
     * in pick.
     */
    const val RECENT_WINDOW_SEC = 7L * 24L * 60L * 60L
    const val STAGE_FILTER = "parameter_code='00065' AND statistic_id='00011' AND (site_type_code LIKE 'ST%' OR site_type_code LIKE 'LK%' OR site_type_code LIKE 'ES%' OR site_type_code LIKE 'OC%')"
    private const val METERS_TO_FEET = 3.280839895

    /**
     * One station series from the latest-values feed. observedEpochSec is the time of its newest
     * reading, and lat and lon come from the GeoJSON point.
     */
    data class Candidate(
        val seriesId: String,
        val locationId: String,
        val lat: Double,
        val lon: Double,
        val observedEpochSec: Long,
    )

    data class Sample(val epochSec: Long, val feet: Double)

    data class LocationName(val siteNo: String, val name: String)

    /**
     * A null nextUrl means the server gave no acceptable next page.
     */
    data class Page<T>(val items: List<T>, val nextUrl: String?)

    /**
     * Requests up to SEARCH_LIMIT features inside the box from bbox, restricted to the stage
     * parameter, instantaneous values and the listed site type prefixes.
     */
    fun latestContinuousUrl(latitude: Double, longitude: Double, radiusMiles: Double): String {
        val filter = "parameter_code='$STAGE_PARAMETER' AND statistic_id='$INSTANTANEOUS' " +
            "AND (site_type_code LIKE 'ST%' OR site_type_code LIKE 'LK%' " +
            "OR site_type_code LIKE 'ES%' OR site_type_code LIKE 'OC%')"
        return itemsBuilder("latest-continuous")
            .addQueryParameter("f", "json")
            .addQueryParameter("bbox", bbox(latitude, longitude, radiusMiles))
            .addQueryParameter("limit", SEARCH_LIMIT.toString())
            .addQueryParameter("filter", filter)
            .build()
            .toString()
    }

    /**
     * Asks for one series over [end - 7 days, end]. Both bounds are cut to whole seconds, so
     * ISO_INSTANT prints them as plain seconds with a Z suffix and no fraction.
     */
    fun continuousUrl(seriesId: String, end: Instant = Instant.now()): String {
        val start = end.minusSeconds(RECENT_WINDOW_SEC)
        val datetime = "${formatInstant(start)}/${formatInstant(end)}"
        return itemsBuilder("continuous")
            .addQueryParameter("f", "json")
            .addQueryParameter("time_series_id", seriesId)
            .addQueryParameter("parameter_code", STAGE_PARAMETER)
            .addQueryParameter("statistic_id", INSTANTANEOUS)
            .addQueryParameter("datetime", datetime)
            .addQueryParameter("limit", HISTORY_LIMIT.toString())
            .build()
            .toString()
    }

    /**
     * Asks for a single location record by its full id, which keeps any prefix such as "USGS-".
     */
    fun monitoringLocationUrl(locationId: String): String =
        itemsBuilder("monitoring-locations")
            .addQueryParameter("f", "json")
            .addQueryParameter("limit", "1")
            .addQueryParameter("id", locationId)
            .build()
            .toString()

    // Roughly 69 miles per degree; the longitude span is widened by 1/cos(latitude), capped near the poles.
    fun bbox(latitude: Double, longitude: Double, radiusMiles: Double): String {
        // Example: a radius of 69 miles at latitude 60 gives latDelta 1 and cos 0.5, so lonDelta
        // is 2. The result is "minLon,minLat,maxLon,maxLat". The 0.2 floor limits lonDelta to five
        // times latDelta.
        val latDelta = radiusMiles / 69.0
        val lonDelta = radiusMiles / (69.0 * cos(Math.toRadians(latitude)).coerceAtLeast(0.2))
        return listOf(longitude - lonDelta, latitude - latDelta, longitude + lonDelta, latitude + latDelta)
            .joinToString(",") { it.toString() }
    }

    /**
     * Applies the same host and scheme checks used for paging links.
     */
    fun isWaterDataUrl(url: String): Boolean = allowedNextUrl(url) != null

    // Only https links to the water data host without user info are followed.
    fun allowedNextUrl(href: String?): String? {
        if (href.isNullOrBlank()) return null
        val raw = when {
            // http links pass this step but are dropped by the scheme check below.
            href.startsWith("https://") || href.startsWith("http://") -> href
            // A root-relative path is resolved against the API host over https.
            href.startsWith("/") -> "https://$HOST$href"
            else -> return null
        }
        val parsed = raw.toHttpUrlOrNull() ?: return null
        if (parsed.username.isNotEmpty()) return null
        if (parsed.scheme != "https" || parsed.host != HOST) return null
        return parsed.toString()
    }

    /**
     * Features that fail parseCandidate are skipped without affecting the rest of the page.
     * Malformed JSON yields an empty page with no next link.
     */
    fun parseLatestPage(body: String): Page<Candidate> {
        val root = parseRoot(body) ?: return Page(emptyList(), null)
        val items = arrayOrEmpty(root, "features")
            .mapNotNull { parseCandidate(it.jsonObjectOrNull() ?: return@mapNotNull null) }
        val nextUrl = nextUrl(root)
        return Page(items, nextUrl)
    }

    fun parseContinuousPage(body: String): Page<Sample> {
        val root = parseRoot(body) ?: return Page(emptyList(), null)
        val items = arrayOrEmpty(root, "features")
            .mapNotNull { parseSample(it.jsonObjectOrNull() ?: return@mapNotNull null) }
        val nextUrl = nextUrl(root)
        return Page(items, nextUrl)
    }

    /**
     * Succeeds when at least one of the name and the number is present. The missing one becomes an
     * empty string.
     */
    fun parseMonitoringLocation(body: String): LocationName? {
        val root = parseRoot(body) ?: return null
        val feature = arrayOrEmpty(root, "features").firstOrNull().jsonObjectOrNull() ?: return null
        val props = feature["properties"].jsonObjectOrNull() ?: return null
        val name = props.text("monitoring_location_name")?.trim().orEmpty()
        val siteNo = props.text("monitoring_location_number")?.trim().orEmpty()
        if (name.isEmpty() && siteNo.isEmpty()) return null
        return LocationName(siteNo = siteNo, name = name)
    }

    // Nearest station within range, preferring ones observed recently; ties go to the newest, then by series id.
    fun pick(
        candidates: List<Candidate>,
        latitude: Double,
        longitude: Double,
        maxMiles: Double,
        nowEpochSec: Long,
    ): Candidate? {
        // Distances come from TideService.haversineMiles. The last filter keeps only finite
        // distances at or under maxMiles.
        val ranked = candidates
            .filter { it.seriesId.isNotBlank() && it.locationId.isNotBlank() }
            .filter { it.lat.isFinite() && it.lon.isFinite() }
            .map { candidate ->
                Ranked(candidate, TideService.haversineMiles(latitude, longitude, candidate.lat, candidate.lon))
            }
            .filter { it.miles.isFinite() && !(it.miles > maxMiles) }
        if (ranked.isEmpty()) return null
        // Example: with nowEpochSec 1,000,000 the cutoff is 395,200. When no candidate was
        // observed at or after it, every in-range candidate stays eligible, so an old nearby gauge
        // still beats returning null.
        val recentCutoff = nowEpochSec - RECENT_WINDOW_SEC
        val recent = ranked.filter { it.candidate.observedEpochSec >= recentCutoff }
        val pool = recent.takeIf { it.isNotEmpty() } ?: ranked
        return pool
            .minWithOrNull(
                compareBy<Ranked> { it.miles }
                    .thenByDescending { it.candidate.observedEpochSec }
                    .thenBy { it.candidate.seriesId },
            )
            ?.candidate
    }

    /**
     * Example: ("3.5", "m") gives about 11.48 feet. "Ft." is lowercased and loses its dot, so it
     * counts as feet. A blank unit is assumed to be feet. An unknown unit returns null, which
     * drops the sample.
     */
    fun toFeet(valueText: String?, unitText: String?): Double? {
        val numeric = valueText?.trim()?.toDoubleOrNull()?.takeIf { it.isFinite() } ?: return null
        return when (unitText?.trim()?.lowercase(Locale.US)?.removeSuffix(".").orEmpty()) {
            "", "ft", "foot", "feet" -> numeric
            "m", "meter", "meters", "metre", "metres" -> numeric * METERS_TO_FEET
            else -> null
        }
    }

    // Keeps the latest sample of each clock hour.
    fun bucketHours(samples: List<Sample>): Map<Long, Double> {
        // The two maps share keys. bestEpoch tracks which sample currently owns each hour.
        val bestEpoch = HashMap<Long, Long>(samples.size)
        val values = HashMap<Long, Double>(samples.size)
        samples.forEach { sample ->
            val hour = Math.floorDiv(sample.epochSec, 3600L) * 3600L
            val existing = bestEpoch[hour]
            // Because of >=, a sample with the same timestamp as the current holder replaces it,
            // so the later one in list order wins.
            if (existing == null || sample.epochSec >= existing) {
                bestEpoch[hour] = sample.epochSec
                values[hour] = sample.feet
            }
        }
        return values
    }

    fun siteNumber(locationId: String): String {
        val trimmed = locationId.trim()
        // Example: " USGS-01234 " becomes "01234", and an id without the prefix is returned
        // trimmed but otherwise unchanged.
        return trimmed.removePrefix("USGS-").takeIf { trimmed.startsWith("USGS-") } ?: trimmed
    }

    private data class Ranked(val candidate: Candidate, val miles: Double)

    private fun itemsBuilder(collection: String): HttpUrl.Builder =
        HttpUrl.Builder()
            .scheme("https")
            .host(HOST)
            .addPathSegments("ogcapi/v1/collections")
            .addPathSegment(collection)
            .addPathSegment("items")

    private fun formatInstant(instant: Instant): String =
        DateTimeFormatter.ISO_INSTANT.format(instant.truncatedTo(ChronoUnit.SECONDS))

    private fun parseRoot(body: String): JsonObject? {
        if (body.isBlank()) return null
        /**
         * Valid JSON whose root is not an object also fails the jsonObject cast and yields null.
         */
        return runCatching { Json.parseToJsonElement(body).jsonObject }.getOrNull()
    }

    /**
     * The feature is rejected when the ids are missing, the time fails to parse, or the geometry
     * is not a valid point.
     */
    private fun parseCandidate(feature: JsonObject): Candidate? {
        val props = feature["properties"].jsonObjectOrNull() ?: return null
        if (!props.acceptsStageSeries()) return null
        val seriesId = props.text("time_series_id")?.trim().orEmpty()
        val locationId = props.text("monitoring_location_id")?.trim().orEmpty()
        if (seriesId.isEmpty() || locationId.isEmpty()) return null
        val observedEpochSec = parseEpoch(props.text("time")) ?: return null
        val (lat, lon) = pointLatLon(feature) ?: return null
        return Candidate(seriesId, locationId, lat, lon, observedEpochSec)
    }

    private fun parseSample(feature: JsonObject): Sample? {
        val props = feature["properties"].jsonObjectOrNull() ?: return null
        if (!props.acceptsStageSeries()) return null
        val epochSec = parseEpoch(props.text("time")) ?: return null
        val feet = toFeet(props.text("value"), props.text("unit_of_measure")) ?: return null
        return Sample(epochSec, feet)
    }

    /**
     * A missing parameter_code or statistic_id is accepted. Only a present value that differs from
     * the expected one rejects the feature.
     */
    private fun JsonObject.acceptsStageSeries(): Boolean {
        val parameter = text("parameter_code")
        if (parameter != null && parameter != STAGE_PARAMETER) return false
        val statistic = text("statistic_id")
        return statistic == null || statistic == INSTANTANEOUS
    }

    // GeoJSON points are ordered longitude, latitude.
    private fun pointLatLon(feature: JsonObject): Pair<Double, Double>? {
        val geometry = feature["geometry"].jsonObjectOrNull() ?: return null
        val type = geometry.text("type") ?: return null
        if (!type.equals("Point", ignoreCase = true)) return null
        val coords = geometry["coordinates"].jsonArrayOrNull() ?: return null
        val lon = coords.doubleAt(0) ?: return null
        val lat = coords.doubleAt(1) ?: return null
        // Out-of-range coordinates are rejected here, so pick only measures real positions.
        if (!lat.isFinite() || !lon.isFinite() || lat !in -90.0..90.0 || lon !in -180.0..180.0) return null
        return lat to lon
    }

    private fun nextUrl(root: JsonObject): String? {
        val links = root["links"].jsonArrayOrNull() ?: return null
        for (element in links) {
            val link = element.jsonObjectOrNull() ?: continue
            // When rel is missing, text returns null and equals is false, so the link is skipped.
            if (!link.text("rel").equals("next", ignoreCase = true)) continue
            // Only the first "next" link is considered. If allowedNextUrl rejects it, paging stops
            // even if later links exist.
            return allowedNextUrl(link.text("href"))
        }
        return null
    }

    private fun parseEpoch(text: String?): Long? {
        if (text.isNullOrBlank()) return null
        // Times must carry an offset or Z. Local times without one fail to parse and give null.
        return runCatching { OffsetDateTime.parse(text).toEpochSecond() }.getOrNull()
    }

    private fun arrayOrEmpty(obj: JsonObject, key: String): JsonArray =
        obj[key].jsonArrayOrNull() ?: JsonArray(emptyList())

    /**
     * Works for strings and JSON numbers alike, since contentOrNull returns the literal text of
     * either.
     */
    private fun JsonObject.text(key: String): String? =
        (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

    /**
     * Numbers given as quoted strings parse as well. Non-numeric text, a missing index or a
     * non-primitive gives null.
     */
    private fun JsonArray.doubleAt(index: Int): Double? =
        (getOrNull(index) as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull?.toDoubleOrNull()

    private fun JsonElement?.jsonObjectOrNull(): JsonObject? = this as? JsonObject

    private fun JsonElement?.jsonArrayOrNull(): JsonArray? = this as? JsonArray
}
