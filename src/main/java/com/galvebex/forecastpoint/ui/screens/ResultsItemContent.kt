/*
 * Draws one clickable geocode result row, looked up by index in items, with the name above a muted
 * one-line display name. Its (LazyItemScope, Int) signature lets it serve as a lazy list item
 * body.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvebex.forecastpoint.data.GeocodeResult
import com.galvebex.forecastpoint.ui.theme.onSurfaceMuted

class ResultsItemContent(
    private val items: List<GeocodeResult>,
    private val onResultClick: (GeocodeResult) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val result = items[index]
        // Keyed on the callback and the result, so the click lambda is rebuilt only when either
        // changes and later recompositions reuse it.
        val rowClick = remember(onResultClick, result) {
            { onResultClick(result) }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = rowClick)
                .padding(horizontal = 8.dp, vertical = 10.dp),
        ) {
            Text(result.name, color = Color.White, fontSize = 15.sp)
            // maxLines = 1 stops long display names from making the row taller.
            Text(
                result.displayName,
                color = onSurfaceMuted,
                fontSize = 11.sp,
                maxLines = 1,
            )
        }
    }
}
