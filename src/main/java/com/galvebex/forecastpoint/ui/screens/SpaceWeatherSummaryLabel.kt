/*
 * Renders a short space-weather summary string as small semibold text in the caller's color,
 * padded 10dp horizontally and 4dp vertically so it can sit inside a pill or chip.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun SpaceWeatherSummaryLabel(label: String, color: Color) {
    Text(
        label,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
