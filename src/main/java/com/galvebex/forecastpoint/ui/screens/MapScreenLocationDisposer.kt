/*
 * Disposable-effect cleanup that unregisters the location listener from the LocationManager when
 * the effect leaves composition.
 */
package com.galvebex.forecastpoint.ui.screens

import android.location.LocationManager

import androidx.compose.runtime.DisposableEffectResult

class MapScreenLocationDisposer(private val manager: LocationManager, private val listener: MapScreenLocationListener) : DisposableEffectResult {
    override fun dispose() {
        // Exceptions from removeUpdates are swallowed, so disposal always completes.
        try {
            manager.removeUpdates(listener)
        } catch (_: Exception) {
        }
    }
}
