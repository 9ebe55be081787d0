/*
 * Maps each preferences snapshot from source to the refresh interval.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow<Int> of refresh interval minutes.
 */
internal class IntervalMinFlow(
    private val source: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect starts a separate upstream collection, whose values pass through
        // IntervalMinCollector.
        source.collect(IntervalMinCollector(collector, repository))
    }
}
