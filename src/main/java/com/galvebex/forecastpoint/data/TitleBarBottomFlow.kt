/*
 * Cold flow that re-collects upstream on each collect and emits one TitleBarBottomCollector result
 * for every Preferences snapshot.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TitleBarBottomFlow(
    private val upstream: Flow<Preferences>,
    private val repository: PreferencesRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(TitleBarBottomCollector(collector, repository))
    }
}
