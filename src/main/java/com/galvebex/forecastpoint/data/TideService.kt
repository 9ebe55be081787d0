package com.galvebex.forecastpoint.data

import kotlinx.serialization.Serializable

/** Hourly water level near a place, from the nearest recent USGS stage gauge. */
class TideService {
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
}
