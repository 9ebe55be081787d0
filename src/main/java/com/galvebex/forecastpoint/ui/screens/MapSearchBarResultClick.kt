/*
 * Binds one geocode result to the click callback as a no-argument handler.
 */
package com.galvebex.forecastpoint.ui.screens

import com.galvebex.forecastpoint.data.GeocodeResult

class MapSearchBarResultClick(private val onResultClick: (GeocodeResult) -> Unit, private val result: GeocodeResult) : () -> Unit {
    override fun invoke() {
        onResultClick(result)
    }
}
