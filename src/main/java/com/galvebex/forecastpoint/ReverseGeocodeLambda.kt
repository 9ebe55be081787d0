/*
 * Suspending callback that turns a latitude and longitude into a GeocodeResult through the
 * activity's view model.
 */
package com.galvebex.forecastpoint

import com.galvebex.forecastpoint.data.GeocodeResult

/** Extracted from lambda inside MainActivity.onCreate */
class ReverseGeocodeLambda(
    private val mainActivity: MainActivity
) : suspend (Double, Double) -> GeocodeResult {
    override suspend fun invoke(lat: Double, lon: Double): GeocodeResult = 
            mainActivity.viewModel.reverseGeocode(lat, lon)
}
