/*
 * Opens the Hourly screen from the drawer over a seeded US-unit snapshot with Metric chosen. It
 * checks the configured tab order and that a disabled tab is hidden. It also checks that rows show
 * in the place's zone, converted to metric and sorted by time, even though they were seeded out of
 * order.
 */
package com.galvebex.forecastpoint

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galvebex.forecastpoint.data.HourlyRow
import com.galvebex.forecastpoint.data.HourlyTabConfigItem
import com.galvebex.forecastpoint.data.UnitSystem
import com.galvebex.forecastpoint.data.WeatherSnapshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HourlyScreenTest : AppTestBase() {
    // 18:00 UTC on Thursday 2024-06-20 is 1 PM in Chicago.
    private val snapshot = WeatherSnapshot(30.2672, -97.7431, "Austin, TX", "America/Chicago", UnitSystem.Us, 1L, null,
        emptyList(), emptyList(), listOf(
            HourlyRow(1718910000, 70, 55, 50, 10, "0.10 in", 12, "S", null, 30, "Sunny"),
            HourlyRow(1718906400, 66, 54, 52, 20, null, 10, "SW", 20, 40, "Sunny"),
        ))

    @Test fun enabledTabsShowInOrderWithRowsInThePlacesTimeAndTheChosenUnits() {
        // No server: the Hourly preload fails and the seeded snapshot stays.
        System.setProperty("forecastpoint.apiBase", "http://127.0.0.1:9")
        launch {
            saveLastSnapshot(snapshot)
            setActiveLocationId("a")
            setUnitSystem(UnitSystem.Metric)
            // Tides is disabled, so its header must not appear; Precipitation is not listed, and
            // the test expects it after the listed tabs.
            setHourlyTabConfig(listOf(HourlyTabConfigItem("Wind"), HourlyTabConfigItem("Temperature"), HourlyTabConfigItem("Tides", false)))
        }
        waitForIcon("Menu")
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithTag("nav:Hourly").performClick()
        waitForText("WIND")
        // The check compares the headers' left edges, so it holds at any screen width.
        val left = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left }
        assertTrue(left("WIND") < left("TEMPERATURE (°F)") && left("TEMPERATURE (°F)") < left("PRECIPITATION"))
        assertEquals(0, compose.onAllNodesWithText("TIDES").fetchSemanticsNodes().size)
        // Wind first, as configured: in km/h, the earlier hour first.
        compose.onNodeWithText("Thu 1 PM").assertExists()
        // This is the earlier row's 10 mph in km/h: 10 × 1.609344 = 16.09, which rounds to 16.
        compose.onNodeWithText("16 km/h").assertExists()
        compose.onNodeWithText("TEMPERATURE (°F)").performClick()
        // 66 °F gives (66 − 32) × 5/9 = 18.9, which rounds to 19; 70 °F gives 21.1, which rounds
        // to 21.
        waitForText("19°")
        compose.onNodeWithText("21°").assertExists()
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        // The earlier timestamp, seeded second, must be drawn above the later one.
        assertTrue(top("Thu 1 PM") < top("Thu 2 PM"))
    }
}
