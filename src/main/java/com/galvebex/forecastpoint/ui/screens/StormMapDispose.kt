/*
 * When the effect leaves composition, pauses the osmdroid map and then detaches it.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import org.osmdroid.views.MapView

class StormMapDispose(
    private val mapView: MapView,
) : DisposableEffectResult {
    override fun dispose() {
        mapView.onPause()
        mapView.onDetach()
    }
}
