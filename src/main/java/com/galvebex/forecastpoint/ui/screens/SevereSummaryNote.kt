/*
 * Shows a fixed help note for the severe weather screen that covers data sources, the mixed list
 * layout, terms and scales, and limits. Only the distance line changes, giving kilometers or miles
 * depending on metricUnits. The function extends AnimatedVisibilityScope, so it can be called only
 * inside such a scope, for example in AnimatedVisibility content, although the body uses nothing
 * from that scope.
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

@Composable
internal fun AnimatedVisibilityScope.SevereSummaryNote(metricUnits: Boolean) {
    // Each choice ends in a newline because it is spliced into the text just before the Tropical
    // footnote line that qualifies it.
    val distanceNote = if (metricUnits) "• km — kilometers from your selected city (straight-line).\n"
    else "• mi — miles from your selected city (straight-line).\n"
    val bullet = "•"
    // The lines are joined with plus and explicit newlines. The asterisks around current show as
    // plain characters, because Text given a String does not parse markdown.
    Text(
        text = "Data sources (official U.S. government)\n" +
                "$bullet National Hurricane Center (NHC) — active tropical cyclones.\n" +
                "$bullet National Weather Service (NWS) — watches/warnings for this point.\n" +
                "$bullet Storm Prediction Center (SPC) — tornado reports in your history window.\n" +
                "\n" +
                "Screen layout\n" +
                "$bullet Severe weather reports — one list mixing:\n" +
                "  – Alert — active NWS watch/warning at this city\n" +
                "  – Tropical — active NHC cyclone in explore distance\n" +
                "  – Tornado / EF# — SPC tornado report (tap for daily page)\n" +
                "  Historical WCM rows start as coordinates; the app looks up a nearby city/town via OpenStreetMap (Nominatim) when online.\n" +
                "  Recent windows use daily CSVs; older/custom ranges use WCM archives.\n" +
                "\n" +
                "Terms & scales\n" +
                "$bullet kt (knots) — wind speed (~1.15 mph). TS ≈ 34+ kt; hurricane ≈ 64+ kt.\n" +
                "$bullet EF scale — tornado damage EF0–EF5 (UNK = not rated yet).\n" +
                distanceNote +
                "  For Tropical rows this is the **current** NHC center, not the storm’s closest historical approach.\n" +
                "\n" +
                "Settings on this screen are temporary (do not change app Settings defaults).\n" +
                "\n" +
                "Limits\n" +
                "SPC reports can be revised. This is not a substitute for official NWS warnings.",
        fontSize = 13.sp,
        color = Color(0xFFCFD8DC),
        lineHeight = 18.sp,
        modifier = Modifier.padding(top = 12.dp),
    )
}
