/*
 * Turns each upstream preferences snapshot into a Boolean for the wrapped collector, reading the
 * flag at the key held by the repository.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ExpandAdvisoriesCollector<T>(
    private val collector: FlowCollector<Boolean>,
    private val repository: PreferencesRepository
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not Preferences fails this cast with an exception.
        val preferences = value as Preferences
        // Advisories are expanded unless the preference was explicitly stored
        collector.emit(preferences[repository.keyExpandAdvisories] ?: true)
    }
}
