package com.galvebex.forecastpoint.data

import java.time.LocalDateTime
import java.time.ZoneOffset
import org.json.JSONArray

/** Geomagnetic activity from NOAA SWPC: the planetary Kp (observed and forecast) and solar wind Bz. */
class SpaceWeatherService(private val api: NwsApi) {
    /** One value of a series at its time. */
    data class Point(val epochMs: Long, val value: Double)

    /** Kp by three-hour block, observed then predicted; Bz (nT, GSM) over the last day. */
    data class Snapshot(val kp: List<Point>, val bz: List<Point>, val fetchedAtMs: Long)

    /**
     * The highest NOAA G level (Kp 5 = G1 … Kp 9 = G5) expected within the horizon, where it
     * reaches the watch or the active threshold; [active] when it reaches the active one.
     */
    data class SpaceWeatherAlert(val level: Int, val maxKp: Double, val atMs: Long, val active: Boolean)

    fun fetch(): Snapshot {
        val kp = rows("https://services.swpc.noaa.gov/products/noaa-planetary-k-index-forecast.json", "kp")
        val bz = rows("https://services.swpc.noaa.gov/products/solar-wind/mag-1-day.json", "bz_gsm")
        return Snapshot(kp, bz, System.currentTimeMillis())
    }

    // SWPC products are tables: a header row of names, then rows of text values.
    private fun rows(url: String, column: String): List<Point> {
        val table = JSONArray(api.getString(url))
        val header = table.getJSONArray(0)
        val time = (0 until header.length()).first { header.getString(it) == "time_tag" }
        val value = (0 until header.length()).first { header.getString(it) == column }
        return (1 until table.length()).mapNotNull { i ->
            val row = table.getJSONArray(i)
            val v = row.optString(value).toDoubleOrNull() ?: return@mapNotNull null
            Point(parseTime(row.getString(time)), v)
        }
    }

    companion object {
        /** G level of a Kp value: 0 below Kp 5. */
        fun gLevel(kp: Double): Int = (kp.toInt() - 4).coerceIn(0, 5)

        /** The alert for the blocks from the current one to [horizonHours] ahead, or null. */
        fun alert(snapshot: Snapshot, watchLevel: Int, activeLevel: Int, horizonHours: Int, nowMs: Long): SpaceWeatherAlert? {
            val peak = snapshot.kp
                .filter { it.epochMs > nowMs - 3 * 3_600_000L && it.epochMs <= nowMs + horizonHours * 3_600_000L }
                .maxByOrNull { it.value } ?: return null
            val level = gLevel(peak.value)
            return if (level >= watchLevel && level > 0) {
                SpaceWeatherAlert(level, peak.value, peak.epochMs, level >= activeLevel)
            } else null
        }

        // "2024-05-10 12:00:00.000" in UTC.
        internal fun parseTime(text: String): Long =
            LocalDateTime.parse(text.trim().replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli()
    }
}
