/*
 * Suspending callback that passes a search query to the activity's view model and returns its
 * GeocodeResult list.
 */
package com.galvebex.forecastpoint

import com.galvebex.forecastpoint.data.GeocodeResult

/** Extracted from lambda inside MainActivity.onCreate */
class SearchPlacesLambda(
    private val mainActivity: MainActivity
) : suspend (String) -> List<GeocodeResult> {
    override suspend fun invoke(query: String): List<GeocodeResult> = 
            mainActivity.viewModel.searchPlaces(query)
}
