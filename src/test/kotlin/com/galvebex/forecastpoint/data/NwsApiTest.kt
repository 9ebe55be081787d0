package com.galvebex.forecastpoint.data

import com.galvebex.forecastpoint.stubs.StandInServer
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NwsApiTest {
    private val server = StandInServer().install()
    private val api = NwsApi()

    @After fun stop() = server.close()

    @Test fun forecastHoldsDaysHoursAlertsTidesAndExtrasInTheChosenUnits() = runBlocking {
        val us = api.fetchWeather(29.3013, -94.7977, "Galveston", metric = false)
        assertEquals("Galveston", us.locationName)
        assertEquals("America/Chicago", us.timeZoneId)
        assertEquals(UnitSystem.Us, us.units)
        // A day takes the night after it; the first may be a night alone, the last a day alone.
        assertTrue(us.days.size >= 7 && us.days.drop(1).dropLast(1).all { it.high != null && it.low != null })
        // Exactly 48 hourly rows are expected, in ascending time order.
        assertEquals(48, us.hourly.size)
        assertEquals(us.hourly.sortedBy { it.epochSec }, us.hourly)
        assertTrue(us.hourly.all { it.uvIndex != null && it.visibility != null && it.pressureHpa != null && it.airQualityIndex != null })
        assertTrue(us.hourly.first().precipAmount!!.endsWith(" in"))
        assertEquals(listOf("Coastal Flood Advisory", "Tropical Storm Warning"), us.alerts.map { it.event })
        // The station id is kept as a string, so the leading zero survives.
        assertEquals("08771450", us.tideInfo!!.stationId)
        // Every past hourly time must have a tide reading, so the tide series covers the hours
        // already gone.
        assertTrue(us.tideInfo!!.hourlyFeet.keys.containsAll(us.hourly.map { it.epochSec!! }.filter { it < System.currentTimeMillis() / 1000 }))

        val metric = api.fetchWeather(29.3013, -94.7977, "Galveston", metric = true, includeTides = false, includeAirQuality = false)
        // Metric temperatures must match the US ones converted, within one degree; 86 °F gives (86
        // - 32) * 5 / 9 = 30 °C.
        assertEquals(((us.hourly[0].temperature!! - 32) * 5 / 9.0).roundToInt().toDouble(), metric.hourly[0].temperature!!.toDouble(), 1.0)
        assertTrue(metric.hourly.first().precipAmount!!.endsWith(" mm"))
        // Turning off tides gives TideResult.EMPTY instead of null, and turning off air quality
        // leaves the index null.
        assertEquals(TideService.TideResult.EMPTY, metric.tideInfo)
        assertNull(metric.hourly.first().airQualityIndex)
    }

    @Test fun inlandWaterLevelComesFromTheNearestRecentGaugeAcrossPages() {
        // Three gauges on two pages: the nearest is stale, the nearest recent one is on page two.
        val tides = TideService(api).fetchHourlyTides(30.2672, -97.7431)
        assertEquals("08154700", tides.stationId)
        assertEquals("LAKE AUSTIN AT AUSTIN, TX", tides.stationName)
        // Seven days of readings span four history pages.
        assertTrue(tides.hourlyFeet.size >= 168)
        assertTrue(tides.hourlyFeet.values.all { it in 492.0..493.0 })
    }

    @Test fun aFailedForecastFailsTheFetchWhileTheOtherWorkersFallBack() = runBlocking {
        // London lies outside the forecast service's area, so fetchWeather has to fail as a whole.
        val failure = runCatching { api.fetchWeather(51.5, -0.12, "London", metric = true) }
        assertTrue(failure.isFailure)
        // The deferred helpers do not throw. A failed request gives null, or GridSeries.EMPTY for
        // the grid.
        assertNull(api.fetchDigitalDeferred("51.5000", "-0.1200", 1))
        assertEquals(NwsApi.GridSeries.EMPTY, api.fetchGridDeferred(51.5, -0.12, true))
        assertNull(api.fetchAlertsDeferred(51.5, -0.12))
        // Denver lies inside coverage and has no alerts, so an empty list means "none" while null
        // means "failed".
        assertEquals(emptyList<WeatherHazard>(), api.fetchAlertsDeferred(39.7, -104.99))
    }

    @Test fun searchKeepsDistinctSettlementsUpToEight() {
        // Eight settlements named Springfield are kept, each with its own name, and Illinois ranks
        // first.
        val springfields = api.searchPlaces("Springfield")
        assertEquals(8, springfields.size)
        assertEquals(8, springfields.map { it.name }.toSet().size)
        assertEquals("Springfield, IL", springfields.first().name)
        assertEquals(listOf("Portland, OR", "Portland, ME"), api.searchPlaces("Portland").map { it.name })
        // The abbreviation finds nothing freeform; the structured search adds the place.
        assertEquals(listOf("Springfield, MO"), api.searchPlaces("Springfield, MO").map { it.name })
    }

    @Test fun reverseGeocodingNamesTheNearestPlaceOrFallsBackToCoordinates() = runBlocking {
        val near = api.reverseGeocodeCoroutine(29.31, -94.79)
        assertEquals("Galveston, TX", near.name)
        assertEquals(29.31, near.latitude, 0.0)
        val sea = api.reverseGeocodeCoroutine(27.0, -89.0)
        // Open water has no settlement within 25 miles, so the name becomes the coordinates with
        // five decimals.
        assertEquals("27.00000, -89.00000", sea.name)
        assertNotNull(sea.displayName)
    }
}
