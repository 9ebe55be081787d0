package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow<Int> of the SW forecast horizon in hours, which snaps stored values to the
 * nearest SW_HORIZON_OPTIONS entry.
 */
internal class SwHorizonHoursFlow(
    private val source: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<Int> {
    /**
     * Each collect starts a separate collection of source, wrapping the downstream collector in a
     * new one.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(SwHorizonHoursCollector(collector, repository))
    }
}
