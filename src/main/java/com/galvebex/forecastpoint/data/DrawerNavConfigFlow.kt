/*
 * Turns a stream of stored preferences into a stream of drawer navigation config lists by wrapping
 * each downstream collector in DrawerNavConfigFlowCollector.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DrawerNavConfigFlow(
    private val flow: Flow<Preferences>,
    private val pr: PreferencesRepository
) : Flow<List<DrawerNavConfigItem>> {

    override suspend fun collect(collector: FlowCollector<List<DrawerNavConfigItem>>) =
        flow.collect(DrawerNavConfigFlowCollector(collector, pr))
}
