/*
 * Boolean view over a UnitSystem flow, collecting upstream again on every collect through a fresh
 * UseFahrenheitCollector.
 */
package com.galvebex.forecastpoint.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UseFahrenheitFlow(
    private val upstream: Flow<UnitSystem>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(UseFahrenheitCollector(collector))
    }
}
