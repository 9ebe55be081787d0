package com.galvebex.forecastpoint

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galvebex.forecastpoint.ui.screens.CelestialBody
import com.galvebex.forecastpoint.ui.screens.CelestialImageryScreen
import com.galvebex.forecastpoint.ui.screens.ForecastScreen
import com.galvebex.forecastpoint.ui.screens.RadarScreen
import kotlinx.coroutines.launch

/**
 * Reactive inputs are held as State objects and read through .value inside the composables, so a
 * change recomposes only the readers. Plain parameters such as screenTitle, showDayIcon,
 * spaceAlert and the celestial coordinates stay fixed for the life of one instance.
 */
private class OnCreateScaffoldContent(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val drawerState: androidx.compose.material3.DrawerState,
    private val screen: androidx.compose.runtime.MutableState<com.galvebex.forecastpoint.AppScreen>,
    private val titleBarAtBottom: androidx.compose.runtime.State<Boolean>,
    private val screenTitle: String,
    private val snapshot: androidx.compose.runtime.State<com.galvebex.forecastpoint.data.WeatherSnapshot>,
    private val activity: com.galvebex.forecastpoint.MainActivity,
    private val showTitleSearch: androidx.compose.runtime.State<Boolean>,
    private val showTitleSunMoon: androidx.compose.runtime.State<Boolean>,
    private val sunMoonMenuOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val showDayIcon: Boolean,
    private val spaceAlert: com.galvebex.forecastpoint.data.SpaceWeatherService.SpaceWeatherAlert,
    private val sunMoonBody: androidx.compose.runtime.MutableState<com.galvebex.forecastpoint.ui.screens.CelestialBody>,
    private val earthquakesLoading: androidx.compose.runtime.State<Boolean>,
    private val severeWeatherLoading: androidx.compose.runtime.State<Boolean>,
    private val earthquakes: androidx.compose.runtime.State<com.galvebex.forecastpoint.data.EarthquakeService.Snapshot?>,
    private val severeWeather: androidx.compose.runtime.State<com.galvebex.forecastpoint.data.SevereWeatherService.Snapshot?>,
    private val celestialLat: Double,
    private val celestialLon: Double,
    private val loading: androidx.compose.runtime.State<Boolean>,
    private val error: androidx.compose.runtime.State<String?>,
    private val favorites: androidx.compose.runtime.State<List<com.galvebex.forecastpoint.data.SavedLocation>>,
    private val activeId: androidx.compose.runtime.State<String>,
    private val expandCurrentConditions: androidx.compose.runtime.State<Boolean>,
    private val expandAdvisories: androidx.compose.runtime.State<Boolean>,
    private val metricUnits: androidx.compose.runtime.State<Boolean>,
    private val spaceWeather: androidx.compose.runtime.State<com.galvebex.forecastpoint.data.SpaceWeatherService.Snapshot?>,
    private val hourlyTabConfig: androidx.compose.runtime.State<List<com.galvebex.forecastpoint.data.HourlyTabConfigItem>>,
    private val searchResults: androidx.compose.runtime.State<List<com.galvebex.forecastpoint.data.GeocodeResult>>,
    private val searching: androidx.compose.runtime.State<Boolean>,
    private val mapSearchAtBottom: androidx.compose.runtime.State<Boolean>,
    private val autoUpdate: androidx.compose.runtime.State<Boolean>,
    private val interval: androidx.compose.runtime.State<Int>,
    private val widgetShowHighLow: androidx.compose.runtime.State<Boolean>,
    private val drawerNavConfig: androidx.compose.runtime.State<List<com.galvebex.forecastpoint.data.DrawerNavConfigItem>>,
    private val mapFocusRadiusMiles: androidx.compose.runtime.State<Int>,
    private val hazardHistoryDays: androidx.compose.runtime.State<Int>,
    private val spaceWeatherWatchThreshold: androidx.compose.runtime.State<Int>,
    private val spaceWeatherActiveThreshold: androidx.compose.runtime.State<Int>,
    private val spaceWeatherForecastHorizonHours: androidx.compose.runtime.State<Int>,
) {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
            // On the Forecast screen the nav button opens the drawer;
            // anywhere else it returns to the Forecast screen.
            val onNavClick: () -> Unit = remember(scope, drawerState) {
                {
                    // The screen is read when the click happens, not when the lambda is
                    // remembered. Keying remember on scope and drawerState alone therefore never
                    // leaves a stale screen check.
                    if (screen.value == AppScreen.Forecast) {
                        scope.launch { drawerState.open() }
                    } else {
                        // Hourly also counts as "anywhere else", so its nav button goes back to
                        // Forecast instead of opening the drawer.
                        screen.value = AppScreen.Forecast
                    }
                }
            }
        // Hourly shares the Forecast title actions. Radar and any other screen get no actions, and
        // SunMoon gets only the body tabs.
        val isForecastTab = screen.value == AppScreen.Forecast ||
                screen.value == AppScreen.Hourly
        val isSunMoon = screen.value == AppScreen.SunMoon
            Scaffold(
                topBar = {
                    if (!titleBarAtBottom.value) {
                        // The top and bottom bars test the same flag with opposite conditions, so
                        // exactly one of them is ever shown.
                        TopAppBar(
                            title = {
                                Text(
                                    text = screenTitle,
                            )
                        },
                        navigationIcon = {
                            IconButton(onClick = onNavClick ) {
                                Icon(
                                    imageVector = Icons.Filled.Menu,
                                    contentDescription = "Menu",
                                    tint = Color.White,
                                    )
                                }
                            },
                            actions = { TitleBarActions(isForecastTab, isSunMoon, tintWhite = titleBarAtBottom.value) },
                            colors = TopAppBarDefaults.topAppBarColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                titleContentColor = Color.White,
                            ),
                        )
                    }
                },
                bottomBar = {
                    if (titleBarAtBottom.value) {
                        // WindowInsets(0) stops the bottom bar from adding its own system-bar
                        // inset padding.
                        BottomAppBar(
                            containerColor = MaterialTheme.colorScheme.primary,
                            windowInsets = WindowInsets(0),
                            actions = {
                                IconButton(onClick = onNavClick) {
                                    Icon(
                                        imageVector = Icons.Filled.Menu,
                                        contentDescription = "Menu",
                                        tint = Color.White,
                                    )
                                }
                                Box(Modifier.weight(1f)) {
                                    // This bar only composes when titleBarAtBottom is true, so
                                    // tintWhite is always true here. The weighted Box takes the
                                    // free width between the menu button and the title, which
                                    // keeps the title at the trailing edge.
                                    TitleBarActions(
                                        isForecastTab, isSunMoon, tintWhite = titleBarAtBottom.value)
                                }
                                Text(
                                    text = screenTitle,
                                    color = Color.White,
                                    style = MaterialTheme.typography.titleLarge,
                                    modifier = Modifier.padding(horizontal = 8.dp),
                                )
                            },
                        )
                    }
                },
            ) { padding ->
                Box(modifier = Modifier.padding(padding).fillMaxSize()) {
                    // Forecast, Hourly and any screen without its own branch render
                    // ForecastScreen. It receives currentScreen to tell them apart.
                    when (screen.value) {
                    // Radar starts centered on the same coordinates the celestial screen uses as
                    // the user position.
                    AppScreen.Radar -> RadarScreen(
                        initialLatitude = celestialLat,
                        initialLongitude = celestialLon,
                    )
                    AppScreen.SunMoon -> CelestialImageryScreen(
                        body = sunMoonBody.value,
                        onBodyChange = { sunMoonBody.value = it },
                        earthquakeSnapshot = earthquakes.value,
                        earthquakesLoading = earthquakesLoading.value,
                        severeWeatherSnapshot = severeWeather.value,
                        severeWeatherLoading = severeWeatherLoading.value,
                        userLatitude = celestialLat,
                        userLongitude = celestialLon,
                    )
                    else -> ForecastScreen(
                        weatherState = loading.value || error.value != null || snapshot.value != null,
                        snapshot = snapshot.value,
                        err = error.value,
                        savedLocations = favorites.value,
                        activeLocationId = activeId.value,
                        onSelectLocation = activity.viewModel::selectLocation,
                        onRemoveSavedLocation = activity.viewModel::removeLocation,
                        listMode = expandCurrentConditions.value || expandAdvisories.value,
                        hideCurrentConditions = expandCurrentConditions.value,
                        hideAdvisories = expandAdvisories.value,
                        listBgColors = if (metricUnits.value)
                            MeasurementStandard.metricListBackgroundColors
                        else
                            MeasurementStandard.imperialListBackgroundColors,
                        listNotifBgColors = MeasurementStandard.notifListBackgroundColors,
                        listHeaderBgColors = MeasurementStandard.headerListBackgroundColors,
                        spaceWeatherSnapshot = spaceWeather.value,
                        hourlyTabConfig = hourlyTabConfig.value,
                        onLocateMe = activity.viewModel::locateMe,
                        onScreenChange = { screen.value = it },
                        currentScreen = screen.value,
                        onPinLocationTap = activity.viewModel::pinLocation,
                        onCitySearch = activity.viewModel::search,
                        searchResults = searchResults.value,
                        isSearching = searching.value,
                        onCitySearchResultSelect = { result ->
                            activity.viewModel.selectLocation(result)
                            val savedName = result.name
                            scope.launch {
                                // The lookup reads favorites when the coroutine runs, and
                                // clearSearchResults below is called without waiting for it. When
                                // several saved locations share the name, only the first match is
                                // updated.
                                val matchId = favorites.value
                                    .firstOrNull { it.name == savedName }
                                    ?.id
                                // A result whose name matches no saved location triggers no
                                // update. The selectLocation call above still applies.
                                if (matchId != null) {
                                    activity.viewModel.updateLocation(matchId, savedName)
                                }
                            }
                            activity.viewModel.clearSearchResults()
                        },
                        onCitySearchCancel = activity.viewModel::clearSearchResults,
                        searchAtBottom = mapSearchAtBottom.value,
                        onToggleSearchPosition = activity.viewModel::toggleMapSearchPosition,
                        autoUpdateEnabled = autoUpdate.value,
                        updateIntervalMin = interval.value,
                        snapshotAtPinLatitude = snapshot.value?.latitude,
                        snapshotAtPinLongitude = snapshot.value?.longitude,
                        widgetShowHighLow = widgetShowHighLow.value,
                        onToggleWidgetShowHighLow = activity.viewModel::toggleWidgetShowHighLow,
                        drawerNavConfig = drawerNavConfig.value,
                        onReorderDrawerNavItem = activity.viewModel::reorderDrawerNavItem,
                        onToggleHighRes = activity.viewModel::toggleHighRes,
                        onUpdateHighResZoom = activity.viewModel::updateHighResZoom,
                        mapAvailableLocations = favorites.value.map { sl ->
                            com.galvebex.forecastpoint.ui.screens.SavedPin(
                                latitude = sl.lat,
                                longitude = sl.lon,
                                label = sl.name,
                            )
                        },
                        mapFocusRadiusMiles = mapFocusRadiusMiles.value,
                        onMapFocusRadiusChange = activity.viewModel::updateMapFocusRadius,
                        hazardHistoryDays = hazardHistoryDays.value,
                        onHazardHistoryDaysChange = activity.viewModel::updateHazardHistoryDays,
                        spaceWeatherWatchThreshold = spaceWeatherWatchThreshold.value,
                        spaceWeatherActiveThreshold = spaceWeatherActiveThreshold.value,
                        spaceWeatherForecastHorizonHours = spaceWeatherForecastHorizonHours.value,
                        showSearchBar = false,
                        modifier = Modifier,
                    )
                }
            }
        }
    }

    // Forecast and Hourly show search, the sun/moon picker, radar and refresh. SunMoon shows only
    // the body tabs, and every other screen shows no actions.
    @Composable
    private fun TitleBarActions(isForecastTab: Boolean, isSunMoon: Boolean, tintWhite: Boolean) {
        if (isForecastTab) {
            if (showTitleSearch.value) {
                // openAddCity gets the screen and drawer state when clicked, so keying on scope
                // and drawerState covers everything the lambda captures besides the class fields.
                val onAddCity: () -> Unit = remember(scope, drawerState) {
                    { openAddCity(scope, screen, drawerState) }
                }
                IconButton(onClick = onAddCity) {
                    Icon(
                        imageVector = Icons.Filled.Search,
                        contentDescription = "Add City",
                        tint = if (tintWhite) Color.White else Color.Unspecified,
                    )
                }
            }
            if (showTitleSunMoon.value) {
                Box {
                    // Keyless remember keeps the first lambda across recompositions. This holds
                    // because it only writes to the class's own sunMoonMenuOpen state.
                    IconButton(onClick = remember { { sunMoonMenuOpen.value = true } }) {
                        SunMoonTitleIcon(showDayIcon, spaceAlert)
                    }
                    SunMoonPickerMenu(
                        sunMoonMenuOpen.value,
                        remember { { sunMoonMenuOpen.value = false } },
                        remember {
                            { body: CelestialBody ->
                                sunMoonBody.value = body
                                // The menu closes before the screen switches, so the picker is not
                                // left open once this action set is replaced by the SunMoon tabs.
                                sunMoonMenuOpen.value = false
                                screen.value = AppScreen.SunMoon
                            }
                        },
                    )
                }
            }
            // The key is the State holder rather than its value, so the remembered lambda survives
            // snapshot updates. openRadar reads the current snapshot through the holder when
            // clicked.
            val onRadar: () -> Unit = remember(snapshot, activity) {
                { openRadar(activity, snapshot) }
            }
            IconButton(onClick = onRadar) {
                // Unlike Search and Refresh, this icon never sets a tint, so it always takes the
                // bar's content color.
                Icon(
                    imageVector = Icons.Filled.LocationOn,
                    contentDescription = "Radar",
                )
            }
            // Keyed only on activity because the refresh goes through activity.viewModel and
            // captures nothing else.
            val onRefresh: () -> Unit = remember(activity) {
                { activity.viewModel.manualRefresh() }
            }
            IconButton(onClick = onRefresh) {
                Icon(
                    imageVector = Icons.Filled.Refresh,
                    contentDescription = "Refresh",
                    tint = if (tintWhite) Color.White else Color.Unspecified,
                )
            }
        } else if (isSunMoon) {
            // Changing the body here only updates sunMoonBody. The screen stays on SunMoon, and no
            // menu is involved.
            CelestialBodyTitleTabs(
                sunMoonBody.value,
                remember { { body: CelestialBody -> sunMoonBody.value = body } },
            )
        }
    }
}
