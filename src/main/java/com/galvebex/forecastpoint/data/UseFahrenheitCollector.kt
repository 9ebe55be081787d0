/*
 * Turns each UnitSystem from upstream into a Boolean that is true exactly when isMetric is false.
 */
package com.galvebex.forecastpoint.data

import kotlinx.coroutines.flow.FlowCollector

internal class UseFahrenheitCollector<T>(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        (value as UnitSystem).run {
            collector.emit(!isMetric)
        }
    }
}
