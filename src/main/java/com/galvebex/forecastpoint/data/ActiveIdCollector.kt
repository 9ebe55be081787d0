/*
 * Adapts a downstream collector of the active id into a collector of preferences snapshots.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveIdCollector(
    private val collector: FlowCollector<String?>,
    private val repository: PreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Reads keyActiveId from each snapshot and emits null when that key is absent.
        collector.emit(value[repository.keyActiveId])
    }
}
