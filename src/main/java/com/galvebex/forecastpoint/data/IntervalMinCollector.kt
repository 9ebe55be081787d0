/*
 * Converts preferences snapshots into the refresh interval in minutes for a downstream collector.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class IntervalMinCollector(
    private val collector: FlowCollector<Int>,
    private val repository: PreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Uses 30 when keyIntervalMin has never been written.
        collector.emit(value[repository.keyIntervalMin] ?: 30)
    }
}
