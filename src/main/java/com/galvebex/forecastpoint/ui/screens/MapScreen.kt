/*
 * Shows an osmdroid map with place search and a device-location pin, all around one remembered
 * MapView. MapScreen keeps the selection, status and search state in remembered MutableStates,
 * which the tap overlay, the search bar and the location button all write. selectPoint and the
 * search-result click both move the selection marker and set the pending place that the Use button
 * hands back. centerOnMyLocation reads last-known fixes on demand, while live GPS updates go to a
 * listener registered only with permission.
 */
package com.galvebex.forecastpoint.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Button
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.galvebex.forecastpoint.BuildConfig
import com.galvebex.forecastpoint.data.GeocodeResult
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * An OpenStreetMap map: a tap picks a point and names its place, "Use" makes that place the
 * forecast's; the search bar (at the bottom when searchBelowMap) finds places; the button centres
 * on the device's last fix, and live fixes move its pin.
 */
@Composable
fun MapScreen(
    centerLatitude: Double,
    centerLongitude: Double,
    suggestedZoom: Double,
    searchBelowMap: Boolean,
    onSearch: suspend (String) -> List<GeocodeResult>,
    onMapLongPress: suspend (Double, Double) -> GeocodeResult?,
    onUseForecastLocation: (GeocodeResult) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val pending = remember { mutableStateOf<GeocodeResult?>(null) }
    val status = remember { mutableStateOf("Tap the map to pick a place") }
    val resolving = remember { mutableStateOf(false) }
    val locating = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf<List<GeocodeResult>>(emptyList()) }
    val searching = remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf(false) }
    // The map is built once per composition; the user agent is set on the shared osmdroid
    // configuration before the view exists.
    val mapView = remember {
        Configuration.getInstance().userAgentValue = BuildConfig.APPLICATION_ID
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            // Against the stand-in servers there is no tile server either: fetch no tiles.
            setUseDataConnection(System.getProperty("forecastpoint.apiBase") == null)
            setMultiTouchControls(true)
            // Zoom and centre are applied only at creation, so later changes to the centre or zoom
            // arguments do not move the map.
            controller.setZoom(suggestedZoom)
            controller.setCenter(GeoPoint(centerLatitude, centerLongitude))
        }
    }
    // Both markers start off the map; they are added to the overlays on first use, and only if
    // absent.
    val selectionMarker = remember { Marker(mapView).apply { title = "Selected" } }
    val myLocationMarker = remember { Marker(mapView).apply { title = "My location" } }
    // Wrapped in remember so the tap overlay is added a single time, not on every recomposition;
    // the returned view is discarded.
    remember { addTapReceiverOverlay(mapView, scope, selectionMarker, myLocationMarker, pending, status, resolving, onMapLongPress, context) }
    // Resumes the map on entry; the returned disposer, built from the same view, runs when the
    // screen leaves composition or the view changes.
    DisposableEffect(mapView) {
        mapView.onResume()
        MapScreenMapViewDisposer(mapView)
    }
    DisposableEffect(Unit) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (hasLocationPermission(context)) {
            val listener = MapScreenLocationListener(myLocationMarker, mapView)
            // Updates come from GPS at most every 10 s and 10 m; runCatching keeps a failing
            // request, such as a missing provider, from breaking the screen.
            runCatching { manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10_000L, 10f, listener) }
            MapScreenLocationDisposer(manager, listener)
        } else {
            // Without permission nothing is registered here.
            MapScreenEmptyDisposer()
        }
    }
    // Each change to the query restarts this effect and cancels the previous coroutine; a blank
    // query clears the results without searching.
    LaunchedEffect(query.value) {
        if (query.value.isBlank()) results.value = emptyList() else searchAfterDelay(query.value, searching, onSearch, results)
    }
    // Unlike a map tap, a chosen result is used as it is, with no reverse lookup; remember keeps
    // one lambda across recompositions.
    val onResultClick = remember {
        { result: GeocodeResult ->
            expanded.value = false
            mapView.controller.setCenter(GeoPoint(result.latitude, result.longitude))
            selectionMarker.position = GeoPoint(result.latitude, result.longitude)
            if (selectionMarker !in mapView.overlays) mapView.overlays.add(selectionMarker)
            pending.value = result
            status.value = result.name
        }
    }
    // One definition serves both placements: typing also expands the list, clear empties the query
    // and collapses it, and dismiss only collapses.
    val searchBar = @Composable {
        mapSearchBarContent(query.value, { query.value = it; expanded.value = true }, results.value, searching.value, expanded.value,
            onResultClick, { query.value = ""; expanded.value = false }, { expanded.value = false }, true)
    }
    Column(Modifier.fillMaxSize()) {
        if (!searchBelowMap) searchBar()
        // weight(1f) gives the map whatever height the search bar, status line and Use button
        // leave.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // The factory hands back the remembered view rather than making a new one.
            AndroidView(factory = { mapView }, modifier = Modifier.fillMaxSize().testTag("map"))
            FloatingActionButton(
                onClick = remember { MapScreenCenterOnMyLocation(context, locating, myLocationMarker, mapView, status) },
                modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
            ) { Icon(Icons.Filled.MyLocation, contentDescription = "My location") }
        }
        // Shown while a tap is being named or the location button is working.
        if (resolving.value || locating.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        Text(status.value, Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
        // The Use button exists only while a place is pending; selectPoint clears it at the start
        // of each lookup.
        pending.value?.let { place ->
            Button(onClick = { onUseForecastLocation(place) }, modifier = Modifier.padding(horizontal = 12.dp)) { Text("Use ${place.name}") }
        }
        if (searchBelowMap) searchBar()
    }
}

