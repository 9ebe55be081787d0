package com.galvebex.forecastpoint.ui.screens

import androidx.compose.ui.graphics.Color

/** A cell's text plus the color it is drawn in. */
internal data class ColoredCell(val text: String, val color: Color)
