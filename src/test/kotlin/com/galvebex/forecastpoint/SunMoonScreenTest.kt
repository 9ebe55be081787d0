package com.galvebex.forecastpoint

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.galvebex.forecastpoint.data.UnitSystem
import com.galvebex.forecastpoint.data.WeatherSnapshot
import com.galvebex.forecastpoint.util.Astronomy
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SunMoonScreenTest : AppTestBase() {
    private val zone = ZoneId.of("America/Chicago")

    /**
     * The default point, 35.34, -97.49, is the one the expected quake and storm texts belong to;
     * the storm sort test passes its own point.
     */
    private fun open(body: String, lat: Double = 35.34, lon: Double = -97.49) {
        launch {
            saveLastSnapshot(WeatherSnapshot(lat, lon, "Here", zone.id, UnitSystem.Us, 1L, null, emptyList(), emptyList(), emptyList()))
            setActiveLocationId("m")
        }
        waitForIcon("Sun & Moon")
        compose.onNodeWithContentDescription("Sun & Moon").performClick()
        compose.onNodeWithText(body).performClick()
    }

    /**
     * This is the node's vertical offset in the root, so a smaller value means the text sits
     * higher on screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test fun eachBodyShowsItsDataForThePlace() {
        open("Sun")
        waitForText("Sunrise")
        // The tab chips may be off screen, so each one is scrolled into view before it is clicked.
        compose.onNodeWithText("Moon").performScrollTo().performClick()
        waitForText("Illumination")
        compose.onNodeWithText("Space").performScrollTo().performClick()
        // Kp text carries a changing number, so the test only looks for any node that contains "Kp
        // ".
        waitFor { compose.onAllNodes(androidx.compose.ui.test.hasText("Kp ", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Quakes").performScrollTo().performClick()
        waitForText("8 km NNE of Prague, Oklahoma")
        compose.onNodeWithText("Storms").performScrollTo().performClick()
        waitForText("Tornado Warning")
        compose.onNodeWithText("3 N Moore, Cleveland Co.").assertExists()
    }

    @Test fun aTemporaryHistoryAsksAgainAndLeavesTheSettings() {
        open("Quakes")
        waitForText("5 km S of Guthrie, Oklahoma")
        // The chip shows the stored radius and history window. Picking "3 days" here is expected
        // to change only this view.
        compose.onNodeWithText("250 mi · 1 week ▾").performClick()
        compose.onNodeWithText("3 days").performClick()
        // The Guthrie quake falls outside three days and must disappear, while the Prague one
        // stays.
        waitFor { compose.onAllNodesWithText("5 km S of Guthrie, Oklahoma").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("8 km NNE of Prague, Oklahoma").assertExists()
        // This is the last USGS request. Its starttime is URL-encoded, so "%3A" is turned back
        // into ':' before parsing. The gap from now to that time must come to 3 days, within 0.1
        // day.
        val query = server.requests.last { it.startsWith("earthquake.usgs.gov") }
        val start = Instant.parse(Regex("starttime=([^&]+)").find(query)!!.groupValues[1].replace("%3A", ":"))
        assertEquals(3.0, (System.currentTimeMillis() - start.toEpochMilli()) / 86_400_000.0, 0.1)
        // The stored history setting is still 7 days, so the temporary pick did not write to the
        // settings.
        assertEquals(7, runBlocking { repo.hazardHistoryDays.first() })
    }

    @Test fun theStormListSortsNewestOrNearest() {
        open("Storms", 35.33, -96.93)
        waitForText("EF2")
        // With the default newest-first order, EF1 is expected above UNK, and UNK above EF2.
        assertTrue(top("EF1") < top("UNK") && top("UNK") < top("EF2"))
        compose.onNodeWithText("Nearest").performClick()
        // Switching to Nearest must move EF2 above EF1, while EF1 stays above UNK.
        waitFor { top("EF2") < top("EF1") }
        assertTrue(top("EF1") < top("UNK"))
    }

    @Test fun aPickedDayChangesTheSunTimes() {
        open("Sun")
        // The day three days ahead in the screen's zone is the one picked from the date strip.
        val day = LocalDate.now(zone).plusDays(3)
        // Sunrise is computed with the same coordinates that open uses by default and formatted as
        // the screen shows it, so the test does not depend on fixed times.
        val sunrise = { date: LocalDate ->
            DateTimeFormatter.ofPattern("h:mm a", Locale.US)
                .format(Instant.ofEpochMilli(Astronomy.sunTimes(date, zone, 35.34, -97.49).sunrise!!).atZone(zone))
        }
        waitForText("Sunrise")
        // Today's sunrise must be shown first, so the later check proves that the text changed.
        waitForText(sunrise(LocalDate.now(zone)))
        // The strip lies below the fold: its chip is picked through its click action.
        compose.onNodeWithText(day.format(DateTimeFormatter.ofPattern("MMM d", Locale.US))).performSemanticsAction(SemanticsActions.OnClick)
        // The heading switches to the weekday form of the picked date, which marks the pick as
        // applied.
        waitForText(day.format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US)))
        compose.onNodeWithText(sunrise(day)).assertExists()
    }
}
