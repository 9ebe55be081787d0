/*
 * Converts each preferences snapshot into a hazard-history day count picked from the allowed
 * options and forwards it to the wrapped collector.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

import kotlin.math.abs

internal class HazardHistoryDaysCollector<T>(
    private val collector: FlowCollector<Int>,
    private val repository: PreferencesRepository,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        // An unset key reads as 7 before snapping; the later 7 is used only if the options list is
        // empty, and a distance tie keeps the earlier option.
        val stored = prefs[repository.keyHazardHistoryDays] ?: 7
        // Snap the stored day count to the closest allowed option
        val snapped = PreferencesRepository.HAZARD_HISTORY_DAYS_OPTIONS.minByOrNull { days ->
            abs(days - stored)
        } ?: 7
        collector.emit(snapped)
    }
}
