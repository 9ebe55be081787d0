/*
 * Holds the context, locating flag, location marker, map and status, and on each invocation
 * forwards them unchanged to centerOnMyLocation as a plain () -> Unit callback.
 */
package com.galvebex.forecastpoint.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class MapScreenCenterOnMyLocation2(private val context: Context, private val locating: MutableState<Boolean>, private val myLocationMarker: Marker, private val mapView: MapView, private val status: MutableState<String>) : () -> Unit {
    override fun invoke() {
        centerOnMyLocation(context, locating, myLocationMarker, mapView, status)
    }
}
