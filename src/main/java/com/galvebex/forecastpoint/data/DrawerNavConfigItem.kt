package com.galvebex.forecastpoint.data

import kotlinx.serialization.Serializable

/**
 * Serializable navigation drawer configuration for a NavConfig item.
 */
@Serializable
data class DrawerNavConfigItem(
    val id: String,
    val enabled: Boolean = true
)
