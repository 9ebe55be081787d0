/*
 * Disposable-effect result whose dispose does nothing, for effects needing no cleanup.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.runtime.DisposableEffectResult

class MapScreenEmptyDisposer : DisposableEffectResult {
    override fun dispose() {
    }
}
