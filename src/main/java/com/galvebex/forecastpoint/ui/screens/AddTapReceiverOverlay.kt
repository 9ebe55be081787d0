/*
 * Installs tap handling on an osmdroid map by wrapping the markers and Compose state in a
 * MapScreenEventsReceiver and adding it inside a MapEventsOverlay.
 */
package com.galvebex.forecastpoint.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.galvebex.forecastpoint.data.GeocodeResult

import kotlinx.coroutines.CoroutineScope

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker

fun addTapReceiverOverlay(mapView: MapView, scope: CoroutineScope, selectionMarker: Marker, myLocationMarker: Marker, pending: MutableState<GeocodeResult?>, status: MutableState<String>, resolving: MutableState<Boolean>, onReverseGeocode: suspend (Double, Double) -> GeocodeResult?, ctx: Context): Any {
    val receiver = MapScreenEventsReceiver(mapView, scope, selectionMarker, myLocationMarker, pending, status, resolving, onReverseGeocode)
    // The overlay forwards map gestures to the receiver, so taps on the map reach selectPoint.
    mapView.overlays.add(MapEventsOverlay(receiver))
    mapView.invalidate()
    // The map view itself is returned, typed as Any.
    return mapView
}
