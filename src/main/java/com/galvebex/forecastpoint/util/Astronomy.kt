/*
 * Computes sun and moon events for a local date. sunTimes solves the sunrise equation around a
 * solar noon fixed by the local date's noon. moon scans the local day in ten-minute steps for
 * horizon crossings, then derives phase and illumination from the sun–moon angle at local noon.
 * Both convert epoch milliseconds to days from J2000 with toDays and back with fromJulian, and
 * share the declination and rightAscension helpers. Nothing is cached: each call works only from
 * its arguments.
 */
package com.galvebex.forecastpoint.util

import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.tan

/**
 * Sun and moon for a place and a local date, by the standard low-precision formulas (about a
 * minute for the sun, a few minutes for the moon). Times are epoch milliseconds; null where the
 * body does not rise or set that day.
 */
object Astronomy {
    /**
     * A field is null when the sun never reaches that altitude on the date; solarNoon is always
     * set.
     */
    data class SunTimes(
        val civilDawn: Long?,
        val sunrise: Long?,
        val solarNoon: Long,
        val sunset: Long?,
        val civilDusk: Long?,
    ) {
        /**
         * Null unless both sunrise and sunset exist; sunrise 1000 and sunset 5000 give 4000 ms.
         */
        val dayLengthMs: Long? get() = if (sunrise != null && sunset != null) sunset - sunrise else null
    }

    /** phase: 0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter; illumination 0–1. */
    data class MoonInfo(val moonrise: Long?, val moonset: Long?, val phase: Double, val illumination: Double) {
        /**
         * The bands are tested in order, so each is half-open: 0.98 and 0.01 both give New Moon,
         * 0.25 gives First Quarter and 0.5 gives Full Moon.
         */
        val phaseName: String
            get() = when {
                phase < 0.03 || phase > 0.97 -> "New Moon"
                phase < 0.22 -> "Waxing Crescent"
                phase < 0.28 -> "First Quarter"
                phase < 0.47 -> "Waxing Gibbous"
                phase < 0.53 -> "Full Moon"
                phase < 0.72 -> "Waning Gibbous"
                phase < 0.78 -> "Last Quarter"
                else -> "Waning Crescent"
            }
    }

    private const val RAD = PI / 180
    private const val DAY_MS = 86_400_000.0
    private const val J1970 = 2440588.0
    private const val J2000 = 2451545.0
    private const val OBLIQUITY = RAD * 23.4397

    /**
     * Epoch ms to days from J2000: ms = 0 gives 0 − 0.5 + J1970 − J2000 = −10957.5.
     */
    private fun toDays(ms: Long) = ms / DAY_MS - 0.5 + J1970 - J2000
    private fun fromJulian(j: Double) = ((j + 0.5 - J1970) * DAY_MS).roundToLong()
    private fun declination(l: Double, b: Double) = asin(sin(b) * cos(OBLIQUITY) + cos(b) * sin(OBLIQUITY) * sin(l))
    private fun rightAscension(l: Double, b: Double) = atan2(sin(l) * cos(OBLIQUITY) - tan(b) * sin(OBLIQUITY), cos(l))
    private fun meanAnomaly(d: Double) = RAD * (357.5291 + 0.98560028 * d)
    private fun eclipticLongitude(m: Double) =
        m + RAD * (1.9148 * sin(m) + 0.02 * sin(2 * m) + 0.0003 * sin(3 * m)) + RAD * 102.9372 + PI

    fun sunTimes(date: LocalDate, zone: ZoneId, latitude: Double, longitude: Double): SunTimes {
        val lw = RAD * -longitude
        val phi = RAD * latitude
        // Noon of the local date picks the solar day.
        val d = toDays(date.atTime(12, 0).atZone(zone).toInstant().toEpochMilli())
        // n is the whole day count nearest d − lw/(2π); ds adds the longitude fraction back,
        // giving the approximate transit in days from J2000.
        val n = Math.round(d - lw / (2 * PI)).toDouble()
        val ds = lw / (2 * PI) + n
        val m = meanAnomaly(ds)
        val l = eclipticLongitude(m)
        val dec = declination(l, 0.0)
        val noon = J2000 + ds + 0.0053 * sin(m) - 0.0069 * sin(2 * l)
        fun setRise(altitude: Double): Pair<Long, Long>? {
            val cosW = (sin(altitude * RAD) - sin(phi) * sin(dec)) / (cos(phi) * cos(dec))
            // Outside [−1, 1] the sun stays above or below that altitude all day, so the pair is
            // null.
            if (cosW !in -1.0..1.0) return null
            val w = acos(cosW)
            val set = J2000 + ((w + lw) / (2 * PI) + n) + 0.0053 * sin(m) - 0.0069 * sin(2 * l)
            // The rise is mirrored about noon as noon − (set − noon), and the pair is returned as
            // rise to set.
            return fromJulian(noon - (set - noon)) to fromJulian(set)
        }
        val sun = setRise(-0.833)
        val civil = setRise(-6.0)
        return SunTimes(civil?.first, sun?.first, fromJulian(noon), sun?.second, civil?.second)
    }

