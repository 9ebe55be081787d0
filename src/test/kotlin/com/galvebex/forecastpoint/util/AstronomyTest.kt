/*
 * Checks Astronomy against known sun and moon events in the New York zone, with tolerances of a
 * few minutes. The Sun test also expects a null sunset in polar summer, and the Moon test checks
 * phase names and illumination.
 */
package com.galvebex.forecastpoint.util

import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AstronomyTest {
    private val zone = ZoneId.of("America/New_York")

    /**
     * Converts an epoch-millisecond time to minutes after local midnight in New York. A null time
     * fails the test through !!.
     */
    private fun minutes(ms: Long?) = LocalTime.ofInstant(java.time.Instant.ofEpochMilli(ms!!), zone).toSecondOfDay() / 60.0

    @Test fun sunTimesForWashingtonOnTheSolstice() {
        // Published: sunrise 5:42, sunset 20:37, civil dawn 5:10, dusk 21:10 (EDT).
        val sun = Astronomy.sunTimes(LocalDate.of(2024, 6, 20), zone, 38.8951, -77.0364)
        assertEquals(5 * 60 + 42.0, minutes(sun.sunrise), 2.0)
        assertEquals(20 * 60 + 37.0, minutes(sun.sunset), 2.0)
        assertEquals(5 * 60 + 10.0, minutes(sun.civilDawn), 2.0)
        assertEquals(21 * 60 + 10.0, minutes(sun.civilDusk), 2.0)
        // A day length of 14 h 55 min, which is 895 minutes, is expected within 3 minutes.
        assertEquals(14 * 60 + 55.0, sun.dayLengthMs!! / 60_000.0, 3.0)
        // No sunset at midsummer north of the Arctic Circle.
        assertEquals(null, Astronomy.sunTimes(LocalDate.of(2024, 6, 20), ZoneId.of("UTC"), 78.2, 15.6).sunset)
    }

    @Test fun moonPhaseAndIllumination() {
        // Full moon 2024-06-22 01:08 UTC, new moon 2024-06-06 12:38 UTC, first quarter 06-14.
        val full = Astronomy.moon(LocalDate.of(2024, 6, 21), zone, 38.8951, -77.0364)
        assertEquals("Full Moon", full.phaseName)
        // Illumination must be above 0.97 on the night before full moon. At least one of moonrise
        // and moonset must fall on that date.
        assertTrue(full.illumination > 0.97)
        assertTrue(full.moonrise != null || full.moonset != null)
        assertEquals("New Moon", Astronomy.moon(LocalDate.of(2024, 6, 6), zone, 38.8951, -77.0364).phaseName)
        assertEquals("First Quarter", Astronomy.moon(LocalDate.of(2024, 6, 14), zone, 38.8951, -77.0364).phaseName)
    }
}
