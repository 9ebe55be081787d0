/*
 * Paints a needle chart: each point gets a dark vertical stroke down to the baseline, and then a
 * radial-gradient dot centred on that point.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/** Draws a needle from each point down to the baseline, topped by a glow. */
internal fun sunMoonDraw(
    cx: Float,
    baseline: Float,
    xy: List<Pair<Float, Float>>,
    c0: androidx.compose.ui.graphics.Color,
    c1: androidx.compose.ui.graphics.Color,
    barW: Float,
    gap: Int,
    chartHeight: Float,
    scope: DrawScope,
) {
    xy.forEach { pt ->
        val (px, py) = pt
        scope.drawLine(
            color = Color(0xFF2A2A2A),
            start = Offset(px, py),
            end = Offset(px, baseline),
            strokeWidth = barW,
        )
        // The dot is drawn after the line so the glow covers its top end. With barW = 10, the dot
        // is 20 px wide: c0 at the centre and still at 4.5 px, shading to c1 by 7.8 px and fully
        // transparent at 10 px.
        scope.drawCircle(
            brush = Brush.radialGradient(
                colorStops = *arrayOf(
                    0f to c0,
                    0.45f to c0.copy(alpha = 0.95f),
                    0.78f to c1.copy(alpha = 0.88f),
                    1f to Color.Transparent,
                ),
                center = Offset(px, py),
                radius = barW,
            ),
            radius = barW,
            center = Offset(px, py),
        )
    }
}
