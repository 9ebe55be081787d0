package com.galvebex.forecastpoint.data

import kotlinx.serialization.Serializable

/** One Hourly tab (a HourlyTab name) and whether it shows. */
@Serializable
data class HourlyTabConfigItem(
    val id: String,
    val isEnabled: Boolean = true,
)
