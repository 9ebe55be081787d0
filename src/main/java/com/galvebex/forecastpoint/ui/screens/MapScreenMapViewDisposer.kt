/*
 * Disposable-effect cleanup that pauses the map view, then detaches it.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import org.osmdroid.views.MapView

class MapScreenMapViewDisposer(private val mapView: MapView) : DisposableEffectResult {
    override fun dispose() {
        mapView.onPause()
        mapView.onDetach()
    }
}
