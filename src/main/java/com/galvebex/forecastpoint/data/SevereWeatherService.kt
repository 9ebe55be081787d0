/*
 * Gathers severe weather near a point from three sources and gives each result its distance from
 * that point. Tropical storms come from one NHC JSON feed. Tornado reports come from either the
 * SPC daily CSV files or the yearly WCM CSV files, chosen by the window's length. Both report
 * paths build their rows through report(), which measures distance with
 * TideService.haversineMiles, and the public method filters the rows by radius and window. Alerts
 * are the API's active alerts, kept by a match on the event name.
 */
package com.galvebex.forecastpoint.data

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.json.JSONArray

/**
 * Severe weather around a point: NHC tropical cyclones, SPC tornado reports (daily report files
 * for recent windows, the yearly WCM archive for longer ones) and NWS tornado and tropical alerts.
 */
class SevereWeatherService(private val api: NwsApi) {
    /**
     * epochMs is UTC epoch milliseconds, and distanceMiles is measured from the point the caller
     * asked about.
     */
    data class TornadoReport(
        val epochMs: Long,
        val distanceMiles: Double,
        val latitude: Double,
        val longitude: Double,
        val rating: String,
        val location: String,
        val state: String,
        val comments: String,
        val url: String,
    )

    /**
     * intensityKt is null when the feed's intensity text is not a whole number.
     */
    data class TropicalStorm(
        val name: String,
        val classification: String,
        val intensityKt: Int?,
        val latitude: Double,
        val longitude: Double,
        val distanceMiles: Double,
        val url: String,
    )

    data class ActiveAlert(val event: String, val headline: String, val severity: String, val endsEpochMs: Long?)

    data class Snapshot(
        val latitude: Double,
        val longitude: Double,
        val storms: List<TropicalStorm>,
        val reports: List<TornadoReport>,
        val alerts: List<ActiveAlert>,
        val spanDays: Int,
        val startMs: Long,
        val endMs: Long,
        val fetchedAtMs: Long,
        val error: String?,
        val summary: String,
    )

    /**
     * A missing activeStorms array gives an empty list. getDouble throws when a storm lacks a
     * numeric position, and that exception ends the whole call.
     */
    fun fetchTropicalStorms(latitude: Double, longitude: Double): List<TropicalStorm> {
        val storms = api.getJson("https://www.nhc.noaa.gov/CurrentStorms.json").optJSONArray("activeStorms") ?: JSONArray()
        return (0 until storms.length()).map { i ->
            val s = storms.getJSONObject(i)
            val lat = s.getDouble("latitudeNumeric"); val lon = s.getDouble("longitudeNumeric")
            TropicalStorm(
                name = s.optString("name"),
                classification = s.optString("classification"),
                intensityKt = s.optString("intensity").toIntOrNull(),
                latitude = lat,
                longitude = lon,
                distanceMiles = TideService.haversineMiles(latitude, longitude, lat, lon),
                url = s.optJSONObject("publicAdvisory")?.optString("url").orEmpty(),
            )
        }.sortedWith(TropicalStormDistanceComparator())
    }

    /** Tornado reports within [radiusMiles] between the two times, newest first. */
    fun fetchSevereWeatherReports(latitude: Double, longitude: Double, radiusMiles: Double, startMs: Long, endMs: Long): List<TornadoReport> {
        // The daily files are read for windows of up to 30 days (2,592,000,000 ms), and the yearly
        // archive for longer ones. A 7-day window reads nine daily files, while a 90-day window
        // reads the archive.
        val recent = endMs - startMs <= DAILY_MAX_DAYS * 86_400_000L
        val all = if (recent) dailyReports(startMs, endMs, latitude, longitude).sortedWith(DailyTornadoReportEpochComparator())
        else wcmReports(startMs, endMs, latitude, longitude).sortedWith(WcmTornadoReportEpochComparator())
        // The source files cover whole days or years, so both the radius and the inclusive window
        // are applied to every row.
        return all.filter { it.distanceMiles <= radiusMiles && it.epochMs in startMs..endMs }
    }

    /**
     * The test is a case-sensitive substring match, so events such as "Tornado Warning", "Tropical
     * Storm Watch" and "Hurricane Warning" all pass.
     */
    fun fetchLocalSevereAlerts(latitude: Double, longitude: Double): List<ActiveAlert> =
        api.fetchActiveAlerts(latitude, longitude)
            .filter { a -> listOf("Tornado", "Tropical", "Hurricane").any { it in a.event } }
            .map { ActiveAlert(it.event, it.headline, it.severity, it.endsEpochMs) }

