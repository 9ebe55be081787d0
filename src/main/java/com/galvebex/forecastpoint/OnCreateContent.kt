package com.galvebex.forecastpoint

import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galvebex.forecastpoint.data.DrawerNavConfigItem
import com.galvebex.forecastpoint.data.SavedLocation
import com.galvebex.forecastpoint.data.SpaceWeatherService
import com.galvebex.forecastpoint.ui.screens.CelestialBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The whole app: a navigation drawer (the screens in drawerNavConfig's order, the favorites and
 * "my location") around a Scaffold whose title bar sits at the top or the bottom as the setting says,
 * with MainContent as its body.
 */
@Composable
fun OnCreateContent(activity: MainActivity) {
    val vm = activity.viewModel
    val snapshot = vm.snapshot.collectAsState()
    val favorites = vm.favorites.collectAsState()
    val activeId = vm.activeId.collectAsState()
    val titleBarAtBottom = vm.titleBarAtBottom.collectAsState()
    val showTitleSearch = vm.showTitleSearch.collectAsState()
    val showTitleSunMoon = vm.showTitleSunMoon.collectAsState()
    val drawerNavConfig = vm.drawerNavConfig.collectAsState()
    val spaceWeather = vm.spaceWeather.collectAsState()
    val swWatch = vm.spaceWeatherWatchThreshold.collectAsState()
    val swActive = vm.spaceWeatherActiveThreshold.collectAsState()
    val swHorizon = vm.spaceWeatherForecastHorizonHours.collectAsState()
    val hazardCity by vm.hazardCity.collectAsState()
    val sunTimes by vm.sunTimes.collectAsState()
    val screen = remember { mutableStateOf(AppScreen.Forecast) }
    val sunMoonBody = remember { mutableStateOf(CelestialBody.Sun) }
    val sunMoonMenuOpen = remember { mutableStateOf(false) }
    val cityRenameTarget = remember { mutableStateOf<SavedLocation?>(null) }
    val cityRenameText = remember { mutableStateOf("") }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) { EnsureSpaceWeatherLambda(activity)(this) }
    val snap = snapshot.value
    LaunchedEffect(snap?.latitude, snap?.longitude) {
        if (snap != null) vm.loadDailySunProduct(snap.latitude, snap.longitude)
    }
    val now = System.currentTimeMillis()
    val showDayIcon = sunTimes.let { it?.sunrise == null || it.sunset == null || now in it.sunrise!!..it.sunset!! }
    val spaceAlert = spaceWeather.value?.let { SpaceWeatherService.alert(it, swWatch.value, swActive.value, swHorizon.value, now) }
    val celestialLat = hazardCity?.latitude ?: snap?.latitude ?: 39.8283
    val celestialLon = hazardCity?.longitude ?: snap?.longitude ?: -98.5795
    val screenTitle = when (screen.value) {
        AppScreen.Forecast -> snap?.locationName ?: stringResource(R.string.app_name)
        AppScreen.Hourly -> "Hourly"
        AppScreen.Search -> "Add City"
        AppScreen.Map -> "Map"
        AppScreen.Settings -> "Settings"
        AppScreen.About -> "About"
        AppScreen.SunMoon -> sunMoonBody.value.label
    }
    val onNavClick = remember { OnCreateLambda0(drawerState, scope, screen, sunMoonMenuOpen, cityRenameTarget) }
    val showMainActions = screen.value == AppScreen.Forecast || screen.value == AppScreen.Hourly
    val showSunMoonTabs = screen.value == AppScreen.SunMoon

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(Modifier.verticalScroll(rememberScrollState())) {
                Text(stringResource(R.string.app_name), Modifier.padding(16.dp))
                DrawerNavEntries(drawerNavConfig.value, screen, drawerState, scope, activity)
                HorizontalDivider()
                NavigationDrawerItem(
                    label = { Text("My location") },
                    icon = { Icon(Icons.Filled.MyLocation, contentDescription = null) },
                    selected = false,
                    onClick = {
                        scope.launch {
                            closeDrawer(drawerState)
                            val fix = activity.requestLastLocation()
                            if (fix == null) {
                                Toast.makeText(activity, "No location fix or permission", Toast.LENGTH_SHORT).show()
                            } else {
                                vm.selectGeocode(vm.reverseGeocode(fix.latitude, fix.longitude))
                                screen.value = AppScreen.Forecast
                            }
                        }
                    },
                )
                favorites.value.forEach { location ->
                    NavigationDrawerItem(
                        label = { Text(location.name) },
                        selected = location.id == activeId.value,
                        onClick = {
                            vm.selectFavorite(location)
                            scope.launch { closeDrawer(drawerState) }
                            screen.value = AppScreen.Forecast
                        },
                        badge = {
                            Row {
                                IconButton(onClick = {
                                    cityRenameText.value = location.name
                                    cityRenameTarget.value = location
                                }) { Icon(Icons.Filled.Edit, contentDescription = "Rename ${location.name}") }
                                IconButton(onClick = { vm.removeFavorite(location.id) }) {
                                    Icon(Icons.Filled.Delete, contentDescription = "Remove ${location.name}")
                                }
                            }
                        },
                    )
                }
            }
        },
    ) {
        Scaffold(
            topBar = {
                TopBarContent(titleBarAtBottom, screenTitle, onNavClick, screen, showMainActions, scope, drawerState, snapshot,
                    activity, showSunMoonTabs, showTitleSearch, showTitleSunMoon, sunMoonMenuOpen, showDayIcon, spaceAlert, sunMoonBody)
            },
            bottomBar = {
                BottomBarContent(titleBarAtBottom, onNavClick, screenTitle, screen, showMainActions, scope, drawerState, snapshot,
                    activity, showSunMoonTabs, showTitleSearch, showTitleSunMoon, sunMoonMenuOpen, showDayIcon, spaceAlert, sunMoonBody)
            },
        ) { padding ->
            MainContent(
                snapshot, vm.loading.collectAsState(), vm.error.collectAsState(), favorites, activeId,
                vm.expandCurrentConditions.collectAsState(), vm.expandAdvisories.collectAsState(), vm.metricUnits.collectAsState(),
                vm.searchResults.collectAsState(), vm.searching.collectAsState(), screen, sunMoonBody, celestialLat, celestialLon,
                vm.earthquakes.collectAsState(), vm.earthquakesLoading.collectAsState(), vm.severeWeather.collectAsState(),
                vm.severeWeatherLoading.collectAsState(), vm.mapFocusRadiusMiles.collectAsState(), vm.hazardHistoryDays.collectAsState(),
                spaceWeather, swWatch, swActive, swHorizon, vm.autoUpdate.collectAsState(), vm.intervalMinutes.collectAsState(),
                titleBarAtBottom, vm.widgetShowHighLow.collectAsState(), vm.hourlyTabConfig.collectAsState(), drawerNavConfig,
                showTitleSearch, showTitleSunMoon, vm.mapSearchAtBottom.collectAsState(), activity, scope, drawerState,
            )(padding)
        }
    }

    val target = cityRenameTarget.value
    if (target != null) {
        AlertDialog(
            onDismissRequest = { cityRenameTarget.value = null },
            title = { Text("Rename ${target.name}") },
            text = { CityRenameField(cityRenameText) },
            confirmButton = { RenameConfirmButton(activity, target, cityRenameText, cityRenameTarget) },
            dismissButton = { CancelRenameButton(cityRenameTarget) },
        )
    }
}

