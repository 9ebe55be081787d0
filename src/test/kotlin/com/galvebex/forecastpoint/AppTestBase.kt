package com.galvebex.forecastpoint

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galvebex.forecastpoint.data.PreferencesRepository
import com.galvebex.forecastpoint.data.settingsDataStore
import com.galvebex.forecastpoint.stubs.StandInServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/**
 * Starts the stand-in server and, after any seeding, MainActivity; clears the settings after each test.
 * No size qualifiers: with them a dialog's text field never idles under Robolectric.
 */
abstract class AppTestBase {
    @get:Rule val compose = createEmptyComposeRule()
    val server = StandInServer().install()
    val repo = PreferencesRepository(ApplicationProvider.getApplicationContext())
    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch(seed: suspend PreferencesRepository.() -> Unit = {}) {
        runBlocking { repo.seed() }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Waits, letting delayed main-thread work (debounces, timers) run as time passes. */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.waitForIdle()
        condition()
    }

    fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun waitForIcon(description: String) =
        waitFor { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

    @After fun tearDown() {
        if (::scenario.isInitialized) scenario.close()
        server.close()
        runBlocking { ApplicationProvider.getApplicationContext<android.content.Context>().settingsDataStore.edit { it.clear() } }
    }
}
