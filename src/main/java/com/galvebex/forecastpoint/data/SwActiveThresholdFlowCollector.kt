/*
 * Emits the stored active threshold, or 2 when it is unset, clamped to 1..5. For example, a stored
 * 7 emits 5.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SwActiveThresholdFlowCollector(
    private val collector: FlowCollector<Int>,
    private val pr: PreferencesRepository
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) =
        collector.emit((value[pr.keySwActiveThreshold] ?: 2).coerceIn(1, 5))
}
