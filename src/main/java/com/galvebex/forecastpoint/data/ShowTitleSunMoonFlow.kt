/*
 * Adapts a preferences flow into a Boolean sun-and-moon flow; each collect call subscribes to the
 * source and emits one flag per snapshot.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ShowTitleSunMoonFlow(
    private val source: Flow<Preferences>,
    private val repository: PreferencesRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(ShowTitleSunMoonCollector<Preferences>(collector, repository))
    }
}