/** The query field, with a clear button, and the results under it while expanded. */
@Composable
fun MapSearchBar(
    text: String,
    onQueryChange: (String) -> Unit,
    results: List<GeocodeResult>,
    searching: Boolean,
    expanded: Boolean,
    onResultClick: (GeocodeResult) -> Unit,
    onClear: () -> Unit,
    onDismiss: () -> Unit,
    enabled: Boolean,
) {
    Column(Modifier.fillMaxWidth().padding(8.dp)) {
        OutlinedTextField(
            value = text,
            onValueChange = onQueryChange,
            enabled = enabled,
            singleLine = true,
            label = { Text("Search places") },
            trailingIcon = {
                if (text.isNotEmpty()) IconButton(onClick = onClear) { Icon(Icons.Filled.Clear, contentDescription = "Clear search") }
            },
            modifier = Modifier.fillMaxWidth().testTag("mapSearch"),
        )
        if (searching) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Results show only while expanded and non-empty, in a list capped at 240 dp tall that
        // ends with a Close item calling onDismiss.
        if (expanded && results.isNotEmpty()) {
            LazyColumn(Modifier.heightIn(max = 240.dp)) {
                items(results, contentType = MapSearchBarResultsDefaultKey) { result ->
                    Text(result.name, Modifier.fillMaxWidth().clickable(onClick = MapSearchBarResultClick(onResultClick, result)).padding(10.dp))
                }
                item { Text("Close", Modifier.clickable(onClick = onDismiss).padding(10.dp)) }
            }
        }
    }
}

/**
 * Either fine or coarse permission is enough.
 */
private fun hasLocationPermission(context: Context) =
    listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

/** Moves the selection to the point and names its place into [pending] while [resolving] shows. */
@Suppress("UNUSED_PARAMETER")
internal fun selectPoint(
    mapView: MapView,
    scope: CoroutineScope,
    selectionMarker: Marker,
    myLocationMarker: Marker,
    pending: MutableState<GeocodeResult?>,
    status: MutableState<String>,
    resolving: MutableState<Boolean>,
    onReverseGeocode: suspend (Double, Double) -> GeocodeResult?,
    latitude: Double,
    longitude: Double,
) {
    selectionMarker.position = GeoPoint(latitude, longitude)
    if (selectionMarker !in mapView.overlays) mapView.overlays.add(selectionMarker)
    mapView.invalidate()
    // Clearing pending first hides the Use button, so the place from the previous tap cannot be
    // used while this lookup runs.
    pending.value = null
    resolving.value = true
    // Coordinates are shown to four decimals with a dot separator, e.g. 29.76043, -95.36980 gives
    // "Looking up 29.7604, -95.3698…".
    status.value = "Looking up %.4f, %.4f…".format(Locale.US, latitude, longitude)
    scope.launch {
        // Any exception from the lookup becomes null, so a failure reads as "No place found here"
        // and resolving is still turned off.
        val place = runCatching { onReverseGeocode(latitude, longitude) }.getOrNull()
        resolving.value = false
        pending.value = place
        status.value = place?.name ?: "No place found here"
    }
}

/** Centres on the newest last-known fix of any provider; says why when there is none. */
internal fun centerOnMyLocation(
    context: Context,
    locating: MutableState<Boolean>,
    myLocationMarker: Marker,
    mapView: MapView,
    status: MutableState<String>,
) {
    if (!hasLocationPermission(context)) {
        status.value = "Location permission is needed to show your location"
        return
    }
    locating.value = true
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Asks every provider, skipping any that throws or has no fix, and keeps the fix with the
    // latest time.
    val fix = manager.allProviders.mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }.maxByOrNull { it.time }
    locating.value = false
    if (fix == null) {
        status.value = "No location fix yet"
        return
    }
    // Passing true also centres the map on the pin.
    updateMyLocationPin(myLocationMarker, mapView, fix.latitude, fix.longitude, true)
    status.value = "You are at %.4f, %.4f".format(Locale.US, fix.latitude, fix.longitude)
}

/**
 * Adds the marker only when missing, so repeated fixes move one pin instead of stacking copies;
 * invalidate redraws the map.
 */
internal fun updateMyLocationPin(marker: Marker, mapView: MapView, latitude: Double, longitude: Double, center: Boolean) {
    marker.position = GeoPoint(latitude, longitude)
    if (marker !in mapView.overlays) mapView.overlays.add(marker)
    if (center) mapView.controller.setCenter(marker.position)
    mapView.invalidate()
}
