/*
 * Turns a stream of stored preferences into a stream of hourly tab config lists by wrapping each
 * downstream collector in HourlyTabConfigFlowCollector.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HourlyTabConfigFlow(
    private val flow: Flow<Preferences>,
    private val pr: PreferencesRepository
) : Flow<List<HourlyTabConfigItem>> {

    override suspend fun collect(collector: FlowCollector<List<HourlyTabConfigItem>>) =
        flow.collect(HourlyTabConfigFlowCollector(collector, pr))
}
