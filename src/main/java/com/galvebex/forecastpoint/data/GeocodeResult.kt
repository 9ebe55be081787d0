package com.galvebex.forecastpoint.data

import kotlinx.serialization.Serializable

/** A place found by search or reverse geocoding. */
@Serializable
data class GeocodeResult(
    val name: String,
    val displayName: String,
    val latitude: Double,
    val longitude: Double,
)
