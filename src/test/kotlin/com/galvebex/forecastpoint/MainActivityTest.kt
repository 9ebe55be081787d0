package com.galvebex.forecastpoint

import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.galvebex.forecastpoint.data.DayForecast
import com.galvebex.forecastpoint.data.SavedLocation
import com.galvebex.forecastpoint.data.UnitSystem
import com.galvebex.forecastpoint.data.WeatherSnapshot
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTestBase() {
    /**
     * A cached snapshot under a made-up name, so whatever shows from it is known to come from the
     * cache.
     */
    private val galveston = WeatherSnapshot(29.3013, -94.7977, "Cachedville", "America/Chicago", UnitSystem.Us, 1L, null,
        listOf(DayForecast("Someday", 80, 70, null, "Sunny", "Sunny.", null)), emptyList(), emptyList())

    @Test fun opensOnForecastWithTheCachedSnapshotAndAFailedRefreshShowsTheError() {
        // With no server at this address the refresh fails, while the cached days must stay on
        // screen.
        System.setProperty("forecastpoint.apiBase", "http://127.0.0.1:9")
        launch { saveLastSnapshot(galveston); setActiveLocationId("g") }
        waitForText("Someday")
        compose.onNodeWithText("80° / 70°").assertExists()
        // Matched as a substring, since only the start of the message is fixed here.
        waitFor { compose.onAllNodes(androidx.compose.ui.test.hasText("Couldn't load", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Someday").assertExists()
    }

    @Test fun aSearchPickLoadsThatPlacesForecast() {
        launch()
        waitForIcon("Add City")
        compose.onNodeWithContentDescription("Add City").performClick()
        waitFor { compose.onAllNodes(hasTestTag("search")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("search").performTextInput("Portland")
        waitForText("Portland, OR")
        compose.onNodeWithText("Portland, OR").performClick()
        // The pick is saved asynchronously, so the test polls the stored snapshot rather than the
        // screen.
        waitFor { runBlocking { repo.lastSnapshot.first() }?.locationName == "Portland, OR" }
        waitForText(runBlocking { repo.lastSnapshot.first() }!!.days.first().name)
        // The active id of a searched place is its coordinates joined by a comma.
        assertEquals("45.5152,-122.6784", runBlocking { repo.activeId.first() })
    }

    @Test fun aFavoriteIsStarredRenamedAndRemovedFromTheDrawer() {
        launch { saveLastSnapshot(galveston.copy(locationName = "Galveston, TX")); setActiveLocationId("g") }
        waitForIcon("Favorite")
        compose.onNodeWithContentDescription("Favorite").performClick()
        waitFor { runBlocking { repo.favorites.first() }.isNotEmpty() }
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithContentDescription("Rename Galveston, TX").performClick()
        // A blank name must leave Rename disabled.
        compose.onNode(hasSetTextAction()).performTextReplacement("   ")
        compose.onNodeWithText("Rename").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextReplacement("Home")
        compose.onNodeWithText("Rename").performClick()
        // The favourite keeps the snapshot's coordinates and the active id g; only the name
        // changes.
        waitFor { runBlocking { repo.favorites.first() } == listOf(SavedLocation("g", "Home", 29.3013, -94.7977)) }
        waitForIcon("Remove Home")
        compose.onNodeWithContentDescription("Remove Home").performClick()
        waitFor { runBlocking { repo.favorites.first() }.isEmpty() }
    }

    @Test fun movingTheTitleBarToTheBottomIsSavedAndShown() {
        launch()
        waitForIcon("Menu")
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithTag("nav:Settings").performClick()
        waitForText("Title bar at bottom")
        compose.onNodeWithTag("Title bar at bottom").performClick()
        waitFor { runBlocking { repo.titleBarAtBottom.first() } }
        waitForIcon("Back")
        val back = compose.onNodeWithContentDescription("Back").fetchSemanticsNode().boundsInRoot
        // A Back icon whose top lies below half the root height puts the bar in the bottom half.
        assertTrue(back.top > compose.onRoot().fetchSemanticsNode().boundsInRoot.height / 2)
    }

    @Test fun aDrawerDragReordersTheEntriesAndSavesTheOrder() {
        launch()
        waitForIcon("Menu")
        compose.onNodeWithContentDescription("Menu").performClick()
        // The press is held for 1000 ms before moving; then ten moves of a quarter of the entry's
        // height carry it 2.5 entries down.
        compose.onNodeWithTag("nav:Hourly").performTouchInput {
            down(center)
            advanceEventTime(1_000)
            repeat(10) { moveBy(androidx.compose.ui.geometry.Offset(0f, height * 0.25f)) }
            up()
        }
        // Only the first three saved ids are checked, with Hourly expected third after Search and
        // Map.
        waitFor { runBlocking { repo.drawerNavConfig.first() }.map { it.id }.take(3) == listOf("Search", "Map", "Hourly") }
    }

    @Test fun radarOpensTheNwsRadarPageAndAboutShowsTheVersion() {
        launch { saveLastSnapshot(galveston); setActiveLocationId("g") }
        waitForIcon("Radar")
        compose.onNodeWithContentDescription("Radar").performClick()
        // Robolectric records the started intent instead of opening a browser, and
        // nextStartedActivity returns it.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.startsWith("https://radar.weather.gov/?settings=v1_"))
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithTag("nav:About").performClick()
        waitForText("Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
    }

    @Test fun autoRefreshFetchesAgainAfterTheInterval() {
        launch { saveLastSnapshot(galveston); setActiveLocationId("g"); setIntervalMinutes(15) }
        // Forecast fetches are picked out of the server log by their FcstType=json query.
        val forecasts = { server.requests.count { "FcstType=json" in it } }
        waitFor { forecasts() == 1 }
        // Advancing the main looper 16 minutes passes the 15-minute interval once, so exactly one
        // more fetch is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
        waitFor { forecasts() == 2 }
    }

    @Test fun aDownwardPullOnTheForecastFetchesItAgain() {
        launch { saveLastSnapshot(galveston); setActiveLocationId("g") }
        val forecasts = { server.requests.count { "FcstType=json" in it } }
        // Waits until the launch fetch has finished, so the pull starts a new fetch rather than
        // overlapping the first.
        waitFor { var loading = true; scenario.onActivity { loading = it.viewModel.loading.value }; !loading && forecasts() == 1 }
        // The swipe starts at the Favorite icon's centre and drags 600 px down.
        compose.onNodeWithContentDescription("Favorite").performTouchInput { swipeDown(startY = centerY, endY = centerY + 600f) }
        waitFor { forecasts() == 2 }
    }
}
