/*
 * Converts each preferences snapshot into a map focus radius in miles picked from the allowed
 * options and forwards it to the wrapped collector.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

import kotlin.math.abs

internal class MapFocusRadiusCollector<T>(
    private val collector: FlowCollector<Int>,
    private val repository: PreferencesRepository,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        // An unset key reads as 250 before snapping; the later 250 is used only if the options
        // list is empty, and a distance tie keeps the earlier option.
        val stored = prefs[repository.keyMapFocusRadiusMiles] ?: 250
        // Snap the stored radius to the closest allowed option
        val snapped = PreferencesRepository.MAP_FOCUS_RADIUS_OPTIONS.minByOrNull { miles ->
            abs(miles - stored)
        } ?: 250
        collector.emit(snapped)
    }
}
