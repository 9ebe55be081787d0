/*
 * Answers the app's outside HTTP calls with JSON built from the request's point and time and from
 * pipe-separated rows in the data folder. Each request is logged, then matched against the
 * registered routes in the order they were added, and the first route whose key starts its path
 * gives the answer. A result is sent as 200, null as 404, and a thrown error as 500 with an
 * X-Error header. install sets the property the app reads, and close clears it and stops the
 * server.
 */
package com.galvebex.forecastpoint.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the outside servers the app calls, which can't be reached here: forecast.weather.gov
 * (MapClick json and digitalJSON), api.weather.gov (points, gridpoints, active alerts), the USGS
 * water-data API, Open-Meteo (forecast and air quality), Nominatim (search and reverse) and the
 * hazard services of Hazards.kt (SWPC, USGS earthquakes, NHC, SPC).
 * It listens on a free loopback port; with the system property forecastpoint.apiBase set to [url]
 * the app sends https://HOST/path?query here as /HOST/path?query. Every answer is computed from the
 * request (its point, its time window) and the small data files in stubs/data.
 */
class StandInServer(private val dataDir: File = File("stubs/data")) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = LinkedHashMap<String, (Request) -> Any?>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** Every request answered, as HOST/path?query, for tests that count calls. */
    val requests = java.util.concurrent.CopyOnWriteArrayList<String>()

    /** A request: its path after the host, its query parameters and the current time. */
    class Request(val path: String, val params: Map<String, String>, val now: Instant) {
        fun double(name: String) = params.getValue(name).toDouble()
    }

    init {
        route("forecast.weather.gov/MapClick.php") { r ->
            val lat = r.double("lat"); val lon = r.double("lon")
            if (!covered(lat, lon)) null
            else if (r.params["FcstType"] == "digitalJSON") digital(lat, lon, r.params["unit"] == "1", r.now)
            else mapClick(lat, lon, r.params["unit"] == "1", r.now)
        }
        route("api.weather.gov/points/") { r ->
            val (lat, lon) = r.path.substringAfterLast('/').split(',').map { it.toDouble() }
            if (!covered(lat, lon)) null else JSONObject().put("properties", JSONObject()
                .put("forecastGridData", "https://api.weather.gov/gridpoints/STB/${(lat * 100).roundToInt()},${(lon * 100).roundToInt()}")
                .put("timeZone", zoneFor(lat, lon).id))
        }
        // The gridpoint path here carries the point's coordinates times 100, where api.weather.gov
        // uses an office grid index. The answer holds only six-hourly quantitativePrecipitation,
        // where the real endpoint gives many more layers.
        route("api.weather.gov/gridpoints/") { r ->
            val (lat, lon) = r.path.substringAfterLast('/').split(',').map { it.toInt() / 100.0 }
            gridpoint(lat, lon, r.now)
        }
        route("api.weather.gov/alerts/active") { r ->
            val (lat, lon) = r.params.getValue("point").split(',').map { it.toDouble() }
            if (!covered(lat, lon)) null else alerts(lat, lon, r.now, r.params["event"])
        }
        route("api.waterdata.usgs.gov/ogcapi/v1/collections/") { r -> WaterData.answer(r, rows("gauges.csv")) }
        route("api.open-meteo.com/v1/forecast") { r -> openMeteo(r.double("latitude"), r.double("longitude"), r.now) }
        // As with the forecast route, hourly times come as epoch seconds and only us_aqi is given
        // whatever the query asks for. The Open-Meteo air-quality API gives ISO times unless
        // timeformat=unixtime is sent.
        route("air-quality-api.open-meteo.com/v1/air-quality") { r ->
            val lat = r.double("latitude"); val lon = r.double("longitude")
            JSONObject().put("hourly", series(r.now, 5 * 24) { t, _ ->
                "us_aqi" to (25 + 30 * sin(2 * PI * t / 86_400.0 + lat + lon).let { abs(it) })
            })
        }
        route("nominatim.openstreetmap.org/search") { r -> Gazetteer(rows("places.csv")).search(r.params) }
        route("nominatim.openstreetmap.org/reverse") { r ->
            Gazetteer(rows("places.csv")).reverse(r.double("lat"), r.double("lon"))
        }
        hazardRoutes()
        server.createContext("/") { ex -> handle(ex) }
        server.start()
    }

    /** Adds a handler for requests whose /HOST/path starts with [prefix]; null answers 404. */
    fun route(prefix: String, answer: (Request) -> Any?) {
        routes[prefix] = answer
    }

    /** Points the app's HTTP client here. */
    fun install(): StandInServer = apply { System.setProperty("forecastpoint.apiBase", url) }

    override fun close() {
        System.clearProperty("forecastpoint.apiBase")
        server.stop(0)
    }

    fun rows(file: String): List<List<String>> = File(dataDir, file).readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split('|') }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.removePrefix("/")
        requests += path + "?" + ex.requestURI.rawQuery.orEmpty()
        val params = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val body = runCatching {
            routes.entries.firstOrNull { path.startsWith(it.key) }?.value?.invoke(Request(path, params, Instant.now()))
        }.getOrElse { e -> JSONObject().put("error", e.toString()).also { ex.responseHeaders.add("X-Error", "1") } }
        val bytes = (body ?: JSONObject().put("status", 404)).toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(if (body == null) 404 else if (ex.responseHeaders.containsKey("X-Error")) 500 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The NWS covers the United States and its nearby waters. */
        fun covered(lat: Double, lon: Double) = lat in 17.0..72.0 && lon in -180.0..-64.0

        fun zoneFor(lat: Double, lon: Double): ZoneId = ZoneId.of(
            when {
                lat < 23 && lon < -150 -> "Pacific/Honolulu"
                lon < -141 -> "America/Anchorage"
                lon < -114.5 -> "America/Los_Angeles"
                lon < -101 -> "America/Denver"
                lon < -87 -> "America/Chicago"
                else -> "America/New_York"
            },
        )

        /** Mean temperature (°F) of the place on that day: cooler poleward and in winter. */
        fun meanF(lat: Double, time: ZonedDateTime): Double =
            78 - (abs(lat) - 25) * 0.9 - (abs(lat) / 2.5) * cos(2 * PI * (time.dayOfYear - 15) / 365.0)

        /** Temperature (°F) at that local time: the day's mean plus a swing peaking at 15:00. */
        fun tempF(lat: Double, time: ZonedDateTime): Double =
            meanF(lat, time) + 10 * cos(2 * PI * (time.hour + time.minute / 60.0 - 15) / 24)

        /** Chance of rain (0–90, in tens) from the place and the six-hour block. */
        fun pop(lat: Double, lon: Double, epochSec: Long): Int =
            (abs((lat * 7 + lon * 3).roundToInt() + (epochSec / 21_600).toInt() * 13) % 10) * 10

        fun weatherFor(pop: Int) = when {
            pop >= 60 -> "Showers Likely"
            pop >= 30 -> "Chance Showers"
            pop >= 10 -> "Partly Cloudy"
            else -> "Sunny"
        }

        fun toUnit(f: Double, metric: Boolean) = (if (metric) (f - 32) * 5 / 9 else f).roundToInt()

        /** Hourly series {time:[...], name:[...]} from the current hour over [hours]. */
        fun series(now: Instant, hours: Int, value: (Long, Int) -> Pair<String, Double>): JSONObject {
            val start = now.epochSecond / 3600 * 3600
            val out = JSONObject().put("time", JSONArray())
            for (h in 0 until hours) {
                val t = start + h * 3600L
                out.getJSONArray("time").put(t)
                val (name, v) = value(t, h)
                (out.optJSONArray(name) ?: JSONArray().also { out.put(name, it) }).put(v)
            }
            return out
        }
    }

    private fun mapClick(lat: Double, lon: Double, metric: Boolean, now: Instant): JSONObject {
        val zone = zoneFor(lat, lon)
        val local = now.atZone(zone)
        // Periods start at 06:00 and 18:00 local; the current one first.
        var start = local.withMinute(0).withSecond(0).withNano(0).withHour(if (local.hour in 6..17) 6 else 18)
        if (local.hour < 6) start = start.minusDays(1)
        val names = JSONArray(); val labels = JSONArray(); val times = JSONArray()
        val temps = JSONArray(); val pops = JSONArray(); val weather = JSONArray(); val icons = JSONArray(); val text = JSONArray()
        for (i in 0 until 14) {
            val t = start.plusHours(12L * i)
            val day = t.hour == 6
            val dayName = t.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.US)
            names.put(if (i == 0) (if (day) "Today" else "Tonight") else if (day) dayName else "$dayName Night")
            labels.put(if (day) "High" else "Low")
            times.put(t.toOffsetDateTime().toString())
            val f = meanF(lat, t) + if (day) 10 else -10
            val p = pop(lat, lon, t.toEpochSecond() + 6 * 3600)
            temps.put(toUnit(f, metric).toString())
            pops.put(if (p == 0) JSONObject.NULL else p.toString())
            weather.put(weatherFor(p))
            icons.put("https://forecast.weather.gov/newimages/medium/${if (p >= 30) "shra" else if (day) "few" else "nfew"}$p.png")
            text.put("${weatherFor(p)}, with a ${if (day) "high near" else "low around"} ${toUnit(f, metric)}.")
        }
        val p = pop(lat, lon, now.epochSecond)
        val nearest = Gazetteer(rows("places.csv")).nearest(lat, lon)
        return JSONObject()
            .put("location", JSONObject().put("latitude", "%.4f".format(Locale.US, lat)).put("longitude", "%.4f".format(Locale.US, lon))
                .put("areaDescription", nearest?.let { "Near ${it.name} ${it.code}" } ?: "%.2fN %.2fW".format(Locale.US, lat, -lon)))
            .put("time", JSONObject().put("startPeriodName", names).put("tempLabel", labels).put("startValidTime", times))
            .put("data", JSONObject().put("temperature", temps).put("pop", pops).put("weather", weather).put("iconLink", icons).put("text", text))
            .put("currentobservation", JSONObject()
                .put("name", nearest?.let { "${it.name} Station" } ?: "Local Station")
                .put("Temp", toUnit(tempF(lat, local), metric).toString())
                .put("Dewp", toUnit(tempF(lat, local) - 12, metric).toString())
                .put("Relh", (55 + p / 3).toString())
                .put("Winds", (5 + p / 10).toString()).put("Windd", ((lon * 10).roundToInt().mod(36) * 10).toString()).put("Gust", "0")
                .put("Weather", weatherFor(p)).put("Weatherimage", if (p >= 30) "shra.png" else "few.png")
                .put("Visibility", if (metric) "16.09" else "10.00")
                .put("SLP", "30.02").put("Altimeter", "1016.6"))
    }

    private fun digital(lat: Double, lon: Double, metric: Boolean, now: Instant): JSONObject {
        val zone = zoneFor(lat, lon)
        val start = now.epochSecond / 3600 * 3600
        val root = JSONObject()
        val periods = JSONObject()
        // Four periods of twelve hours each.
        for (period in 1..4) {
            val p = JSONObject()
            for (h in 0 until 12) {
                val t = start + ((period - 1) * 12 + h) * 3600L
                val local = Instant.ofEpochSecond(t).atZone(zone)
                val chance = pop(lat, lon, t)
                fun add(name: String, v: Any) = (p.optJSONArray(name) ?: JSONArray().also { p.put(name, it) }).put(v)
                add("unixtime", t.toString())
                add("temperature", toUnit(tempF(lat, local), metric).toString())
                add("dewpoint", toUnit(tempF(lat, local) - 12, metric).toString())
                add("relativeHumidity", (55 + chance / 3).toString())
                add("pop", chance.toString())
                val mph = 5 + chance / 10 + h % 3
                add("windSpeed", (if (metric) (mph * 1.609344).roundToInt() else mph).toString())
                add("windDirectionCardinal", listOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")[(t / 10_800 % 8).toInt()])
                add("windGust", if (chance >= 60) (mph + 10).toString() else "")
                add("cloudAmount", (chance + 5).coerceAtMost(100).toString())
                add("weather", weatherFor(chance))
            }
            val name = Instant.ofEpochSecond(start + (period - 1) * 12 * 3600L).atZone(zone).dayOfWeek
                .getDisplayName(TextStyle.FULL, Locale.US)
            periods.put(period.toString(), name)
            root.put(period.toString(), p)
        }
        return root.put("PeriodNameList", periods)
    }

    private fun gridpoint(lat: Double, lon: Double, now: Instant): JSONObject {
        val values = JSONArray()
        val start = now.epochSecond / 21_600 * 21_600
        for (block in 0 until 8) {
            val t = start + block * 21_600L
            values.put(JSONObject()
                .put("validTime", "${OffsetDateTime.ofInstant(Instant.ofEpochSecond(t), ZoneId.of("UTC"))}/PT6H")
                .put("value", pop(lat, lon, t) / 10 * 1.5))
        }
        return JSONObject().put("properties", JSONObject().put("quantitativePrecipitation",
            JSONObject().put("uom", "wmoUnit:mm").put("values", values)))
    }

    private fun alerts(lat: Double, lon: Double, now: Instant, events: String?): JSONObject {
        val features = JSONArray()
        val wanted = events?.split(',')?.map { it.trim() }
        rows("alerts.csv").forEach { (event, severity, aLat, aLon, radius, hours) ->
            val inside = haversine(lat, lon, aLat.toDouble(), aLon.toDouble()) <= radius.toDouble()
            if (inside && (wanted == null || event in wanted)) {
                val ends = OffsetDateTime.ofInstant(now.plusSeconds(hours.toLong() * 3600).truncatedTo(java.time.temporal.ChronoUnit.MINUTES), ZoneId.of("UTC"))
                features.put(JSONObject().put("properties", JSONObject()
                    .put("event", event).put("severity", severity)
                    .put("headline", "$event issued for the area until $ends")
                    .put("description", "The National Weather Service has issued a $event.")
                    .put("ends", ends.toString()).put("expires", ends.toString())))
            }
        }
        return JSONObject().put("type", "FeatureCollection").put("features", features)
    }

    /**
     * Always returns uv_index, visibility and pressure_msl, whatever hourly variables the query
     * names, with times as epoch seconds. Open-Meteo returns only the requested variables, and
     * gives ISO times unless timeformat=unixtime is sent.
     */
    private fun openMeteo(lat: Double, lon: Double, now: Instant): JSONObject {
        val zone = zoneFor(lat, lon)
        val hourly = series(now, 7 * 24) { t, _ -> "uv_index" to uv(lat, Instant.ofEpochSecond(t).atZone(zone)) }
        val times = hourly.getJSONArray("time")
        val visibility = JSONArray(); val pressure = JSONArray()
        for (i in 0 until times.length()) {
            val t = times.getLong(i)
            visibility.put(24_000.0 - pop(lat, lon, t) * 200)
            pressure.put(1013.0 + 6 * sin(2 * PI * t / (5 * 86_400.0) + lon))
        }
        return JSONObject().put("hourly", hourly.put("visibility", visibility).put("pressure_msl", pressure))
    }

    // UV follows the sun: zero at night, highest at local noon, higher toward the tropics.
    private fun uv(lat: Double, local: ZonedDateTime): Double {
        val sun = cos(2 * PI * (local.hour - 12) / 24.0).coerceAtLeast(0.0)
        return (sun * (11 - abs(lat) / 8) * 10).roundToInt() / 10.0
    }
}

/** Great-circle distance in miles. */
fun haversine(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1); val dLon = Math.toRadians(lon2 - lon1)
    val a = sin(dLat / 2).let { it * it } +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).let { it * it }
    return 2 * 3958.8 * Math.asin(Math.sqrt(a))
}

private operator fun <T> List<T>.component6(): T = this[5]
