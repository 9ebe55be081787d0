package com.galvebex.forecastpoint.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONObject

/**
 * The stand-in hazard services: NOAA SWPC (Kp forecast and solar-wind Bz, computed from the time),
 * the USGS FDSN event query, the NHC current storms and SPC tornado reports (daily files and the
 * yearly WCM archive), from stubs/data/quakes.csv, storms.csv and reports.csv, filtered by the
 * request's point, radius and time window.
 */
internal fun StandInServer.hazardRoutes() {
    val swpcTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneOffset.UTC)
    route("services.swpc.noaa.gov/products/noaa-planetary-k-index-forecast.json") { r ->
        val block = r.now.epochSecond / 10_800 * 10_800
        JSONArray().put(JSONArray(listOf("time_tag", "kp", "observed", "noaa_scale"))).apply {
            for (i in -56..24) {
                val t = block + i * 10_800L
                put(JSONArray(listOf(swpcTime.format(Instant.ofEpochSecond(t)), "%.2f".format(Locale.US, kp(t)),
                    if (i <= 0) "observed" else "predicted", JSONObject.NULL)))
            }
        }
    }
    route("services.swpc.noaa.gov/products/solar-wind/mag-1-day.json") { r ->
        val minute = r.now.epochSecond / 60 * 60
        JSONArray().put(JSONArray(listOf("time_tag", "bx_gsm", "by_gsm", "bz_gsm", "lon_gsm", "lat_gsm", "bt"))).apply {
            for (i in -1439..0) {
                val t = minute + i * 60L
                val bz = -2 * (kp(t) - 2) + 3 * sin(2 * PI * t / 5_400.0)
                put(JSONArray(listOf(swpcTime.format(Instant.ofEpochSecond(t)), "1.00", "2.00", "%.2f".format(Locale.US, bz), "0", "0", "5.00")))
            }
        }
    }
    route("earthquake.usgs.gov/fdsnws/event/1/query") { r ->
        val lat = r.double("latitude"); val lon = r.double("longitude")
        val from = Instant.parse(r.params.getValue("starttime")).toEpochMilli()
        val to = Instant.parse(r.params.getValue("endtime")).toEpochMilli()
        val features = rows("quakes.csv").map { q -> q to daysAgo(r.now, q[6].toLong()) }
            .filter { (q, t) ->
                t in from..to && q[1].toDouble() >= (r.params["minmagnitude"]?.toDouble() ?: 0.0) &&
                    haversine(lat, lon, q[3].toDouble(), q[4].toDouble()) * 1.609344 <= r.double("maxradiuskm")
            }
            .sortedByDescending { it.second }.take(r.params["limit"]?.toInt() ?: 20_000)
            .map { (q, t) ->
                JSONObject().put("id", q[0]).put("properties", JSONObject().put("mag", q[1].toDouble()).put("place", q[2])
                    .put("time", t).put("url", "https://earthquake.usgs.gov/earthquakes/eventpage/${q[0]}"))
                    .put("geometry", JSONObject().put("type", "Point").put("coordinates", JSONArray(listOf(q[4].toDouble(), q[3].toDouble(), q[5].toDouble()))))
            }
        JSONObject().put("type", "FeatureCollection").put("features", JSONArray(features))
    }
    route("www.nhc.noaa.gov/CurrentStorms.json") { _ ->
        JSONObject().put("activeStorms", JSONArray(rows("storms.csv").map { s ->
            JSONObject().put("id", s[0]).put("name", s[1]).put("classification", s[2]).put("intensity", s[3]).put("pressure", s[4])
                .put("latitudeNumeric", s[5].toDouble()).put("longitudeNumeric", s[6].toDouble())
                .put("publicAdvisory", JSONObject().put("url", "https://www.nhc.noaa.gov/text/${s[0]}.shtml"))
        }))
    }
    route("www.spc.noaa.gov/climo/reports/") { r ->
        // A report belongs to the SPC day that starts at 12Z: before 1200 it is the previous date's.
        val day = LocalDate.parse(r.path.substringAfterLast('/').take(6), DateTimeFormatter.ofPattern("yyMMdd"))
        "Time,F_Scale,Location,County,State,Lat,Lon,Comments\n" + reports(r.now)
            .filter { (row, date) -> (if (row[1].toInt() < 1200) date.minusDays(1) else date) == day }
            .joinToString("") { (row, _) -> "${row[1]},${row[2]},${row[3]},${row[4]},${row[5]},${row[6]},${row[7]},${row[8]}\n" }
    }
    route("www.spc.noaa.gov/wcm/data/") { r ->
        val year = r.path.substringAfterLast('/').take(4).toInt()
        "om,yr,mo,dy,date,time,tz,st,mag,slat,slon\n" + reports(r.now).withIndex()
            .filter { it.value.second.year == year }
            .joinToString("") { (i, pair) ->
                val (row, date) = pair
                // WCM times are Central Standard Time, six hours behind the UTC of the reports.
                val cst = date.atTime(row[1].toInt() / 100, row[1].toInt() % 100).minusHours(6)
                val mag = row[2].removePrefix("EF").toIntOrNull() ?: -9
                "${i + 1},${cst.year},${cst.monthValue},${cst.dayOfMonth},${cst.toLocalDate()},${cst.toLocalTime()}:00,3,${row[5]},$mag,${row[6]},${row[7]}\n"
            }
    }
}

// The reports with their UTC dates.
private fun StandInServer.reports(now: Instant) =
    rows("reports.csv").map { it to LocalDate.ofInstant(now, ZoneOffset.UTC).minusDays(it[0].toLong()) }

private fun daysAgo(now: Instant, days: Long) = now.toEpochMilli() / 3_600_000 * 3_600_000 - days * 86_400_000L

/** Kp over a 27-day solar rotation: quiet most days, a storm of up to Kp 7 once a rotation. */
internal fun kp(epochSec: Long): Double {
    val rotation = sin(2 * PI * epochSec / (27 * 86_400.0))
    return 1.3 + 5.7 * max(0.0, rotation).let { it * it * it * it } + 0.6 * sin(2 * PI * epochSec / 86_400.0).let { it * it }
}
