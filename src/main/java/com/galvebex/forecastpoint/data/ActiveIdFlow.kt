/*
 * Maps a preferences flow to the active id without buffering or transforming anything else.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow<String?> of the currently active location id.
 */
internal class ActiveIdFlow(
    private val source: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Every collect call starts its own collection of source, with a fresh ActiveIdCollector
        // forwarding to this caller.
        source.collect(ActiveIdCollector(collector, repository))
    }
}
