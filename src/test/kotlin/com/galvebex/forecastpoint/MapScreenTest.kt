/*
 * Drives the map screen under Robolectric through the Compose test rule and helpers inherited from
 * AppTestBase. Each test first calls openMap, which can store a Galveston snapshot and an active
 * location id, then opens the drawer and picks the Map entry. The "My location" icon showing up is
 * taken as the sign that the map is ready. The tests then tap, search or ask for the device fix
 * and wait for the text that results. One test also reads the repository's last snapshot to check
 * that the picked place was stored.
 */
package com.galvebex.forecastpoint

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.galvebex.forecastpoint.data.UnitSystem
import com.galvebex.forecastpoint.data.WeatherSnapshot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapScreenTest : AppTestBase() {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * With seedGalveston false, openMap stores no snapshot and no active id before the screen
     * opens; the permission test relies on that.
     */
    private fun openMap(seedGalveston: Boolean = true) {
        launch {
            if (seedGalveston) {
                saveLastSnapshot(WeatherSnapshot(29.3013, -94.7977, "Here", "America/Chicago", UnitSystem.Us, 1L, null, emptyList(), emptyList(), emptyList()))
                setActiveLocationId("g")
            }
        }
        // The drawer button has to be on screen before the click, and the Map entry only exists
        // once the drawer is open, so these steps must run in this order.
        waitForIcon("Menu")
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithTag("nav:Map").performClick()
        waitForIcon("My location")
    }

    @Test fun aTapNamesThePlaceAndUseMakesItTheForecastPlace() {
        openMap()
        // The test expects the map to be centred on the stored point near 29.30, -94.80, so a tap
        // at its centre is named "Galveston, TX".
        compose.onNodeWithTag("map").performTouchInput { click(center) }
        waitForText("Use Galveston, TX")
        compose.onNodeWithText("Use Galveston, TX").performClick()
        // waitFor polls, and each poll reads the flow's current value with runBlocking until the
        // stored name becomes the tapped place.
        waitFor { runBlocking { repo.lastSnapshot.first() }?.locationName == "Galveston, TX" }
    }

    @Test fun aSearchResultBecomesThePendingPlace() {
        openMap()
        // Typing into the search field is expected to list "Portland, ME", and picking it makes
        // that place pending rather than saved.
        compose.onNodeWithTag("mapSearch").performTextInput("Portland")
        waitForText("Portland, ME")
        compose.onNodeWithText("Portland, ME").performClick()
        waitForText("Use Portland, ME")
    }

    @Test fun myLocationCentresOnTheFixAndSaysWhenPermissionIsMissing() {
        openMap(seedGalveston = false)
        // No permission has been granted yet, so the first press must give the explanation instead
        // of a position.
        compose.onNodeWithContentDescription("My location").performClick()
        waitForText("Location permission is needed to show your location")

        // The permission is granted before the fix is planted and the button is pressed again, so
        // the second press reads the last known GPS location.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.2672; longitude = -97.7431; time = System.currentTimeMillis() }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        compose.onNodeWithContentDescription("My location").performClick()
        // The fix 30.2672, -97.7431 is expected back with four decimals.
        waitForText("You are at 30.2672, -97.7431")
    }
}
