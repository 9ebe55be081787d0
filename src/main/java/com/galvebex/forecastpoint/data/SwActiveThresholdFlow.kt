/*
 * Turns a stream of preferences into a stream of the active threshold integer, delegating each
 * snapshot to SwActiveThresholdFlowCollector.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SwActiveThresholdFlow(
    private val flow: Flow<Preferences>,
    private val pr: PreferencesRepository
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) =
        flow.collect(SwActiveThresholdFlowCollector(collector, pr))
}
