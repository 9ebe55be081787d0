/*
 * Holds the app's UI state. Each stored setting becomes an eagerly started StateFlow with a
 * fallback initial value, while the forecast, search and hazard results live in MutableStateFlows
 * that only this class writes. At start the cached snapshot is shown, then the active favorite (or
 * the cached place) is fetched again, and a second coroutine refreshes on a timer while
 * auto-update is on. Place changes write the active id to the repository before loading. Settings
 * setters launch a repository write and return, so their StateFlows change only when the
 * repository's flows emit. Hazard fetches share one helper that keeps the previous result on
 * failure.
 */
package com.galvebex.forecastpoint.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvebex.forecastpoint.data.EarthquakeService
import com.galvebex.forecastpoint.data.GeocodeResult
import com.galvebex.forecastpoint.data.HourlyTabConfigItem
import com.galvebex.forecastpoint.data.DrawerNavConfigItem
import com.galvebex.forecastpoint.data.NwsApi
import com.galvebex.forecastpoint.data.PreferencesRepository
import com.galvebex.forecastpoint.data.SavedLocation
import com.galvebex.forecastpoint.data.SevereWeatherService
import com.galvebex.forecastpoint.data.SpaceWeatherService
import com.galvebex.forecastpoint.data.UnitSystem
import com.galvebex.forecastpoint.data.WeatherSnapshot
import com.galvebex.forecastpoint.data.fetchAroundSnapshot
import com.galvebex.forecastpoint.data.reverseGeocodeCoroutine
import com.galvebex.forecastpoint.util.Astronomy
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The app's state: the settings and favorites from [PreferencesRepository], the forecast of the
 * active place and the hazard snapshots from the services. Network work runs on the IO dispatcher;
 * a failure sets [error] (or leaves a hazard snapshot as it was) and never crashes the app.
 */
class WeatherViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each view model creates its own repository and API client.
     */
    private val repo = PreferencesRepository(application)
    private val api = NwsApi()

    /**
     * Eagerly starts collecting as the view model is created, even before any screen subscribes.
     * The initial value holds until the first emission from the store arrives.
     */
    private fun <T> Flow<T>.state(initial: T): StateFlow<T> = stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    /**
     * These initial values show only until the store has been read. For example, intervalMinutes
     * reads 30 until then.
     */
    val favorites = repo.favorites.state(emptyList())
    val activeId = repo.activeId.state(null)
    val metricUnits = WeatherViewModelMapFlow(repo.unitSystem).state(false)
    val autoUpdate = repo.autoUpdate.state(true)
    val intervalMinutes = repo.intervalMinutes.state(30)
    val titleBarAtBottom = repo.titleBarAtBottom.state(false)
    val widgetShowHighLow = repo.widgetShowHighLow.state(false)
    val mapSearchAtBottom = repo.mapSearchAtBottom.state(false)
    val expandCurrentConditions = repo.expandCurrentConditions.state(false)
    val expandAdvisories = repo.expandAdvisories.state(true)
    val showTitleSearch = repo.showTitleSearch.state(true)
    val showTitleSunMoon = repo.showTitleSunMoon.state(true)
    /**
     * Normalizing an empty list gives every known tab in default order, each created from its id.
     */
    val hourlyTabConfig = repo.hourlyTabConfig.state(PreferencesRepository.normalizeHourlyTabConfig(emptyList()))
    val drawerNavConfig = repo.drawerNavConfig.state(PreferencesRepository.normalizeDrawerNavConfig(emptyList()))
    val mapFocusRadiusMiles = repo.mapFocusRadiusMiles.state(250)
    val hazardHistoryDays = repo.hazardHistoryDays.state(7)
    val spaceWeatherWatchThreshold = repo.swWatchThreshold.state(1)
    val spaceWeatherActiveThreshold = repo.swActiveThreshold.state(2)
    val spaceWeatherForecastHorizonHours = repo.swHorizonHours.state(48)

    /**
     * Set from the cache in init, then by each successful load.
     */
    val snapshot = MutableStateFlow<WeatherSnapshot?>(null)
    val loading = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    val searchResults = MutableStateFlow<List<GeocodeResult>>(emptyList())
    val searching = MutableStateFlow(false)
    val earthquakes = MutableStateFlow<EarthquakeService.Snapshot?>(null)
    val earthquakesLoading = MutableStateFlow(false)
    val severeWeather = MutableStateFlow<SevereWeatherService.Snapshot?>(null)
    val severeWeatherLoading = MutableStateFlow(false)
    val spaceWeather = MutableStateFlow<SpaceWeatherService.Snapshot?>(null)
    val hazardCity = MutableStateFlow<SavedLocation?>(null)
    val sunTimes = MutableStateFlow<Astronomy.SunTimes?>(null)

    /**
     * The pending search, kept so that a newer query can cancel it.
     */
    private var searchJob: Job? = null
    /**
     * The last requested parameters for each hazard, compared by list equality to skip a repeat
     * request.
     */
    private var quakeKey: List<Any>? = null
    private var severeKey: List<Any>? = null

    init {
        viewModelScope.launch {
            // The cached snapshot shows at once; then the active place is fetched anew.
            val cached = repo.lastSnapshot.first()
            snapshot.value = cached
            // Right after creation the eager StateFlow may not have read the store yet, so a null
            // falls back to reading the repository directly.
            val active = activeId.value ?: repo.activeId.first()
            // An active id that is not a favorite, such as one from a search pick, matches nothing
            // here, and the cached place is reloaded instead.
            val favorite = repo.favorites.first().firstOrNull { it.id == active }
            when {
                favorite != null -> load(favorite.latitude, favorite.longitude, favorite.name)
                // With neither a favorite nor a cache, nothing loads and snapshot stays null.
                cached != null -> load(cached.latitude, cached.longitude, cached.locationName)
            }
        }
        viewModelScope.launch {
            // collectLatest cancels the running loop whenever either setting changes, so a new
            // interval starts its wait from zero, and with auto-update off the loop exits at once.
            // An interval of 30 waits 1,800,000 ms.
            combine(repo.autoUpdate, repo.intervalMinutes) { on, minutes -> on to minutes }.collectLatest { (on, minutes) ->
                while (on) {
                    delay(minutes * 60_000L)
                    // manualRefresh launches its own coroutine and returns, so the timer does not
                    // wait for the fetch. With no snapshot it does nothing.
                    manualRefresh()
                }
            }
        }
    }

    /** Fetches the forecast for a place and makes it the shown and cached snapshot. */
    private suspend fun load(latitude: Double, longitude: Double, name: String, full: Boolean = false) {
        // The flags are reset before the fetch, so an earlier error clears as soon as a new load
        // starts.
        loading.value = true
        error.value = null
        try {
            // The unit system is read at fetch time, so the snapshot's values are in whatever
            // units are set at that moment.
            val metric = repo.unitSystem.first().isMetric
            val fresh = withContext(Dispatchers.IO) {
                // The tide, Open-Meteo and air-quality parts are fetched only when full is true,
                // which only preloadHourlyDeferredDataForActiveSnapshot passes.
                api.fetchWeather(latitude, longitude, name, metric, includeTides = full, includeOpenMeteoWeather = full, includeAirQuality = full)
            }
            snapshot.value = fresh
            // The new snapshot is shown before it is saved. If the save throws, the catch sets
            // error while the new snapshot stays on screen.
            repo.saveLastSnapshot(fresh)
        } catch (e: Exception) {
            // Cancellation is rethrown so that a cancelled load, for example when the view model
            // is cleared, stops instead of reporting an error.
            if (e is CancellationException) throw e
            // trim removes the trailing space left when the exception has no message.
            error.value = "Couldn't load the forecast for $name. ${e.message.orEmpty()}".trim()
        } finally {
            // finally clears loading on success, on failure and on cancellation alike.
            loading.value = false
        }
    }

    fun manualRefresh() {
        // The refresh reuses the shown snapshot's coordinates and name, not the active id.
        val snap = snapshot.value ?: return
        viewModelScope.launch { load(snap.latitude, snap.longitude, snap.locationName) }
    }

    /** Opening Hourly fetches the deferred parts too: tides, Open-Meteo extras and air quality. */
    fun preloadHourlyDeferredDataForActiveSnapshot() {
        val snap = snapshot.value ?: return
        viewModelScope.launch { load(snap.latitude, snap.longitude, snap.locationName, full = true) }
    }

    /**
     * Four decimals with Locale.US, so 40.71234, -74.0061 gives "40.7123,-74.0061".
     */
    private fun idFor(latitude: Double, longitude: Double) = "%.4f,%.4f".format(Locale.US, latitude, longitude)

    /** Stars the active place, or unstars it when it is a favorite. */
    fun toggleActiveFavorite() {
        val snap = snapshot.value ?: return
        viewModelScope.launch {
            // With no active id, the id is built from the snapshot's coordinates in the same
            // format that selectGeocode stores.
            val id = activeId.value ?: idFor(snap.latitude, snap.longitude)
            if (favorites.value.any { it.id == id }) {
                repo.removeFavorite(id)
            } else {
                repo.addFavorite(SavedLocation(id, snap.locationName, snap.latitude, snap.longitude))
                // A newly starred place also becomes the active one. Unstarring leaves the active
                // id as it is.
                repo.setActiveLocationId(id)
            }
        }
    }

    fun selectFavorite(location: SavedLocation) {
        viewModelScope.launch {
            repo.setActiveLocationId(location.id)
            // The id is written before the load, so the place stays active even if its forecast
            // fails to load.
            load(location.latitude, location.longitude, location.name)
        }
    }

    fun removeFavorite(id: String) {
        viewModelScope.launch { repo.removeFavorite(id) }
    }

    fun renameFavorite(id: String, name: String) {
        viewModelScope.launch { repo.renameFavorite(id, name) }
    }

    /** A search or map pick becomes the active place and its forecast loads. */
    fun selectGeocode(result: GeocodeResult) {
        viewModelScope.launch {
            // The active id has the same format as idFor, so starring this place later finds the
            // matching id.
            repo.setActiveLocationId(idFor(result.latitude, result.longitude))
            load(result.latitude, result.longitude, result.name)
        }
    }

    fun confirmMapLocation(result: GeocodeResult) = selectGeocode(result)

    /** Searches as the query is typed, once it has paused for a moment. */
    fun search(query: String) {
        // Any query typed within 350 ms of the previous one cancels it before that one reaches the
        // network.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(350)
            searching.value = true
            // A failed search shows an empty list.
            searchResults.value = runCatching { searchPlaces(query) }.getOrDefault(emptyList())
            searching.value = false
        }
    }

    suspend fun searchPlaces(query: String): List<GeocodeResult> = withContext(Dispatchers.IO) { api.searchPlaces(query) }

    /** The place at a point; on a failed lookup, the point itself. */
    suspend fun reverseGeocode(latitude: Double, longitude: Double): GeocodeResult = withContext(Dispatchers.IO) {
        // On failure the coordinates to three decimals serve as both name fields of the result.
        runCatching { api.reverseGeocodeCoroutine(latitude, longitude) }.getOrElse {
            val label = "%.3f, %.3f".format(Locale.US, latitude, longitude)
            GeocodeResult(label, label, latitude, longitude)
        }
    }

    fun setAutoUpdate(enabled: Boolean) = save { repo.setAutoUpdate(enabled) }
    fun setIntervalMinutes(minutes: Int) = save { repo.setIntervalMinutes(minutes) }
    fun setTitleBarAtBottom(enabled: Boolean) = save { repo.setTitleBarAtBottom(enabled) }
    fun setWidgetShowHighLow(enabled: Boolean) = save { repo.setWidgetShowHighLow(enabled) }
    fun setMapSearchAtBottom(enabled: Boolean) = save { repo.setMapSearchAtBottom(enabled) }
    fun setExpandCurrentConditions(enabled: Boolean) = save { repo.setExpandCurrentConditions(enabled) }
    fun setExpandAdvisories(enabled: Boolean) = save { repo.setExpandAdvisories(enabled) }
    fun setShowTitleSearch(enabled: Boolean) = save { repo.setShowTitleSearch(enabled) }
    fun setShowTitleSunMoon(enabled: Boolean) = save { repo.setShowTitleSunMoon(enabled) }
    fun setHourlyTabConfig(items: List<HourlyTabConfigItem>) = save { repo.setHourlyTabConfig(items) }
    fun setDrawerNavConfig(items: List<DrawerNavConfigItem>) = save { repo.setDrawerNavConfig(items) }
    fun setMapFocusRadiusMiles(miles: Int) = save { repo.setMapFocusRadiusMiles(miles) }
    fun setHazardHistoryDays(days: Int) = save { repo.setHazardHistoryDays(days) }
    fun setMetricUnits(metric: Boolean) = save { repo.setUnitSystem(if (metric) UnitSystem.Metric else UnitSystem.Us) }
    fun setSpaceWeatherWatchThreshold(level: Int) = save { repo.setSwWatchThreshold(level) }
    fun setSpaceWeatherActiveThreshold(level: Int) = save { repo.setSwActiveThreshold(level) }
    fun setSpaceWeatherForecastHorizonHours(hours: Int) = save { repo.setSwHorizonHours(hours) }

    /**
     * The write is launched and the call returns at once, so callers get neither completion nor
     * errors.
     */
    private fun save(write: suspend () -> Unit) {
        viewModelScope.launch { write() }
    }

    /** Earthquakes for the window ending at [homeNowMs]; the same request made again is not repeated. */
    fun ensureEarthquakes(latitude: Double, longitude: Double, radiusMiles: Int, historyDays: Int, nowMs: Long, homeNowMs: Long) {
        // The key includes both times, so a call with a new current time counts as a new request.
        // The window starts historyDays × 86,400,000 ms before homeNowMs, which for 7 days is
        // 604,800,000 ms.
        val key = listOf(latitude, longitude, radiusMiles, historyDays, nowMs, homeNowMs)
        if (key == quakeKey) return
        // The key is recorded before the fetch, so a failed fetch is not retried until some
        // parameter changes.
        quakeKey = key
        hazard(earthquakes, earthquakesLoading) {
            EarthquakeService(api).fetch(latitude, longitude, radiusMiles, homeNowMs - historyDays * 86_400_000L, homeNowMs)
        }
    }

    fun ensureSevereWeather(latitude: Double, longitude: Double, radiusMiles: Int, historyDays: Int, sessionNowMs: Long, homeAnchorMs: Long) {
        val key = listOf(latitude, longitude, radiusMiles, historyDays, sessionNowMs, homeAnchorMs)
        if (key == severeKey) return
        severeKey = key
        hazard(severeWeather, severeWeatherLoading) {
            SevereWeatherService(api).fetchAroundSnapshot(radiusMiles, homeAnchorMs, null, historyDays, latitude, longitude)
        }
    }

    /** Space weather, fetched when missing or older than fifteen minutes. */
    fun ensureSpaceWeather() {
        val current = spaceWeather.value
        // Fifteen minutes is 900,000 ms. A snapshot younger than that is kept without a request.
        if (current != null && System.currentTimeMillis() - current.fetchedAtMs < 15 * 60_000L) return
        // A throwaway busy flow is passed because space weather has no observed loading state.
        hazard(spaceWeather, MutableStateFlow(false)) { SpaceWeatherService(api).fetch() }
    }

    private fun <T> hazard(target: MutableStateFlow<T?>, busy: MutableStateFlow<Boolean>, fetch: suspend () -> T) {
        viewModelScope.launch {
            busy.value = true
            // On failure the target keeps its previous value. busy is cleared either way.
            runCatching { withContext(Dispatchers.IO) { fetch() } }.onSuccess { target.value = it }
            busy.value = false
        }
    }

    /** Today's sun times at the place, in its time zone. */
    fun loadDailySunProduct(latitude: Double, longitude: Double) {
        // The snapshot's time zone is used when it has one, and the device zone otherwise.
        // ZoneId.of throws on an id it does not recognize.
        val zone = snapshot.value?.timeZoneId?.let { ZoneId.of(it) } ?: ZoneId.systemDefault()
        // Computed at once on the caller's thread, with no launch.
        sunTimes.value = Astronomy.sunTimes(LocalDate.now(zone), zone, latitude, longitude)
    }

    fun selectHazardCity(location: SavedLocation) {
        hazardCity.value = location
    }
}
