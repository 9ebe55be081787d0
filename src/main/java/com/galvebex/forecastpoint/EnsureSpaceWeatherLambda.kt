/*
 * Suspending callback that forwards to the activity view model's ensureSpaceWeather.
 */
package com.galvebex.forecastpoint

import kotlinx.coroutines.CoroutineScope

/** Extracted from lambda inside MainActivity.onCreate */
class EnsureSpaceWeatherLambda(
    private val mainActivity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    /**
     * The CoroutineScope argument is ignored; the call suspends in the caller's coroutine.
     */
    override suspend fun invoke(obj: CoroutineScope) {
        mainActivity.viewModel.ensureSpaceWeather()
    }
}
