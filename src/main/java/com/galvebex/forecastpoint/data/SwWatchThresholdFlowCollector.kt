/*
 * Emits the stored watch threshold, or 1 when it is unset, clamped to 1..5. For example, a stored
 * 9 emits 5.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SwWatchThresholdFlowCollector(
    private val collector: FlowCollector<Int>,
    private val pr: PreferencesRepository
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) =
        collector.emit((value[pr.keySwWatchThreshold] ?: 1).coerceIn(1, 5))
}
