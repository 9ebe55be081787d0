/*
 * Exposes the cached snapshot as a flow by routing every source emission through a
 * LastSnapshotCollector.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow<WeatherSnapshot?> of the last cached snapshot.
 * Malformed JSON returns null.
 */
internal class LastSnapshotFlow(
    private val source: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<WeatherSnapshot?> {
    override suspend fun collect(collector: FlowCollector<WeatherSnapshot?>) {
        // The source is collected anew for every collector, and each of its emissions yields one
        // forwarded value.
        source.collect(LastSnapshotCollector(collector, repository))
    }
}
