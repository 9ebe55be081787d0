/*
 * Groups an accent colour with a short label and a legend label.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.ui.graphics.Color

internal data class HourlyTabSourceStyle(
    val accent: Color,
    val shortLabel: String,
    val legendLabel: String,
)
