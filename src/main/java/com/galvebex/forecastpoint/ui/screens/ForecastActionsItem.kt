/*
 * Renders a list row with a muted message and two tappable text actions, one for adding a city and
 * one for opening the map. The message is the given error when one is present, and otherwise a
 * fixed guidance text.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvebex.forecastpoint.ui.theme.onSurfaceMuted

internal class ForecastActionsItem(
    private val error: String?,
    private val onAddCity: () -> Unit,
    private val onOpenMap: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(Modifier.padding(24.dp)) {
            // Any non-null error replaces the whole guidance text, including the pull-to-refresh
            // hint.
            Text(
                error
                    ?: "No city selected yet.\n\n" +
                        "Add a city by search, map, or current location.\n\n" +
                        "Pull down to refresh when a city is loaded.",
                color = onSurfaceMuted,
                fontSize = 15.sp,
            )
            // Leaves a 16dp gap between the message and the action links.
            Spacer(Modifier.height(16.dp))
            // clickable comes before padding, so the 8dp vertical padding falls inside the tap
            // area and makes the touch target taller than the text.
            Text(
                "Add City",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clickable { onAddCity() }
                    .padding(vertical = 8.dp),
            )
            // Uses the same modifier order as Add City, so both links have the same touch height
            // and it calls onOpenMap.
            Text(
                "Open Map",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clickable { onOpenMap() }
                    .padding(vertical = 8.dp),
            )
        }
    }
}