    private class Coords(val ra: Double, val dec: Double, val distKm: Double)

    private fun moonCoords(d: Double): Coords {
        val l0 = RAD * (218.316 + 13.176396 * d)
        val m = RAD * (134.963 + 13.064993 * d)
        val f = RAD * (93.272 + 13.229350 * d)
        val l = l0 + RAD * 6.289 * sin(m)
        val b = RAD * 5.128 * sin(f)
        return Coords(rightAscension(l, b), declination(l, b), 385001 - 20905 * cos(m))
    }

    private fun moonAltitude(ms: Long, phi: Double, lw: Double): Double {
        val d = toDays(ms)
        val c = moonCoords(d)
        val h = RAD * (280.16 + 360.9856235 * d) - lw - c.ra
        return asin(sin(phi) * sin(c.dec) + cos(phi) * cos(c.dec) * cos(h))
    }

    fun moon(date: LocalDate, zone: ZoneId, latitude: Double, longitude: Double): MoonInfo {
        val start = date.atStartOfDay(zone).toInstant().toEpochMilli()
        val end = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        val phi = RAD * latitude
        val lw = RAD * -longitude
        // Rise and set: crossings of 0.133° (the centre, with refraction and parallax), found on a
        // ten-minute scan and placed by linear interpolation.
        val h0 = 0.133 * RAD
        var rise: Long? = null
        var set: Long? = null
        // The scan runs from local midnight to the next local midnight, so a 23- or 25-hour day is
        // fully covered; if there is no crossing, the time stays null.
        val step = 600_000L
        var t = start
        // prev and next are altitudes relative to h0, so a sign change marks a crossing; only the
        // first rise and the first set are kept.
        var prev = moonAltitude(t, phi, lw) - h0
        while (t < end) {
            val next = moonAltitude(t + step, phi, lw) - h0
            // The fraction is −prev/(next − prev): prev = −0.002 and next = 0.006 give 0.25, so
            // rise = t + 150000 ms.
            if (prev < 0 && next >= 0 && rise == null) rise = t + (step * (-prev / (next - prev))).toLong()
            if (prev >= 0 && next < 0 && set == null) set = t + (step * (prev / (prev - next))).toLong()
            prev = next
            t += step
        }
        // Phase and illumination at local noon, from the sun–moon elongation.
        val d = toDays(date.atTime(12, 0).atZone(zone).toInstant().toEpochMilli())
        val sl = eclipticLongitude(meanAnomaly(d))
        val s = Coords(rightAscension(sl, 0.0), declination(sl, 0.0), 149598000.0)
        val mc = moonCoords(d)
        val elongation = acos(sin(s.dec) * sin(mc.dec) + cos(s.dec) * cos(mc.dec) * cos(s.ra - mc.ra))
        // inc is 0 when the moon is fully lit and π when it is dark.
        val inc = atan2(s.distKm * sin(elongation), mc.distKm - s.distKm * cos(elongation))
        val angle = atan2(cos(s.dec) * sin(s.ra - mc.ra), sin(s.dec) * cos(mc.dec) - cos(s.dec) * sin(mc.dec) * cos(s.ra - mc.ra))
        // Folds inc onto 0–1 using the sign of angle: inc = 0 gives 0.5; inc = π gives 1.0 when
        // angle ≥ 0 and 0.0 when angle < 0.
        val phase = 0.5 + 0.5 * inc * (if (angle < 0) -1 else 1) / PI
        // Illumination (1 + cos inc)/2 is 1 at inc = 0 and 0 at inc = π.
        return MoonInfo(rise, set, phase, (1 + cos(inc)) / 2)
    }
}