    // SPC's report day runs 12Z to 12Z: times before 1200 belong to the next calendar day.
    private fun dailyReports(startMs: Long, endMs: Long, lat: Double, lon: Double): List<TornadoReport> {
        // A day's file holds reports up to 12Z of the next day, so the day before the start can
        // hold reports from the start day's morning.
        val first = LocalDate.ofInstant(Instant.ofEpochMilli(startMs), ZoneOffset.UTC).minusDays(1)
        val last = LocalDate.ofInstant(Instant.ofEpochMilli(endMs), ZoneOffset.UTC)
        return generateSequence(first) { it.plusDays(1) }.takeWhile { !it.isAfter(last) }.flatMap { day ->
            val stamp = day.format(DateTimeFormatter.ofPattern("yyMMdd"))
            // A failed download gives that day no reports instead of failing the whole range.
            val csv = runCatching { api.getString("https://www.spc.noaa.gov/climo/reports/${stamp}_rpts_torn.csv") }.getOrNull()
            // drop(1) skips the header row. limit = 8 leaves any commas in the comments column
            // inside field 7.
            csv.orEmpty().lines().drop(1).mapNotNull { line ->
                val f = line.split(',', limit = 8)
                // Lines without a numeric time, such as blank ones, are skipped.
                val hhmm = f.getOrNull(0)?.toIntOrNull() ?: return@mapNotNull null
                val date = if (hhmm < 1200) day.plusDays(1) else day
                // A time of 930 in day D's file becomes D+1 at 09:30 UTC (930 / 100 = 9, 930 % 100
                // = 30), while 1545 stays on D at 15:45.
                val time = date.atTime(hhmm / 100, hhmm % 100).toInstant(ZoneOffset.UTC).toEpochMilli()
                // Fields read by position: 1 is the rating, 2 the place, 3 the county, 4 the
                // state, 5 and 6 the latitude and longitude, and 7 the comments. A row that
                // reaches this line needs numeric values in fields 5 and 6.
                report(time, f[5].toDouble(), f[6].toDouble(), f[1], "${f[2]}, ${f[3]} Co.", f[4], f.getOrElse(7) { "" },
                    "https://www.spc.noaa.gov/climo/reports/${stamp}_rpts.html", lat, lon)
            }
        }.toList()
    }

    // The WCM archive: one file a year; times are Central Standard Time (UTC-6).
    private fun wcmReports(startMs: Long, endMs: Long, lat: Double, lon: Double): List<TornadoReport> {
        // The range runs over UTC years, so a window that crosses a new year reads both years'
        // files.
        val years = Instant.ofEpochMilli(startMs).atZone(ZoneOffset.UTC).year..Instant.ofEpochMilli(endMs).atZone(ZoneOffset.UTC).year
        return years.flatMap { year ->
            val csv = runCatching { api.getString("https://www.spc.noaa.gov/wcm/data/${year}_torn.csv") }.getOrNull()
            // Blank lines are dropped so a trailing newline yields no row.
            val rows = csv.orEmpty().lines().filter { it.isNotBlank() }
            // A missing or empty file gives that year no reports.
            val header = rows.firstOrNull()?.split(',') ?: return@flatMap emptyList()
            rows.drop(1).mapNotNull { line ->
                val f = header.zip(line.split(',')).toMap()
                val time = runCatching {
                    // The date and time columns are joined into an ISO local date-time and read at
                    // a fixed UTC-6 all year, so a time of 14:30 becomes 20:30 UTC.
                    LocalDateTime.parse("${f["date"]}T${f["time"]}").toInstant(ZoneOffset.ofHours(-6)).toEpochMilli()
                }.getOrNull() ?: return@mapNotNull null
                val slat = f["slat"]?.toDoubleOrNull() ?: return@mapNotNull null
                val slon = f["slon"]?.toDoubleOrNull() ?: return@mapNotNull null
                val mag = f["mag"]?.toIntOrNull()
                // A missing or negative mag gives "UNK", and otherwise the rating is "EF" followed
                // by the number, so a mag of 2 becomes "EF2".
                report(time, slat, slon, if (mag == null || mag < 0) "UNK" else "EF$mag",
                    "%.2f, %.2f".format(Locale.US, slat, slon), f["st"].orEmpty(), "",
                    "https://www.spc.noaa.gov/wcm/", lat, lon)
            }
        }
    }

    /**
     * Distance is measured from the queried point (lat, lon) to the report's point (rLat, rLon).
     */
    private fun report(
        time: Long, rLat: Double, rLon: Double, rating: String, location: String, state: String, comments: String,
        url: String, lat: Double, lon: Double,
    ) = TornadoReport(time, TideService.haversineMiles(lat, lon, rLat, rLon), rLat, rLon, rating, location, state, comments, url)

    companion object {
        /** Windows up to this many days read the daily report files. */
        const val DAILY_MAX_DAYS = 30
    }
}

/** "2024-05-01" for an epoch millisecond, in UTC. */
internal fun formatEpochDateUtc(epochMs: Long): String =
    DateTimeFormatter.ISO_LOCAL_DATE.format(Instant.ofEpochMilli(epochMs).atZone(ZoneOffset.UTC))
