/*
 * Renders the main content area under the app scaffold. A single `when` on the shared `screen`
 * state picks which screen to show. Each screen gets current values read from the `State` holders
 * passed in, plus callbacks that forward user actions to `activity.viewModel`. Navigation works by
 * writing to that same `screen` state, sometimes after opening or closing the drawer in a
 * coroutine. On the SunMoon screen a hazard loading banner is also shown, above or below the
 * screen depending on the title bar setting.
 */
package com.galvebex.forecastpoint

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.galvebex.forecastpoint.data.DayForecast
import com.galvebex.forecastpoint.data.DrawerNavConfigItem
import com.galvebex.forecastpoint.data.EarthquakeService
import com.galvebex.forecastpoint.data.GeocodeResult
import com.galvebex.forecastpoint.data.HourlyTabConfigItem
import com.galvebex.forecastpoint.data.SavedLocation
import com.galvebex.forecastpoint.data.SevereWeatherService
import com.galvebex.forecastpoint.data.SpaceWeatherService
import com.galvebex.forecastpoint.data.WeatherSnapshot
import com.galvebex.forecastpoint.ui.screens.AboutScreen
import com.galvebex.forecastpoint.ui.screens.CelestialBody
import com.galvebex.forecastpoint.ui.screens.ForecastScreen
import com.galvebex.forecastpoint.ui.screens.HazardLoadingBanner
import com.galvebex.forecastpoint.ui.screens.HourlyScreen
import com.galvebex.forecastpoint.ui.screens.MapScreen
import com.galvebex.forecastpoint.ui.screens.SearchScreen
import com.galvebex.forecastpoint.ui.screens.SettingsScreen
import com.galvebex.forecastpoint.ui.screens.SunMoonScreen
import com.galvebex.forecastpoint.ui.theme.primaryBlue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The constructor takes `State` holders rather than plain values, so each `.value` read inside
 * `invoke` happens during composition and subscribes this content to later changes. `screen` and
 * `sunMoonBody` are `MutableState` because the navigation callbacks write to `screen`.
 * `celestialLat` and `celestialLon` are plain doubles fixed when the instance is built, so the
 * celestial and hazard lookups only follow new coordinates if a new `MainContent` is created.
 * `activity`, `scope` and `drawerState` are used only inside callbacks.
 */
