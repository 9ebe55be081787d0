/*
 * Keeps the app's settings, favorites and last forecast in the single Preferences DataStore named
 * "settings". Each setting has a typed key, and each public flow is built over the store's data
 * with this repository passed in, so it can read through these same keys and the shared Json
 * instance. Writes go through suspend setters, each of which runs one DataStore edit. Favorites
 * are decoded, changed and re-encoded as a JSON list inside one edit, and the hourly tab and
 * drawer configs are normalized before they are stored. The companion holds the default orders,
 * the option lists and the normalization, which the view model also uses for its initial state.
 */
package com.galvebex.forecastpoint.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.galvebex.forecastpoint.AppScreen
import com.galvebex.forecastpoint.ui.screens.HourlyTab
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json

/** The app's one Preferences DataStore. */
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/** Settings, favorites and the last snapshot, read as flows and written by suspend setters. */
class PreferencesRepository(context: Context) {
    // Taking the application context keeps the repository from holding on to whatever
    // shorter-lived context it was given.
    private val store = context.applicationContext.settingsDataStore

    // With ignoreUnknownKeys, stored JSON that carries fields the Kotlin classes do not declare
    // still decodes instead of throwing.
    internal val json = Json { ignoreUnknownKeys = true }

    // Each key's string is the name the value has on disk, so renaming one loses whatever was
    // stored under the old name. The keys are internal so the flow classes in this module can read
    // the same entries.
    internal val keyFavorites = stringPreferencesKey("favorites")
    internal val keyActiveId = stringPreferencesKey("active_id")
    internal val keyLastSnapshot = stringPreferencesKey("last_snapshot")
    internal val keyUnitSystem = stringPreferencesKey("unit_system")
    internal val keyUseFahrenheit = booleanPreferencesKey("use_fahrenheit")
    internal val keyAutoUpdate = booleanPreferencesKey("auto_update")
    internal val keyIntervalMin = intPreferencesKey("interval_min")
    internal val keyTitleBarBottom = booleanPreferencesKey("title_bar_bottom")
    internal val keyWidgetShowHighLow = booleanPreferencesKey("widget_show_high_low")
    internal val keyMapSearchBottom = booleanPreferencesKey("map_search_bottom")
    internal val keyExpandCurrentConditions = booleanPreferencesKey("expand_current_conditions")
    internal val keyExpandAdvisories = booleanPreferencesKey("expand_advisories")
    internal val keyShowTitleSearch = booleanPreferencesKey("show_title_search")
    internal val keyShowTitleSunMoon = booleanPreferencesKey("show_title_sun_moon")
    internal val keyHourlyTabConfig = stringPreferencesKey("hourly_tab_config")
    internal val keyHourlyTabOrder = stringPreferencesKey("hourly_tab_order")
    internal val keyShowTidesTab = booleanPreferencesKey("show_tides_tab")
    internal val keyShowSpaceWeather = booleanPreferencesKey("show_space_weather")
    internal val keyShowAirQuality = booleanPreferencesKey("show_air_quality")
    internal val keyShowVisibility = booleanPreferencesKey("show_visibility")
    internal val keyShowPressure = booleanPreferencesKey("show_pressure")
    internal val keyShowUvIndex = booleanPreferencesKey("show_uv_index")
    internal val keyDrawerNavConfig = stringPreferencesKey("drawer_nav_config")
    internal val keyDrawerNavOrder = stringPreferencesKey("drawer_nav_order")
    internal val keyMapFocusRadiusMiles = intPreferencesKey("map_focus_radius_miles")
    internal val keyHazardHistoryDays = intPreferencesKey("hazard_history_days")
    internal val keySwWatchThreshold = intPreferencesKey("sw_watch_threshold")
    internal val keySwActiveThreshold = intPreferencesKey("sw_active_threshold")
    internal val keySwForecastHorizonHours = intPreferencesKey("sw_forecast_horizon_hours")

