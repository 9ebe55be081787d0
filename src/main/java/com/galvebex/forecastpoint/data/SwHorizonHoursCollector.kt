/*
 * Forwards the stored horizon setting, defaulting to 48, snapped to the closest allowed option.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.abs

internal class SwHorizonHoursCollector(
    private val collector: FlowCollector<Int>,
    private val repository: PreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val v = value[repository.keySwForecastHorizonHours] ?: 48
        // minByOrNull keeps the first option at the smallest distance, so a tie picks the earlier
        // entry, and 48 is used only if the options are empty.
        collector.emit(
            PreferencesRepository.SW_HORIZON_OPTIONS.minByOrNull { abs(it - v) } ?: 48
        )
    }
}
