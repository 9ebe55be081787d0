package com.galvebex.forecastpoint.util

import java.util.Locale
import kotlin.math.roundToInt

/**
 * Unit conversion helpers.
 *
 * The stored unit can differ from the display unit, so every converter takes the
 * stored and display systems and only converts when they disagree.
 */
object Units {

    /** Metric = °C / km/h / km / mm / m / hPa; Imperial = °F / mph / mi / in / ft / in Hg. */

    // ---- temperature ----

    /** Temperature as "66° F" / "19° C", or "—" when missing. */
    fun temperature(
        value: Int?, storedMetric: Boolean, displayMetric: Boolean,
    ): String = convertTemp(value, storedMetric, displayMetric)
        ?.let { if (displayMetric) "$it° C" else "$it° F" } ?: "—"

    /** Bare number with the ° suffix ("66°") for the forecast grid, in display units. */
    fun temperatureDegrees(
        value: Int?, storedMetric: Boolean, displayMetric: Boolean,
    ): String = convertTemp(value, storedMetric, displayMetric)
        ?.let { "$it°" } ?: "—"

    /** Convert a value stored in [storedMetric] units to °F regardless of the display unit. */
    fun toFahrenheit(value: Int?, storedMetric: Boolean): Int? =
        convertTemp(value, storedMetric, false)

    // ---- wind / speed ----

    /** Convert a wind value to the display unit and add the unit suffix. */
    fun wind(value: Int?, storedMetric: Boolean, displayMetric: Boolean): String? {
        // Missing wind yields null rather than the "—" used for temperature.
        val speed = convertSpeed(value, storedMetric, displayMetric) ?: return null
        return if (displayMetric) "$speed km/h" else "$speed mph"
    }

    // ---- precipitation ----

    /**
     * Convert a precipitation string stored in [storedMetric] to the display unit
     * ("25.4 mm" <-> "1.00 in"). Values without a leading number pass through unchanged.
     */
    fun precipitation(stored: String?, storedMetric: Boolean, displayMetric: Boolean): String {
        // Blank or missing input yields an empty string, not null.
        if (stored.isNullOrBlank()) return ""
        // When the systems match, the stored text is returned as is, without reformatting or
        // checking it.
        if (storedMetric == displayMetric) return stored
        // parse the leading numeric token, then relabel + convert
        val num = stored.substringBefore(' ').toDoubleOrNull() ?: return stored
        // Locale.US keeps '.' as the decimal separator whatever the device locale. For example, 1
        // in becomes "25.4 mm".
        return if (displayMetric) {
            // imperial -> metric: in -> mm
            "%.1f mm".format(Locale.US, num * 25.4)
        } else {
            // metric -> imperial: mm -> in
            "%.2f in".format(Locale.US, num / 25.4)
        }
    }

    // ---- visibility ----

    /**
     * Convert a numeric visibility string stored in [storedMetric] to the display unit.
     * Non-numeric values only get the display unit suffix appended.
     */
    fun visibility(stored: String?, storedMetric: Boolean, displayMetric: Boolean): String? {
        if (stored.isNullOrBlank()) return null
        val num = stored.toDoubleOrNull()
        // Non-numeric text is never converted. It only gets the display suffix, even when the
        // stored system differs.
        if (num == null) return "$stored ${if (displayMetric) "km" else "mi"}"
        val displayVal = convertDistance(num, storedMetric, displayMetric)
        return if (displayMetric) "%.1f km".format(Locale.US, displayVal)
        else "%.2f mi".format(Locale.US, displayVal)
    }

    /** Format a numeric visibility stored in [storedMetric] units in the display unit. */
    fun visibilityAmount(value: Double?, storedMetric: Boolean, displayMetric: Boolean): String {
        if (value == null) return ""
        val displayVal = convertDistance(value, storedMetric, displayMetric)
        return if (displayMetric) "%.1f km".format(Locale.US, displayVal)
        else "%.1f mi".format(Locale.US, displayVal)
    }

    /** Convert a distance stored in [storedMetric] units to miles. */
    fun toMiles(value: Double?, storedMetric: Boolean): Double? =
        if (value == null) null else convertDistance(value, storedMetric, false)

    // ---- tide ----

    /** Tide height in metres or feet with two decimals. */
    fun tideHeight(value: Double?, storedMetric: Boolean, displayMetric: Boolean): String {
        if (value == null) return ""
        val height = convertHeight(value, storedMetric, displayMetric)
        val unit = if (displayMetric) "m" else "ft"
        return "%.2f %s".format(Locale.US, height, unit)
    }

    // ---- distance ----

    /** Whole-number distance from miles, shown in km or mi. */
    fun distanceFromMiles(miles: Double, displayMetric: Boolean): String =
        if (displayMetric) "%.0f km".format(Locale.US, WeatherMath.milesToKm(miles))
        else "%.0f mi".format(Locale.US, miles)

    fun hazardDistanceHeader(displayMetric: Boolean): String = if (displayMetric) "km" else "Mi"

    /** Whole-number hazard distance without a unit suffix. */
    fun hazardDistanceAmount(miles: Double, displayMetric: Boolean): String {
        // There is no suffix here; the unit comes from hazardDistanceHeader.
        val amount = if (displayMetric) WeatherMath.milesToKm(miles) else miles
        return "%.0f".format(Locale.US, amount)
    }

