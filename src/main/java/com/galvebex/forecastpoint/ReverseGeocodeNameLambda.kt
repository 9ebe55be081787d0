/*
 * Suspending callback that returns only the name from the view model's reverse geocode of a
 * coordinate pair.
 */
package com.galvebex.forecastpoint

/** Extracted from lambda inside MainActivity.onCreate */
class ReverseGeocodeNameLambda(
    private val mainActivity: MainActivity
) : suspend (Double, Double) -> String? {
    override suspend fun invoke(lat: Double, lon: Double): String? = 
                    mainActivity.viewModel.reverseGeocode(lat, lon).name
}
