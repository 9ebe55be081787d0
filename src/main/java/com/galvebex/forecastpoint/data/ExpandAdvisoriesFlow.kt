/*
 * Exposes the advisory-expansion setting as a cold Boolean flow: each collect subscribes to the
 * upstream preferences and maps every emission through a fresh collector.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ExpandAdvisoriesFlow(
    private val upstream: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ExpandAdvisoriesCollector<Preferences>(collector, repository))
    }
}
