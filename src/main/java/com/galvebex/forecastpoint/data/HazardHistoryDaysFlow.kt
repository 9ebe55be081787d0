/*
 * Adapts a preferences flow into an Int hazard-history flow; each collect call subscribes to the
 * source and emits one day count per snapshot.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HazardHistoryDaysFlow(
    private val source: Flow<Preferences>,
    private val repository: PreferencesRepository,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(HazardHistoryDaysCollector<Preferences>(collector, repository))
    }
}
