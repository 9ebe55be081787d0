package com.galvebex.forecastpoint.data

import com.galvebex.forecastpoint.data.SpaceWeatherService.Point
import com.galvebex.forecastpoint.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HazardServicesTest {
    private val server = StandInServer().install()
    private val api = NwsApi()
    private val now = System.currentTimeMillis()
    private val day = 86_400_000L

    @After fun stop() = server.close()

    @Test fun spaceWeatherSeriesAndTheAlertLevelWithinTheHorizon() {
        val snapshot = SpaceWeatherService(api).fetch()
        assertEquals(81, snapshot.kp.size)
        assertEquals(1440, snapshot.bz.size)
        assertEquals(snapshot.kp.sortedBy { it.epochMs }, snapshot.kp)

        val hour = 3_600_000L
        // The forecast has a past point at Kp 9.0, one at 6.3 three hours ahead and one at 8.0
        // sixty hours ahead, with no Bz data.
        val forecast = SpaceWeatherService.Snapshot(listOf(Point(now - 6 * hour, 9.0), Point(now + 3 * hour, 6.3), Point(now + 60 * hour, 8.0)), emptyList(), now)
        // The past Kp 9 point is not expected to count. Within 48 hours only 6.3 applies, which
        // gives level 2 and active. With 72 hours the 8.0 point raises the level to 4, but with a
        // second threshold of 5 it is not active. With thresholds 3 and 4 and a 48-hour horizon,
        // no alert is expected.
        assertEquals(SpaceWeatherService.SpaceWeatherAlert(2, 6.3, now + 3 * hour, true), SpaceWeatherService.alert(forecast, 1, 2, 48, now))
        assertEquals(4, SpaceWeatherService.alert(forecast, 1, 5, 72, now)!!.level)
        assertEquals(false, SpaceWeatherService.alert(forecast, 1, 5, 72, now)!!.active)
        assertNull(SpaceWeatherService.alert(forecast, 3, 4, 48, now))
    }

    @Test fun earthquakesWithinTheRadiusAndWindowNewestFirst() {
        val quakes = EarthquakeService(api)
        val week = quakes.fetch(35.34, -97.49, 100, now - 7 * day, now)
        assertEquals(listOf("ok2001", "ok2002"), week.quakes.map { it.id })
        assertEquals(49.0, week.quakes[0].distanceMiles, 2.0)
        assertEquals(4.2, week.quakes[0].magnitude, 0.0)
        // Cutting the radius to 40 miles drops ok2001, the event about 49 miles away.
        assertEquals(listOf("ok2002"), quakes.fetch(35.34, -97.49, 40, now - 7 * day, now).quakes.map { it.id })
        // A three-day window keeps only ok2001, so ok2002 is older than three days.
        assertEquals(listOf("ok2001"), quakes.fetch(35.34, -97.49, 100, now - 3 * day, now).quakes.map { it.id })
        // Two years ask for M3.5 and up.
        assertEquals(listOf("ci4002"), quakes.fetch(36.0, -120.0, 100, now - 730 * day, now).quakes.map { it.id })
    }

    @Test fun severeWeatherAroundAPoint() = runBlocking {
        val service = SevereWeatherService(api)
        // A 7-day span around Oklahoma finds no storm within 100 miles. The summary still counts
        // both active storms worldwide.
        val week = service.fetchAroundSnapshot(100, null, null, 7, 35.34, -97.49)
        assertEquals(emptyList<SevereWeatherService.TropicalStorm>(), week.storms)
        assertEquals(listOf("EF1", "UNK", "EF2"), week.reports.map { it.rating })
        assertEquals(listOf("Tornado Warning"), week.alerts.map { it.event })
        assertEquals(7, week.spanDays)
        assertTrue(week.summary.startsWith("NHC tropical within 100 mi: 0 (2 active worldwide)"))
        // A longer window reads the yearly archive, whose rows are placed by coordinates.
        val year = service.fetchAroundSnapshot(100, null, null, 365, 35.34, -97.49)
        assertEquals(listOf("EF1", "UNK", "EF2", "EF3"), year.reports.map { it.rating })
        // The archive rows carry only coordinates, so the location is formatted from slat and
        // slon.
        assertEquals("35.24, -97.72", year.reports.last().location)
        // A 1000-mile radius around Galveston reaches the stored storm Dolly.
        val storms = service.fetchAroundSnapshot(1000, null, null, 7, 29.3, -94.8)
        assertEquals(listOf("Dolly"), storms.storms.map { it.name })
    }

    @Test fun aFailingSourceLeavesTheOthers() = runBlocking {
        // A route that returns null stands for a failed NHC answer. The reports and alerts must
        // still arrive in full.
        server.route("www.nhc.noaa.gov/CurrentStorms.json") { null }
        val snapshot = SevereWeatherService(api).fetchAroundSnapshot(1000, null, null, 7, 35.34, -97.49)
        assertEquals(0, snapshot.storms.size)
        assertEquals(3, snapshot.reports.size)
        assertEquals(1, snapshot.alerts.size)
    }
}
