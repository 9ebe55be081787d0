/*
 * Feeds location fixes to the map: each update passes the fix's latitude and longitude, with
 * false, to updateMyLocationPin for the shared marker and map view. Provider enable, disable and
 * status callbacks do nothing.
 */
package com.galvebex.forecastpoint.ui.screens

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class MapScreenLocationListener(private val myLocationMarker: Marker, private val mapView: MapView) : LocationListener {
    override fun onLocationChanged(location: Location) {
        updateMyLocationPin(myLocationMarker, mapView, location.getLatitude(), location.getLongitude(), false)
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }
}
