/*
 * Checks that PreferencesRepository reads its settings back through flows and repairs bad stored
 * data. The tests either use the repository's setters or write raw values through the datastore's
 * edit to plant malformed or out-of-range entries. Each flow is then read once with first(). After
 * every test the store is cleared, so nothing written carries over to the next test.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val repo = PreferencesRepository(context)

    @After fun clear() = runBlocking { context.settingsDataStore.edit { it.clear() }; Unit }

    /**
     * raw skips the setters, so values that the setters would never store can be planted.
     */
    private fun raw(block: (androidx.datastore.preferences.core.MutablePreferences) -> Unit) =
        runBlocking { context.settingsDataStore.edit { block(it) } }

    @Test fun settingsAndFavoritesAreReadBackThroughTheirFlows() = runBlocking {
        repo.setTitleBarAtBottom(true)
        repo.setIntervalMinutes(15)
        repo.setActiveLocationId("a")
        repo.addFavorite(SavedLocation("a", "Austin", 30.27, -97.74))
        repo.addFavorite(SavedLocation("b", "Boston", 42.36, -71.06))
        // A second favorite with id "a" is expected to be ignored: the final list keeps Austin's
        // coordinates under the new name.
        repo.addFavorite(SavedLocation("a", "Again", 0.0, 0.0))
        repo.renameFavorite("a", "Home")
        repo.removeFavorite("b")
        assertEquals(true, repo.titleBarAtBottom.first())
        assertEquals(15, repo.intervalMinutes.first())
        assertEquals("a", repo.activeId.first())
        assertEquals(listOf(SavedLocation("a", "Home", 30.27, -97.74)), repo.favorites.first())
        // Passing null clears the active id, so the flow gives null and not a stale "a".
        repo.setActiveLocationId(null)
        assertNull(repo.activeId.first())
        val snap = WeatherSnapshot(30.27, -97.74, "Austin", "America/Chicago", UnitSystem.Us, 1L, null,
            emptyList(), emptyList(), listOf(HourlyRow(3600L, 70, 60, 50, 10, null, 5, "S", null, 20, "Sunny")))
        repo.saveLastSnapshot(snap)
        // The snapshot, including its hourly row, must come back equal after being stored and read
        // again.
        assertEquals(snap, repo.lastSnapshot.first())
    }

    @Test fun malformedStoredValuesFallBack() = runBlocking {
        raw {
            it[repo.keyFavorites] = "not json"
            it[repo.keyLastSnapshot] = "{"
            it[repo.keyDrawerNavConfig] = "[{"
            it[repo.keyHourlyTabOrder] = "oops"
            it[repo.keyShowTidesTab] = false
        }
        assertEquals(emptyList<SavedLocation>(), repo.favorites.first())
        assertNull(repo.lastSnapshot.first())
        // An unreadable drawer config falls back to the default order with every item enabled.
        assertEquals(PreferencesRepository.DEFAULT_DRAWER_NAV_ORDER.map { DrawerNavConfigItem(it) }, repo.drawerNavConfig.first())
        val hourly = repo.hourlyTabConfig.first()
        assertEquals(PreferencesRepository.DEFAULT_HOURLY_TAB_ORDER, hourly.map { it.id })
        // An unreadable hourly order falls back to the defaults. The separate show-tides flag
        // still disables only Tides.
        assertEquals(listOf("Tides"), hourly.filterNot { it.isEnabled }.map { it.id })
    }

    @Test fun numbersSnapToTheirOptionsAndThresholdsClamp() = runBlocking {
        raw {
            // Out-of-range values are snapped or clamped: 180 becomes 250, 5000 becomes 3650, 60
            // becomes 48, a watch threshold of 0 becomes 1 and an active threshold of 9 becomes 5.
            it[repo.keyMapFocusRadiusMiles] = 180
            it[repo.keyHazardHistoryDays] = 5000
            it[repo.keySwForecastHorizonHours] = 60
            it[repo.keySwWatchThreshold] = 0
            it[repo.keySwActiveThreshold] = 9
        }
        assertEquals(250, repo.mapFocusRadiusMiles.first())
        assertEquals(3650, repo.hazardHistoryDays.first())
        assertEquals(48, repo.swHorizonHours.first())
        assertEquals(1, repo.swWatchThreshold.first())
        assertEquals(5, repo.swActiveThreshold.first())
    }

    @Test fun legacyFahrenheitFlagDecidesUnitsUntilASystemIsStored() = runBlocking {
        // With nothing stored, units default to Us. A stored false in the old Fahrenheit flag then
        // gives Metric.
        assertEquals(UnitSystem.Us, repo.unitSystem.first())
        raw { it[repo.keyUseFahrenheit] = false }
        assertEquals(UnitSystem.Metric, repo.unitSystem.first())
        assertEquals(false, repo.useFahrenheit.first())
        // Once a unit system is stored, it decides the units instead of the old flag.
        repo.setUnitSystem(UnitSystem.Us)
        assertEquals(UnitSystem.Us, repo.unitSystem.first())
    }

    @Test fun configsNormalise() = runBlocking {
        // The unknown "Nope" and the second "About" are dropped. The first "About" keeps its
        // disabled state, and the missing defaults follow in default order.
        repo.setDrawerNavConfig(listOf(DrawerNavConfigItem("About", false), DrawerNavConfigItem("Nope"), DrawerNavConfigItem("About")))
        val drawer = repo.drawerNavConfig.first()
        assertEquals(listOf("About") + PreferencesRepository.DEFAULT_DRAWER_NAV_ORDER.minus("About"), drawer.map { it.id })
        assertEquals(false, drawer.first().enabled)
        // An empty drawer list gives the defaults. The duplicate "Wind" and the unknown "x" are
        // dropped from the hourly order, and the other defaults follow.
        raw { it[repo.keyDrawerNavConfig] = "[]"; it[repo.keyHourlyTabOrder] = "[\"Wind\",\"Wind\",\"x\"]" }
        assertEquals(PreferencesRepository.DEFAULT_DRAWER_NAV_ORDER, repo.drawerNavConfig.first().map { it.id })
        assertEquals(listOf("Wind", "Temperature", "Precipitation"), repo.hourlyTabConfig.first().take(3).map { it.id })
    }
}
