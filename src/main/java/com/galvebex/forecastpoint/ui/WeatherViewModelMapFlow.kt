/*
 * Wraps a unit-system flow as a Boolean flow: each collection runs upstream through a mapping
 * collector that emits isMetric.
 */
package com.galvebex.forecastpoint.ui

import com.galvebex.forecastpoint.data.UnitSystem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WeatherViewModelMapFlow(
    private val upstream: Flow<UnitSystem>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(
            WeatherViewModelMapCollector<UnitSystem> (collector),
        )
    }
}
