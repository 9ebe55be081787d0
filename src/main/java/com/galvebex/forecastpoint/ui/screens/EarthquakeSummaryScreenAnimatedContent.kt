/*
 * Shows a fixed block of help text as content of an animated visibility scope, so the caller's
 * animation reveals or hides it. The text is rebuilt on each composition from constant paragraphs,
 * and only the distance-unit bullet switches between kilometers and miles.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Explanatory text about the earthquake data source, terms and filters, with the distance unit matching [metricUnits]. */
@Composable
internal fun AnimatedVisibilityScope.EarthquakeSummaryScreenAnimatedContent(metricUnits: Boolean) {
    // Concatenation order matters: the unit bullet sits between the terms list and the settings
    // section, and each branch ends with a blank line that separates the two.
    val about = "Data source\nU.S. Geological Survey (USGS) Earthquake Hazards Program — the same public catalog used on earthquake.usgs.gov. Modern FDSN coverage is multi-decade (this app offers history windows up to 10 years).\n\nScreen layout\n• Earthquake reports — one list for your history window and filters.\n  Long windows raise the catalog minimum magnitude (e.g. ~M4 for 10 years) and sample across time so results are not only last month’s tiny events.\n\nTerms\n• Magnitude (M) — how strong the quake was (e.g. M2.5 is small; M6 is major). Modern catalogs use moment magnitude.\n• Depth (km) — kilometers below the surface.\n• FDSN — Federation of Digital Seismograph Networks; USGS query API.\n" + (if (metricUnits) "• km — kilometers from your selected city (straight-line).\n\n" else "• mi — miles from your selected city (straight-line).\n\n") + "Settings on this screen\nExplore distance, history window, and magnitude filters are temporary. They do not change Settings → Map focus radius or Hazard history defaults.\n\nTap a row for the official USGS event page."
    // An 18sp line height over 13sp text gives the multi-paragraph block extra spacing between
    // wrapped lines.
    Text(
        text = about,
        modifier = Modifier.padding(top = 12.dp),
        color = Color(0xFFCFD8DC),
        fontSize = 13.sp,
        lineHeight = 18.sp,
    )
}
