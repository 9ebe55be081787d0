package com.galvebex.forecastpoint.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The bars' blue (the colour resource "primary"). */
val primaryBlue = Color(0xFF1565C0)

/** Secondary text on the dark surfaces. */
val onSurfaceMuted = Color(0xFF90A4AE)

/** A dark theme: the screens draw white text on dark surfaces. */
@Composable
fun ForecastPointTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Color(0xFF64B5F6),
            background = Color(0xFF101418),
            surface = Color(0xFF1C2329),
            onBackground = Color(0xFFECEFF1),
            onSurface = Color(0xFFECEFF1),
        ),
        content = content,
    )
}