    /**
     * Label a hazard radius given in miles in the display unit.
     * km is shown as a rounded whole number; miles stay as whole miles.
     * Back-conversion in [hazardRadiusEntryToMiles].
     */
    fun hazardRadiusLabel(miles: Int, displayMetric: Boolean, compact: Boolean = false): String {
        if (!displayMetric) {
            // Compact labels never use the "k" form. Full labels switch to it from 1000, so 1500
            // gives "1.5k mi".
            return if (compact) "${miles}m" else if (miles >= 1000) {
                "%.1fk mi".format(Locale.US, miles / 1000.0)
            } else "$miles mi"
        }
        // The km value is rounded before the 1000 check, so the threshold applies to the whole
        // number that is shown.
        val km = WeatherMath.milesToKm(miles.toDouble()).roundToInt()
        return if (compact) "$km km"
        else if (km >= 1000) "%.1fk km".format(Locale.US, km / 1000.0) else "$km km"
    }

    fun hazardRadiusSettingsLabel(miles: Int, displayMetric: Boolean, isDefault: Boolean): String {
        val shown = if (displayMetric) WeatherMath.milesToKm(miles.toDouble()).roundToInt() else miles
        val unit = if (displayMetric) "km" else "miles"
        return if (isDefault) "$shown $unit (default)" else "$shown $unit"
    }

    /** Allowed entry window in the display unit (25–4000 mi). */
    fun hazardRadiusEntryBounds(displayMetric: Boolean): IntRange =
        if (displayMetric) IntRange(
            WeatherMath.milesToKm(25.0).roundToInt(),
            WeatherMath.milesToKm(4000.0).roundToInt(),
        ) else IntRange(25, 4000)

    /**
     * Convert a hazard radius entered in the display unit back to whole miles,
     * clamped to 25–4000.
     */
    fun hazardRadiusEntryToMiles(entered: Int, displayMetric: Boolean): Int {
        // Metric entries are rounded to whole miles before clamping, so values outside the window
        // are pulled to 25 or 4000 instead of being rejected.
        val miles = if (displayMetric) WeatherMath.kmToMiles(entered.toDouble()).roundToInt() else entered
        return miles.coerceIn(25, 4000)
    }

    /**
     * Rewrite "nnn mi" distance labels as rounded whole "mmm km" for metric display.
     * No-op for mi.
     */
    fun relabelMiles(text: String, displayMetric: Boolean): String {
        if (!displayMetric) return text
        // This matches integers or decimals followed by " mi" as a whole word. "5 miles" is left
        // alone, while "2.5 mi" becomes a whole km value.
        return Regex("""(\d+(?:\.\d+)?) mi\b""").replace(text) { match ->
            val km = WeatherMath.milesToKm(match.groupValues[1].toDouble())
            "${km.roundToInt()} km"
        }
    }

    /**
     * The leading " - " lets the result be appended straight onto a label. A missing elevation
     * appends nothing.
     */
    fun elevationSuffix(feet: Int?, displayMetric: Boolean): String {
        if (feet == null) return ""
        return if (!displayMetric) " - $feet ft"
        else " - ${WeatherMath.feetToMeters(feet.toDouble()).roundToInt()} m"
    }

    // ---- barometer ----

    /**
     * Barometer showing the display unit first and the other in parentheses
     * ("1019 hPa (30.10 in Hg)" or "30.10 in Hg (1019 mb)"). Falls back to whichever
     * component is present; returns null if neither is set.
     */
    fun barometer(inHg: String?, mb: String?, displayMetric: Boolean): String? {
        val imperial = if (!inHg.isNullOrBlank()) "$inHg in Hg" else null
        // hPa and mb have the same magnitude, so the number is kept and only the label follows the
        // display system.
        val metric = if (!mb.isNullOrBlank()) "$mb ${if (displayMetric) "hPa" else "mb"}" else null
        // primary first: metric-led when true, imperial-led when false
        val primary = if (displayMetric) metric else imperial
        val secondary = if (displayMetric) imperial else metric
        return when {
            // This yields null only when both parts are missing.
            primary == null -> secondary
            secondary != null -> "$primary ($secondary)"
            else -> primary
        }
    }

    private fun convertTemp(value: Int?, storedMetric: Boolean, displayMetric: Boolean): Int? {
        if (value == null) return null
        // Values already in the display system pass through untouched.
        if (storedMetric == displayMetric) return value
        return if (displayMetric) WeatherMath.fahrenheitToC(value) else WeatherMath.celsiusToF(value)
    }

    private fun convertSpeed(value: Int?, storedMetric: Boolean, displayMetric: Boolean): Int? {
        if (value == null) return null
        if (storedMetric == displayMetric) return value
        return if (displayMetric) WeatherMath.mphToKmh(value) else WeatherMath.kmhToMph(value)
    }

    /** Convert a numeric distance from [storedMetric] to the display unit (mi <-> km). */
    private fun convertDistance(value: Double, storedMetric: Boolean, displayMetric: Boolean): Double =
        if (storedMetric == displayMetric) value
        else if (displayMetric) WeatherMath.milesToKm(value) else WeatherMath.kmToMiles(value)

    /** Convert a height from [storedMetric] to the display unit (ft <-> m). */
    private fun convertHeight(value: Double, storedMetric: Boolean, displayMetric: Boolean): Double =
        if (storedMetric == displayMetric) value
        else if (displayMetric) WeatherMath.feetToMeters(value) else value / 0.3048
}
