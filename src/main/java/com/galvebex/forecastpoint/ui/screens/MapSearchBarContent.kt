/*
 * Composable adapter that forwards every argument, in the same order, to MapSearchBar and returns
 * Unit typed as Any.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.runtime.Composable

import com.galvebex.forecastpoint.data.GeocodeResult

@Composable
fun mapSearchBarContent(text: String, onQueryChange: (String) -> Unit, results: List<GeocodeResult>, searching: Boolean, expanded: Boolean, onResultClick: (GeocodeResult) -> Unit, onClear: () -> Unit, onDismiss: () -> Unit, enabled: Boolean): Any {
    MapSearchBar(text, onQueryChange, results, searching, expanded, onResultClick, onClear, onDismiss, enabled)
    return Unit
}