internal class MainContent(
    private val snapshot: State<WeatherSnapshot?>,
    private val loading: State<Boolean>,
    private val error: State<String?>,
    private val favorites: State<List<SavedLocation>>,
    private val activeId: State<String?>,
    private val expandCurrentConditions: State<Boolean>,
    private val expandAdvisories: State<Boolean>,
    private val metricUnits: State<Boolean>,
    private val searchResults: State<List<GeocodeResult>>,
    private val searching: State<Boolean>,
    private val screen: MutableState<AppScreen>,
    private val sunMoonBody: MutableState<CelestialBody>,
    private val celestialLat: Double,
    private val celestialLon: Double,
    private val earthquakes: State<EarthquakeService.Snapshot?>,
    private val earthquakesLoading: State<Boolean>,
    private val severeWeather: State<SevereWeatherService.Snapshot?>,
    private val severeWeatherLoading: State<Boolean>,
    private val mapFocusRadiusMiles: State<Int>,
    private val hazardHistoryDays: State<Int>,
    private val spaceWeather: State<SpaceWeatherService.Snapshot?>,
    private val spaceWeatherWatchThreshold: State<Int>,
    private val spaceWeatherActiveThreshold: State<Int>,
    private val spaceWeatherForecastHorizonHours: State<Int>,
    private val autoUpdate: State<Boolean>,
    private val interval: State<Int>,
    private val titleBarAtBottom: State<Boolean>,
    private val widgetShowHighLow: State<Boolean>,
    private val hourlyTabConfig: State<List<HourlyTabConfigItem>>,
    private val drawerNavConfig: State<List<DrawerNavConfigItem>>,
    private val showTitleSearch: State<Boolean>,
    private val showTitleSunMoon: State<Boolean>,
    private val mapSearchAtBottom: State<Boolean>,
    private val activity: MainActivity,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    // Declared as an `operator` so a caller can write `content(padding)`. The scaffold's inner
    // padding is applied once to the outer column, so every screen below is already inset.
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The banner shows only on the SunMoon screen, and only when the loading flag matches the
        // selected body. With Storms selected and `earthquakesLoading` true but
        // `severeWeatherLoading` false, the banner stays hidden. With Earthquakes selected and
        // `earthquakesLoading` true, it shows.
        val bannerVisible =
            screen.value == AppScreen.SunMoon &&
                (
                    (sunMoonBody.value == CelestialBody.Earthquakes && earthquakesLoading.value) ||
                        (sunMoonBody.value == CelestialBody.Storms && severeWeatherLoading.value)
                )
        // A null snapshot means nothing has loaded yet, which gives the "Loading" text. A non-null
        // snapshot means an earlier result exists and is being replaced, which gives the
        // "Updating" text with a second line about longer history. Bodies other than Earthquakes
        // and Storms get an empty string, which is never displayed because `bannerVisible` is
        // false for them.
        val bannerMessage =
            when (sunMoonBody.value) {
                CelestialBody.Earthquakes ->
                    if (earthquakes.value == null) {
                        "Loading earthquakes…"
                    } else {
                        "Updating earthquakes\n(Longer history can take a bit)…"
                    }
                CelestialBody.Storms ->
                    if (severeWeather.value == null) {
                        "Loading severe weather…"
                    } else {
                        "Updating severe weather\n(Longer history can take a bit)…"
                    }
                else -> ""
            }
        // The icon tint is chosen per body, so earthquake and storm loading look different. The
        // `primaryBlue` fallback only covers bodies for which the banner is never shown.
        val bannerColor =
            when (sunMoonBody.value) {
                CelestialBody.Earthquakes -> Color(0xFFFF8A65)
                CelestialBody.Storms -> Color(0xFFFF7043)
                else -> primaryBlue
            }
        // The column stacks an optional top banner, the weighted screen box and an optional bottom
        // banner, in that order.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The banner is drawn at the top when the title bar is not at the bottom. The mirror
            // check near the end of the column covers the other case, so at most one banner
            // appears and it sits away from the title bar.
            if (bannerVisible && !titleBarAtBottom.value) {
                HazardLoadingBanner(
                    message = bannerMessage,
                    iconTint = bannerColor,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // `weight(1f)` gives the box all the height left after any banner is measured. The
            // banner therefore stays on screen, and the active screen shrinks instead of pushing
            // it out.
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Each branch reads only the states its own screen needs. It then builds that
                // screen's callbacks and hands both to the screen composable.
                when (screen.value) {
                    AppScreen.Forecast -> {
                        val snap = snapshot.value
                        val isLoading = loading.value
                        val errMsg = error.value
                        val list = favorites.value
                        val active = activeId.value
                        // The active location counts as a favourite when any saved location's id
                        // equals `activeId`. An empty favourites list always gives false.
                        val isFav = list.any { it.id == active }
                        val expandedCurrent = expandCurrentConditions.value
                        val expandedAdvisories = expandAdvisories.value
                        val useMetricForecast = metricUnits.value
                        // Keyed on `activity`, so the same lambda instance is reused across
                        // recompositions until the activity reference changes. The same keying is
                        // used for most callbacks below.
                        val onFav =
                            remember(activity) {
                                { activity.viewModel.toggleActiveFavorite() }
                            }
                        // Remembered with no keys, so the lambda keeps whatever `screen` holder
                        // was captured at first composition for as long as this branch stays
                        // composed.
                        val onLongForecast =
                            remember {
                                {
                                    screen.value = AppScreen.Hourly
                                    Unit
                                }
                            }
                        // The clicked day is ignored. Any day click opens the hourly screen, just
                        // as the long-forecast action does.
                        val onDayClick =
                            remember {
                                {
                                    _: DayForecast,
                                    ->
                                    screen.value = AppScreen.Hourly
                                    Unit
                                }
                            }
                        // `DrawerState.open()` is a suspend function, so it has to run in `scope`.
                        // The lambda itself returns right away. Keying on `scope` and
                        // `drawerState` rebuilds the lambda if either is replaced.
                        val onAddOrManage =
                            remember(scope, drawerState) {
                                {
                                    scope.launch {
                                        drawerState.open()
                                    }
                                    Unit
                                }
                            }
                        // Closing the drawer and switching to the map run in one coroutine, so the
                        // screen changes only after `close()` returns. If that suspend call ends
                        // with an exception, such as the coroutine being cancelled, the assignment
                        // to `screen` after it does not run.
                        val onMapForeground =
                            remember(scope, drawerState) {
                                {
                                    scope.launch {
                                        drawerState.close()
                                        screen.value = AppScreen.Map
                                    }
                                    Unit
                                }
                            }
                        // Refreshes in place. Unlike the Settings refresh further down, this one
                        // leaves `screen` unchanged.
                        val onRefresh =
                            remember(activity) {
                                { activity.viewModel.manualRefresh() }
                            }
                        ForecastScreen(
                            state = snap,
                            loading = isLoading,
                            error = errMsg,
                            isFavorite = isFav,
                            expandedCurrent = expandedCurrent,
                            expandedAdvisories = expandedAdvisories,
                            useMetricForecast = useMetricForecast,
                            onToggleFavorite = onFav,
                            onLongForecast = onLongForecast,
                            onDayClick = onDayClick,
                            onAddOrManageLocations = onAddOrManage,
                            onOpenMapForeground = onMapForeground,
                            onRefreshClicked = onRefresh,
                        )
                    }
                    AppScreen.Hourly -> {
                        // Keyed on `Unit`, so the preload runs once each time the Hourly branch
                        // enters composition and is cancelled when it leaves. It does not run
                        // again if the active snapshot changes while this screen stays open.
                        LaunchedEffect(Unit) {
                            activity.viewModel.preloadHourlyDeferredDataForActiveSnapshot()
                        }
                        val snap = snapshot.value
                        // A null snapshot gives an empty row list, so `HourlyScreen` always
                        // receives a non-null list.
                        val hourlyRows = snap?.hourly ?: emptyList()
                        // Reading `snapshot.value` again within the same composition gives the
                        // same object as `snap`, so tide info and time zone come from the same
                        // snapshot as the rows.
                        val tideInfo = snapshot.value?.tideInfo
                        val spaceSnapshot = spaceWeather.value
                        val hourlyTabs = hourlyTabConfig.value
                        val activeTimeZoneId = snapshot.value?.timeZoneId
                        val useMetricHourly = metricUnits.value
                        // The `== true` comparison turns a null snapshot or null `units` into
                        // false rather than null.
                        val locationIsMetric = snap?.units?.isMetric == true
                        HourlyScreen(
                            hourly = hourlyRows,
                            tideInfo = tideInfo,
                            spaceWeatherSnapshot = spaceSnapshot,
                            tabConfig = hourlyTabs,
                            activeLocationTimeZoneId = activeTimeZoneId,
                            useMetricTemperature = useMetricHourly,
                            locationUsesMetricForTemperatureTitle = locationIsMetric,
                        )
                    }
                    AppScreen.Search -> {
                        val results = searchResults.value
                        val isSearching = searching.value
                        val searchBelowMap = mapSearchAtBottom.value
                        // Every query change is forwarded unchanged to `search`. Results come back
                        // through `searchResults` and `searching`, not through a return value.
                        val onQuery =
                            remember(activity) {
                                { q: String -> activity.viewModel.search(q) }
                            }
                        // Selection reaches the view model before the screen switches to Forecast.
                        // The forecast screen then composes after `selectGeocode` has been called
                        // with the chosen result.
                        val onPick =
                            remember(activity) {
                                { r: GeocodeResult ->
                                    activity.viewModel.selectGeocode(r)
                                    screen.value = AppScreen.Forecast
                                }
                            }
                        SearchScreen(
                            results = results,
                            searching = isSearching,
                            onQueryChanged = onQuery,
                            onSelect = onPick,
                            searchBelowMap = searchBelowMap,
                        )
                    }
                    AppScreen.Map -> {
                        // Without a snapshot, the map centres on a fixed fallback coordinate pair
                        // and uses zoom 4.0. With one, it centres on the snapshot's location at
                        // zoom 8.0. For example, a loaded snapshot always gives zoom 8.0, whatever
                        // its coordinates.
                        val lat = snapshot.value?.latitude ?: 39.8283
                        val lon = snapshot.value?.longitude ?: -98.5795
                        val zoom = if (snapshot.value != null) 8.0 else 4.0
                        val searchBelowMap = mapSearchAtBottom.value
                        // The explicit suspend function type passed to `remember` makes the lambda
                        // literal a suspend lambda, so it can call `searchPlaces` directly.
                        // `MapScreen` receives the results as a return value, not through a
                        // `State`.
                        val onMapSearch =
                            remember<suspend (String) -> List<GeocodeResult>>(activity) {
                                { query -> activity.viewModel.searchPlaces(query) }
                            }
                        // Also a suspend lambda. It passes the pressed latitude and longitude in
                        // that order and returns whatever `reverseGeocode` yields, which may be
                        // null.
                        val onMapLongPress =
                            remember<suspend (Double, Double) -> GeocodeResult?>(activity) {
                                { la, lo -> activity.viewModel.reverseGeocode(la, lo) }
                            }
                        // The map's chosen location is confirmed in the view model first, and then
                        // the screen returns to Forecast, the same order the search selection
                        // uses.
                        val onUseMap =
                            remember(activity) {
                                { r: GeocodeResult ->
                                    activity.viewModel.confirmMapLocation(r)
                                    screen.value = AppScreen.Forecast
                                }
                            }
                        MapScreen(
                            centerLatitude = lat,
                            centerLongitude = lon,
                            suggestedZoom = zoom,
                            searchBelowMap = searchBelowMap,
                            onSearch = onMapSearch,
                            onMapLongPress = onMapLongPress,
                            onUseForecastLocation = onUseMap,
                        )
                    }
                    // Every setting is read from its `State` and paired with a setter that only
                    // forwards to the view model. A change made on `SettingsScreen` shows up in
                    // these values only once the matching `State` passed to this class changes.
                    AppScreen.Settings -> {
                        val autoUpdateVal = autoUpdate.value
                        val intervalVal = interval.value
                        val titleBarAtBottomVal = titleBarAtBottom.value
                        val widgetShowHighLowVal = widgetShowHighLow.value
                        val mapSearchAtBottomVal = mapSearchAtBottom.value
                        val expandCurrentVal = expandCurrentConditions.value
                        val expandAdvisoriesVal = expandAdvisories.value
                        val showTitleSearchVal = showTitleSearch.value
                        val showTitleSunMoonVal = showTitleSunMoon.value
                        val hourlyTabConfigVal = hourlyTabConfig.value
                        val drawerNavConfigVal = drawerNavConfig.value
                        val focusMilesVal = mapFocusRadiusMiles.value
                        val historyDaysVal = hazardHistoryDays.value
                        val metricUnitsVal = metricUnits.value
                        val swWatch = spaceWeatherWatchThreshold.value
                        val swActive = spaceWeatherActiveThreshold.value
                        val swHorizon = spaceWeatherForecastHorizonHours.value
                        // Each setter below is keyed on `activity` and takes the new value as its
                        // only argument.
                        val onAutoUpdate =
                            remember(activity) {
                                { v: Boolean -> activity.viewModel.setAutoUpdate(v) }
                            }
                        // The value is passed on as a number of minutes, as the setter name
                        // indicates.
                        val onInterval =
                            remember(activity) {
                                { m: Int -> activity.viewModel.setIntervalMinutes(m) }
                            }
                        val onTitleBarAtBottom =
                            remember(activity) {
                                { v: Boolean -> activity.viewModel.setTitleBarAtBottom(v) }
                            }
                        val onWidgetShowHighLow =
                            remember(activity) {
                                { v: Boolean -> activity.viewModel.setWidgetShowHighLow(v) }
                            }
                        val onMapSearchAtBottom =
                            remember(activity) {
                                { v: Boolean -> activity.viewModel.setMapSearchAtBottom(v) }
                            }
                        val onExpandCurrent =
                            remember(activity) {
                                { v: Boolean -> activity.viewModel.setExpandCurrentConditions(v) }
                            }
                        val onExpandAdvisories =
                            remember(activity) {
                                { v: Boolean -> activity.viewModel.setExpandAdvisories(v) }
                            }
                        val onShowTitleSearch =
                            remember(activity) {
                                { v: Boolean -> activity.viewModel.setShowTitleSearch(v) }
                            }
                        val onShowTitleSunMoon =
                            remember(activity) {
                                { v: Boolean -> activity.viewModel.setShowTitleSunMoon(v) }
                            }
                        // The whole edited list is passed on at once, not a single item. The
                        // drawer configuration setter below works the same way.
                        val onHourlyTabConfigChanged =
                            remember(activity) {
                                { items: List<HourlyTabConfigItem> ->
                                    activity.viewModel.setHourlyTabConfig(items)
                                }
                            }
                        val onDrawerNavConfigChanged =
                            remember(activity) {
                                { items: List<DrawerNavConfigItem> ->
                                    activity.viewModel.setDrawerNavConfig(items)
                                }
                            }
                        // Radius in miles and history in days go to the view model. The SunMoon
                        // branch reads them back and passes them to `SunMoonScreen`.
                        val onMapFocusRadius =
                            remember(activity) {
                                { miles: Int -> activity.viewModel.setMapFocusRadiusMiles(miles) }
                            }
                        val onHazardHistory =
                            remember(activity) {
                                { days: Int -> activity.viewModel.setHazardHistoryDays(days) }
                            }
                        val onMetricUnits =
                            remember(activity) {
                                { v: Boolean -> activity.viewModel.setMetricUnits(v) }
                            }
                        // The three space-weather values are whole numbers. They are passed
                        // through without any check here, so any range rule has to live in the
                        // view model or the screen.
                        val onSwWatch =
                            remember(activity) {
                                { v: Int -> activity.viewModel.setSpaceWeatherWatchThreshold(v) }
                            }
                        val onSwActive =
                            remember(activity) {
                                { v: Int -> activity.viewModel.setSpaceWeatherActiveThreshold(v) }
                            }
                        val onSwHorizon =
                            remember(activity) {
                                { v: Int -> activity.viewModel.setSpaceWeatherForecastHorizonHours(v) }
                            }
                        // Unlike the forecast screen's refresh, this one also sends the user back
                        // to Forecast after asking for the refresh.
                        val onRefreshClicked =
                            remember(activity) {
                                {
                                    activity.viewModel.manualRefresh()
                                    screen.value = AppScreen.Forecast
                                    Unit
                                }
                            }
                        SettingsScreen(
                            autoUpdateEnabled = autoUpdateVal,
                            intervalMinutes = intervalVal,
                            titleBarAtBottom = titleBarAtBottomVal,
                            widgetShowHighLow = widgetShowHighLowVal,
                            mapSearchAtBottom = mapSearchAtBottomVal,
                            expandCurrentConditions = expandCurrentVal,
                            expandAdvisories = expandAdvisoriesVal,
                            showTitleSearch = showTitleSearchVal,
                            showTitleSunMoon = showTitleSunMoonVal,
                            hourlyTabConfig = hourlyTabConfigVal,
                            drawerNavConfig = drawerNavConfigVal,
                            mapFocusRadiusMiles = focusMilesVal,
                            hazardHistoryDays = historyDaysVal,
                            metricUnits = metricUnitsVal,
                            spaceWeatherWatchThreshold = swWatch,
                            spaceWeatherActiveThreshold = swActive,
                            spaceWeatherForecastHorizonHours = swHorizon,
                            onAutoUpdateChanged = onAutoUpdate,
                            onIntervalChanged = onInterval,
                            onTitleBarAtBottomChanged = onTitleBarAtBottom,
                            onWidgetShowHighLowChanged = onWidgetShowHighLow,
                            onMapSearchAtBottomChanged = onMapSearchAtBottom,
                            onExpandCurrentConditionsChanged = onExpandCurrent,
                            onExpandAdvisoriesChanged = onExpandAdvisories,
                            onShowTitleSearchChanged = onShowTitleSearch,
                            onShowTitleSunMoonChanged = onShowTitleSunMoon,
                            onHourlyTabConfigChanged = onHourlyTabConfigChanged,
                            onDrawerNavConfigChanged = onDrawerNavConfigChanged,
                            onMapFocusRadiusMilesChanged = onMapFocusRadius,
                            onHazardHistoryDaysChanged = onHazardHistory,
                            onMetricUnitsChanged = onMetricUnits,
                            onSpaceWeatherWatchThresholdChanged = onSwWatch,
                            onSpaceWeatherActiveThresholdChanged = onSwActive,
                            onSpaceWeatherForecastHorizonHoursChanged = onSwHorizon,
                            onRefreshClicked = onRefreshClicked,
                        )
                    }
                    // Takes no state or callbacks, so it does not recompose when any of the
                    // holders change.
                    AppScreen.About -> {
                        AboutScreen()
                    }
                    // Location name and time zone come from the active snapshot. The sun, moon and
                    // hazard lookups use the fixed `celestialLat` and `celestialLon`, so the two
                    // can describe different places.
                    AppScreen.SunMoon -> {
                        val moonLocationName = snapshot.value?.locationName
                        val celestialBody = sunMoonBody.value
                        val currentTimeZoneId = snapshot.value?.timeZoneId
                        val moonSpaceWeatherSnapshot = spaceWeather.value
                        val moonWatch = spaceWeatherWatchThreshold.value
                        val moonActive = spaceWeatherActiveThreshold.value
                        val moonHorizon = spaceWeatherForecastHorizonHours.value
                        val quakeSnap = earthquakes.value
                        val quakesLoading = earthquakesLoading.value
                        // `SunMoonScreen` supplies radius, history window and two timestamps. The
                        // lambda adds the fixed celestial coordinates first. Including those
                        // coordinates in the keys rebuilds the lambda whenever a new pair is in
                        // use.
                        val onQuakesCtx =
                            remember(activity, celestialLat, celestialLon) {
                                {
                                    focusRadiusMiles: Int,
                                    historyDays: Int,
                                    nowMs: Long,
                                    homeNowMs: Long,
                                    ->
                                    activity.viewModel.ensureEarthquakes(
                                        celestialLat,
                                        celestialLon,
                                        focusRadiusMiles,
                                        historyDays,
                                        nowMs,
                                        homeNowMs,
                                    )
                                }
                            }
                        // Mirrors the earthquake wiring: snapshot and loading flag go down to the
                        // screen, and a context callback lets the screen ask for data.
                        val stormSnap = severeWeather.value
                        val stormsLoading = severeWeatherLoading.value
                        // Same argument order as the earthquake callback: coordinates, radius,
                        // history days, then the two timestamps passed through unchanged.
                        val onStormsCtx =
                            remember(activity, celestialLat, celestialLon) {
                                {
                                    fr: Int,
                                    hd: Int,
                                    sessionNowMs: Long,
                                    homeAnchorMs: Long,
                                    ->
                                    activity.viewModel.ensureSevereWeather(
                                        celestialLat,
                                        celestialLon,
                                        fr,
                                        hd,
                                        sessionNowMs,
                                        homeAnchorMs,
                                    )
                                }
                            }
                        // The current settings values go to the screen alongside the callbacks
                        // that take radius and history as arguments.
                        val focus = mapFocusRadiusMiles.value
                        val history = hazardHistoryDays.value
                        val sunMoonUseMetric = metricUnits.value
                        // Takes no coordinates. The view model alone decides which location
                        // "current" means for space weather.
                        val onEnsureSpaceWeatherCurrent =
                            remember(activity) {
                                { activity.viewModel.ensureSpaceWeather() }
                            }
                        // Given an explicit suspend type so the screen can await
                        // `loadDailySunProduct` for coordinates it chooses, which may differ from
                        // the fixed celestial pair.
                        val onLoadSunMoonProduct =
                            remember<suspend (Double, Double) -> Unit>(activity) {
                                { latitude, longitude ->
                                    activity.viewModel.loadDailySunProduct(latitude, longitude)
                                }
                            }
                        val drawerFavorites = favorites.value
                        // Lets the screen switch the hazard view to one of the saved locations it
                        // was given in `favorites`.
                        val onSelectHazardCity =
                            remember(activity) {
                                { loc: SavedLocation ->
                                    activity.viewModel.selectHazardCity(loc)
                                }
                            }
                        SunMoonScreen(
                            dailySunLatitude = celestialLat,
                            dailySunLongitude = celestialLon,
                            locationName = moonLocationName,
                            celestialBody = celestialBody,
                            currentLocationTimeZoneId = currentTimeZoneId,
                            spaceWeatherSnapshot = moonSpaceWeatherSnapshot,
                            watchThresholdBz = moonWatch,
                            activeThresholdBz = moonActive,
                            spaceWeatherForecastHorizonHours = moonHorizon,
                            earthquakeSnapshot = quakeSnap,
                            earthquakesLoading = quakesLoading,
                            onEnsureEarthquakesForContext = onQuakesCtx,
                            severeWeatherSnapshot = stormSnap,
                            severeWeatherLoading = stormsLoading,
                            onEnsureSevereWeatherForContext = onStormsCtx,
                            mapFocusRadiusMiles = focus,
                            hazardHistoryDays = history,
                            metricUnits = sunMoonUseMetric,
                            onEnsureSpaceWeatherForCurrentLocation = onEnsureSpaceWeatherCurrent,
                            onLoadDailySunProductForNetwork = onLoadSunMoonProduct,
                            favorites = drawerFavorites,
                            onSelectHazardCity = onSelectHazardCity,
                        )
                    }
                }
            }
            // The bottom placement of the banner, used when the title bar is at the bottom. It
            // takes the same message and tint as the top placement.
            if (bannerVisible && titleBarAtBottom.value) {
                HazardLoadingBanner(
                    message = bannerMessage,
                    iconTint = bannerColor,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
