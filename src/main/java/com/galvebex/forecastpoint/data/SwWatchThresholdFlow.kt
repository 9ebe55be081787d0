/*
 * Turns a stream of preferences into a stream of the watch threshold integer, delegating each
 * snapshot to SwWatchThresholdFlowCollector.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SwWatchThresholdFlow(
    private val flow: Flow<Preferences>,
    private val pr: PreferencesRepository
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) =
        flow.collect(SwWatchThresholdFlowCollector(collector, pr))
}