    // Every flow here is built over store.data, directly or, for useFahrenheit, through another
    // flow, so each emits from the store's data stream rather than from the setters.
    val favorites: Flow<List<SavedLocation>> = FavoritesFlow(store.data, this)
    val activeId: Flow<String?> = ActiveIdFlow(store.data, this)
    val lastSnapshot: Flow<WeatherSnapshot?> = LastSnapshotFlow(store.data, this)
    val unitSystem: Flow<UnitSystem> = UnitSystemFlow(store.data, this)
    // useFahrenheit is derived from the unitSystem flow, so it changes whenever setUnitSystem
    // does.
    val useFahrenheit: Flow<Boolean> = UseFahrenheitFlow(unitSystem)
    val autoUpdate: Flow<Boolean> = AutoUpdateFlow(store.data, this)
    val intervalMinutes: Flow<Int> = IntervalMinFlow(store.data, this)
    val titleBarAtBottom: Flow<Boolean> = TitleBarBottomFlow(store.data, this)
    val widgetShowHighLow: Flow<Boolean> = WidgetShowHighLowFlow(store.data, this)
    val mapSearchAtBottom: Flow<Boolean> = MapSearchBottomFlow(store.data, this)
    val expandCurrentConditions: Flow<Boolean> = ExpandCurrentConditionsFlow(store.data, this)
    val expandAdvisories: Flow<Boolean> = ExpandAdvisoriesFlow(store.data, this)
    val showTitleSearch: Flow<Boolean> = ShowTitleSearchFlow(store.data, this)
    val showTitleSunMoon: Flow<Boolean> = ShowTitleSunMoonFlow(store.data, this)
    val hourlyTabConfig: Flow<List<HourlyTabConfigItem>> = HourlyTabConfigFlow(store.data, this)
    val drawerNavConfig: Flow<List<DrawerNavConfigItem>> = DrawerNavConfigFlow(store.data, this)
    val mapFocusRadiusMiles: Flow<Int> = MapFocusRadiusFlow(store.data, this)
    val hazardHistoryDays: Flow<Int> = HazardHistoryDaysFlow(store.data, this)
    val swWatchThreshold: Flow<Int> = SwWatchThresholdFlow(store.data, this)
    val swActiveThreshold: Flow<Int> = SwActiveThresholdFlow(store.data, this)
    val swHorizonHours: Flow<Int> = SwHorizonHoursFlow(store.data, this)

    suspend fun setActiveLocationId(id: String?) {
        store.edit(SetActiveLocationIdEdit(id, this))
    }

    // The whole snapshot is stored as one JSON string under keyLastSnapshot and replaces the
    // previous one.
    suspend fun saveLastSnapshot(snapshot: WeatherSnapshot) =
        set(keyLastSnapshot, json.encodeToString(snapshot))

    /** Adds [location] unless a favorite with its id is already saved. */
    suspend fun addFavorite(location: SavedLocation) = editFavorites { list ->
        if (list.any { it.id == location.id }) list else list + location
    }

    // Every favorite with the id gets the new name. An unknown id leaves the list as it was,
    // though editFavorites still writes it back.
    suspend fun renameFavorite(id: String, name: String) = editFavorites { list ->
        list.map { if (it.id == id) it.copy(name = name) else it }
    }

    // All entries with the id are removed, and a missing id changes nothing.
    suspend fun removeFavorite(id: String) = editFavorites { list -> list.filterNot { it.id == id } }

    // The enum's storageValue ("metric" or "us") is stored, not its constant name.
    suspend fun setUnitSystem(units: UnitSystem) = set(keyUnitSystem, units.storageValue)
    suspend fun setAutoUpdate(enabled: Boolean) = set(keyAutoUpdate, enabled)
    // Values are stored exactly as passed, and nothing here checks them against the companion's
    // option lists.
    suspend fun setIntervalMinutes(minutes: Int) = set(keyIntervalMin, minutes)
    suspend fun setTitleBarAtBottom(enabled: Boolean) = set(keyTitleBarBottom, enabled)
    suspend fun setWidgetShowHighLow(enabled: Boolean) = set(keyWidgetShowHighLow, enabled)
    suspend fun setMapSearchAtBottom(enabled: Boolean) = set(keyMapSearchBottom, enabled)
    suspend fun setExpandCurrentConditions(enabled: Boolean) = set(keyExpandCurrentConditions, enabled)
    suspend fun setExpandAdvisories(enabled: Boolean) = set(keyExpandAdvisories, enabled)
    suspend fun setShowTitleSearch(enabled: Boolean) = set(keyShowTitleSearch, enabled)
    suspend fun setShowTitleSunMoon(enabled: Boolean) = set(keyShowTitleSunMoon, enabled)
    suspend fun setMapFocusRadiusMiles(miles: Int) = set(keyMapFocusRadiusMiles, miles)
    suspend fun setHazardHistoryDays(days: Int) = set(keyHazardHistoryDays, days)
    suspend fun setSwWatchThreshold(value: Int) = set(keySwWatchThreshold, value)
    suspend fun setSwActiveThreshold(value: Int) = set(keySwActiveThreshold, value)
    suspend fun setSwHorizonHours(hours: Int) = set(keySwForecastHorizonHours, hours)

