package com.galvebex.forecastpoint.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import org.osmdroid.views.MapView

/** Pauses and detaches the map view when the effect is disposed. */
class EarthquakeSummaryScreenMapDisposable(
    private val mapView: MapView,
) : DisposableEffectResult {

    /**
     * Pause runs before detach, so the map is paused before it is detached.
     */
    override fun dispose() {
        mapView.onPause()
        mapView.onDetach()
    }
}