/**
 * The enabled screens in the configured order. A long-press drag moves an entry and saves the new
 * order (the disabled entries keep their places after the enabled ones); a tap closes the drawer
 * and opens the screen.
 */
@Composable
private fun DrawerNavEntries(
    config: List<DrawerNavConfigItem>,
    screen: MutableState<AppScreen>,
    drawerState: DrawerState,
    scope: CoroutineScope,
    activity: MainActivity,
) {
    val enabled = config.filter { it.enabled }.map { it.id }
    val order = remember(enabled) { mutableStateOf(enabled) }
    val draggingIndex = remember { mutableIntStateOf(-1) }
    val dragOffsetY = remember { mutableFloatStateOf(0f) }
    val dragStartOrder = remember { mutableStateOf(enabled) }
    val rowHeightPx = with(LocalDensity.current) { 56.dp.toPx() }
    val onNavOrderChange = { ids: List<String> ->
        activity.viewModel.setDrawerNavConfig(ids.map { DrawerNavConfigItem(it) } + config.filterNot { it.enabled })
    }
    order.value.forEach { id ->
        val target = AppScreen.valueOf(id)
        NavigationDrawerItem(
            label = { Text(if (target == AppScreen.SunMoon) "Sun & Moon" else id) },
            selected = screen.value == target,
            onClick = {
                scope.launch {
                    closeDrawer(drawerState)
                    screen.value = target
                }
            },
            modifier = Modifier.testTag("nav:$id").pointerInput(id) {
                detectAppDrawerDrag(id, order, draggingIndex, dragOffsetY, dragStartOrder, onNavOrderChange, rowHeightPx)
            },
        )
    }
}

/**
 * The nav button: on Forecast it opens the drawer; anywhere else it returns to Forecast. Either
 * way the sun/moon picker and a rename in progress close.
 */
internal fun onNavButtonClick(
    drawerState: DrawerState,
    scope: CoroutineScope,
    screen: MutableState<AppScreen>,
    sunMoonMenuOpen: MutableState<Boolean>,
    cityRenameTarget: MutableState<SavedLocation?>,
) {
    sunMoonMenuOpen.value = false
    cityRenameTarget.value = null
    // The screen is read at the click, so a remembered caller never acts on a stale screen.
    if (screen.value == AppScreen.Forecast) {
        scope.launch(block = OpenDrawerLambda(drawerState))
    } else {
        screen.value = AppScreen.Forecast
    }
}
