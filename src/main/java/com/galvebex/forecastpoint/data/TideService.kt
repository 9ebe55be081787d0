package com.galvebex.forecastpoint.data

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.Serializable

/** Hourly water level near a place, from the nearest recent USGS stage gauge. */
class TideService(private val api: NwsApi) {
    /** The gauge and its water level (feet) by the epoch second of each clock hour. */
    @Serializable
    data class TideResult(
        val stationName: String? = null,
        val stationId: String? = null,
        val distanceMiles: Double? = null,
        val hourlyFeet: Map<Long, Double> = emptyMap(),
    ) {
        companion object {
            val EMPTY = TideResult()
        }
    }

    fun fetchHourlyTides(latitude: Double, longitude: Double): TideResult {
        val candidates = pages(UsgsWaterData.latestContinuousUrl(latitude, longitude, SEARCH_RADIUS_MILES),
            UsgsWaterData.SEARCH_MAX_PAGES, UsgsWaterData::parseLatestPage)
        val gauge = UsgsWaterData.pick(candidates, latitude, longitude, SEARCH_RADIUS_MILES,
            System.currentTimeMillis() / 1000) ?: return TideResult.EMPTY
        val samples = pages(UsgsWaterData.continuousUrl(gauge.seriesId), UsgsWaterData.HISTORY_MAX_PAGES,
            UsgsWaterData::parseContinuousPage)
        // The name is a nicety: a failed lookup leaves the site number alone.
        val name = runCatching {
            UsgsWaterData.parseMonitoringLocation(api.getString(UsgsWaterData.monitoringLocationUrl(gauge.locationId)))
        }.getOrNull()
        return TideResult(
            stationName = name?.name?.ifBlank { null },
            stationId = UsgsWaterData.siteNumber(gauge.locationId),
            distanceMiles = haversineMiles(latitude, longitude, gauge.lat, gauge.lon),
            hourlyFeet = UsgsWaterData.bucketHours(samples),
        )
    }

    // Follows the pages' next links, as far as UsgsWaterData allows and at most maxPages.
    private fun <T> pages(first: String, maxPages: Int, parse: (String) -> UsgsWaterData.Page<T>): List<T> {
        val items = ArrayList<T>()
        var url: String? = first
        repeat(maxPages) {
            val page = parse(api.getString(url ?: return items))
            items += page.items
            url = page.nextUrl
        }
        return items
    }

    companion object {
        private const val SEARCH_RADIUS_MILES = 50.0

        fun haversineMiles(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
            return 2 * 3958.8 * asin(sqrt(a.coerceIn(0.0, 1.0)))
        }
    }
}
