/*
 * Maps an index to the key of the item there; out-of-range indexes throw.
 */
package com.galvebex.forecastpoint.ui.screens

import com.galvebex.forecastpoint.data.GeocodeResult

class ResultsKeySelector(
    private val key: (GeocodeResult) -> Any,
    private val items: List<GeocodeResult>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