    // The list is normalized before it is encoded, so the stored config holds each known tab
    // exactly once.
    suspend fun setHourlyTabConfig(items: List<HourlyTabConfigItem>) =
        set(keyHourlyTabConfig, json.encodeToString(normalizeHourlyTabConfig(items)))

    suspend fun setDrawerNavConfig(items: List<DrawerNavConfigItem>) =
        set(keyDrawerNavConfig, json.encodeToString(normalizeDrawerNavConfig(items)))

    // DataStore's edit applies the change as one transaction and suspends until it is written.
    private suspend fun <T> set(key: Preferences.Key<T>, value: T) {
        store.edit { it[key] = value }
    }

    // A malformed stored list is replaced, as FavoritesCollector reads it as empty.
    private suspend fun editFavorites(change: (List<SavedLocation>) -> List<SavedLocation>) {
        // The list is read and written inside the same edit, and DataStore runs edits one at a
        // time, so two concurrent favorite changes cannot both start from the same old list.
        store.edit { prefs: MutablePreferences ->
            val current = prefs[keyFavorites]
                ?.let { runCatching { json.decodeFromString<List<SavedLocation>>(it) }.getOrNull() }
                .orEmpty()
            // The result is written even when change returns the list unchanged.
            prefs[keyFavorites] = json.encodeToString(change(current))
        }
    }

    // The view model uses these to build its initial config state before the store has been read.
    companion object {
        /** Drawer entries: every screen but Forecast, which the drawer opens from. */
        val DEFAULT_DRAWER_NAV_ORDER: List<String> = AppScreen.entries.drop(1).map { it.name }
        /**
         * Hourly tabs default to the declaration order of every HourlyTab entry.
         */
        val DEFAULT_HOURLY_TAB_ORDER: List<String> = HourlyTab.entries.map { it.name }
        /**
         * Allowed choices in ascending order: miles here, days in the next list, hours in the
         * last.
         */
        val MAP_FOCUS_RADIUS_OPTIONS: List<Int> = listOf(25, 50, 100, 250, 500, 1000, 2000, 4000)
        val HAZARD_HISTORY_DAYS_OPTIONS: List<Int> = listOf(1, 3, 7, 14, 30, 90, 365, 1825, 3650)
        val SW_HORIZON_OPTIONS: List<Int> = listOf(24, 48, 72)

        /**
         * On plain id strings, both the id and the create functions are the identity.
         */
        fun normalizeDrawerNavOrder(order: List<String>): List<String> =
            normalize(order, DEFAULT_DRAWER_NAV_ORDER, { it }, { it })

        /**
         * A drawer entry that is missing is created from its id alone, so its other fields take
         * the class's defaults.
         */
        fun normalizeDrawerNavConfig(items: List<DrawerNavConfigItem>): List<DrawerNavConfigItem> =
            normalize(items, DEFAULT_DRAWER_NAV_ORDER, DrawerNavConfigItem::id) { DrawerNavConfigItem(it) }

        fun normalizeHourlyTabOrder(order: List<String>): List<String> =
            normalize(order, DEFAULT_HOURLY_TAB_ORDER, { it }, { it })

        fun normalizeHourlyTabConfig(items: List<HourlyTabConfigItem>): List<HourlyTabConfigItem> =
            normalize(items, DEFAULT_HOURLY_TAB_ORDER, HourlyTabConfigItem::id) { HourlyTabConfigItem(it) }

        // Known ids once each, in the given order; unknown and repeated ids are dropped and the
        // missing known ones appended, enabled, in their default order.
        private fun <T> normalize(items: List<T>, known: List<String>, id: (T) -> String, create: (String) -> T): List<T> {
            // Unknown ids are filtered out first, and distinctBy then keeps the first occurrence
            // of each known id. With known [A, B, C] and items [C, X, A, C], kept is [C, A].
            val kept = items.filter { id(it) in known }.distinctBy(id)
            val present = kept.map(id).toSet()
            // Continuing the example, B is missing, so the result is [C, A, B]. An empty input
            // yields every known id in default order.
            return kept + known.filterNot { it in present }.map(create)
        }
    }
}
