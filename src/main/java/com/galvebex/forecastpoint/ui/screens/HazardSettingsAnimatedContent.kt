/*
 * Lays out the expanded body of a hazard settings section: the caller's content, then an optional
 * reset row, then a collapse row. Both rows are full-width, rounded, tappable surfaces. Taps only
 * call back to the caller, which owns the expanded state.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun AnimatedVisibilityScope.HazardSettingsAnimatedContent(
    content: @Composable () -> Unit,
    onReset: (() -> Unit)?,
    onExpandedChange: (Boolean) -> Unit,
    accent: Color
) {
    Column(Modifier.padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 8.dp)) {
        content()
        // A null onReset leaves out the reset row entirely, so callers with nothing to reset show
        // only the collapse row.
        if (onReset != null) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp)
                    .clickable { onReset() },
                shape = RoundedCornerShape(14.dp),
                color = Color(0xFF2A363C),
                tonalElevation = 0.dp,
                shadowElevation = 0.dp
            ) { HazardScreenResetContent(accent) }
        }
        // The collapse row is always drawn. A tap reports false, and the caller must update its
        // own state to hide this content. The background is the accent at 16% alpha, while the
        // inner content gets the full accent.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp)
                .clickable { onExpandedChange(false) },
            shape = RoundedCornerShape(14.dp),
            color = accent.copy(alpha = 0.16f),
            tonalElevation = 0.dp,
            shadowElevation = 0.dp
        ) { HazardScreenCollapseContent(accent) }
    }
}
