/*
 * Serializable record of a saved place by id and coordinates; favorite unless stated otherwise.
 */
package com.galvebex.forecastpoint.data

import kotlinx.serialization.Serializable

@Serializable
data class SavedLocation(
    val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val isFavorite: Boolean = true
)
