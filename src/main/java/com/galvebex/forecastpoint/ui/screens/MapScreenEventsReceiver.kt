/*
 * Turns map gestures into point selection. A confirmed single tap hands its latitude and
 * longitude, with the map, scope, both markers and the pending, status and resolving state, to
 * selectPoint. Long presses are not handled.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.runtime.MutableState

import com.galvebex.forecastpoint.data.GeocodeResult

import kotlinx.coroutines.CoroutineScope

import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class MapScreenEventsReceiver(private val mapView: MapView, private val scope: CoroutineScope, private val selectionMarker: Marker, private val myLocationMarker: Marker, private val pending: MutableState<GeocodeResult?>, private val status: MutableState<String>, private val resolving: MutableState<Boolean>, private val onReverseGeocode: suspend (Double, Double) -> GeocodeResult?) : MapEventsReceiver {
    override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean {
        // A null point selects nothing and reports the tap as unhandled.
        if (p == null) return false
        selectPoint(mapView, scope, selectionMarker, myLocationMarker, pending, status, resolving, onReverseGeocode, p.latitude, p.longitude)
        return true
    }

    /**
     * Returning false leaves long presses to other overlays.
     */
    override fun longPressHelper(p: GeoPoint?): Boolean = false
}
