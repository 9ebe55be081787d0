/*
 * Adapts a collector of Booleans so it accepts unit systems, forwarding each value's isMetric flag
 * downstream.
 */
package com.galvebex.forecastpoint.ui

import com.galvebex.forecastpoint.data.UnitSystem
import kotlinx.coroutines.flow.FlowCollector

class WeatherViewModelMapCollector<T>(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<UnitSystem> {
    override suspend fun emit(value: UnitSystem) {
        downstream.emit(value.isMetric)
    }
}
