/*
 * Adapts a preferences flow into an Int radius flow; each collect call subscribes to the source
 * and emits one radius per snapshot.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MapFocusRadiusFlow(
    private val source: Flow<Preferences>,
    private val repository: PreferencesRepository,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(MapFocusRadiusCollector<Preferences>(collector, repository))
    }
}
