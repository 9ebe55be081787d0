/*
 * Checks Units conversions between US and metric at fixed values, including a radius that goes to
 * km and back to miles.
 */
package com.galvebex.forecastpoint.util

import org.junit.Assert.assertEquals
import org.junit.Test

class UnitsTest {
    @Test fun convertsBetweenTheSystems() {
        // 66 °F gives (66 - 32) * 5 / 9 ≈ 18.9, which is shown as 19.
        assertEquals("19° C", Units.temperature(66, storedMetric = false, displayMetric = true))
        assertEquals("66° F", Units.temperature(19, storedMetric = true, displayMetric = false))
        // 10 mph times 1.609 is about 16.1, which is shown as 16 km/h.
        assertEquals("16 km/h", Units.wind(10, storedMetric = false, displayMetric = true))
        assertEquals("25.4 mm", Units.precipitation("1.00 in", storedMetric = false, displayMetric = true))
        assertEquals("1.00 in", Units.precipitation("25.4 mm", storedMetric = true, displayMetric = false))
        assertEquals("1.6 km", Units.visibilityAmount(1.0, storedMetric = false, displayMetric = true))
        assertEquals("0.30 m", Units.tideHeight(1.0, storedMetric = false, displayMetric = true))
        // 250 miles times 1.609344 is about 402.3, which is shown as 402 km. Entering 402 km gives
        // back 250 miles.
        assertEquals("402 km", Units.distanceFromMiles(250.0, displayMetric = true))
        assertEquals(250, Units.hazardRadiusEntryToMiles(402, displayMetric = true))
    }
}
