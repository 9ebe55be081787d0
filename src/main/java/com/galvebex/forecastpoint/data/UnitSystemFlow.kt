/*
 * Wraps a Preferences flow so each collection runs upstream again and emits one UnitSystem per
 * snapshot through UnitSystemCollector.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UnitSystemFlow(
    private val upstream: Flow<Preferences>,
    private val repository: PreferencesRepository,
) : Flow<UnitSystem> {
    override suspend fun collect(collector: FlowCollector<UnitSystem>) {
        upstream.collect(UnitSystemCollector(collector, repository))
    }
}
