/*
 * Converts temperatures, speeds and distances between US and metric units; Int results are rounded
 * with roundToInt, and Double results are not rounded.
 */
package com.galvebex.forecastpoint.util

import kotlin.math.roundToInt

/** Unit conversions behind [Units]; whole-number results are rounded to the nearest. */
object WeatherMath {
    /**
     * For example, 21 °C gives 69.8, which rounds to 70.
     */
    fun celsiusToF(celsius: Int): Int = (celsius * 9.0 / 5.0 + 32.0).roundToInt()

    fun fahrenheitToC(fahrenheit: Int): Int = ((fahrenheit - 32.0) * 5.0 / 9.0).roundToInt()

    fun mphToKmh(mph: Int): Int = (mph * KM_PER_MILE).roundToInt()

    fun kmhToMph(kmh: Int): Int = (kmh / KM_PER_MILE).roundToInt()

    fun milesToKm(miles: Double): Double = miles * KM_PER_MILE

    fun kmToMiles(km: Double): Double = km / KM_PER_MILE

    fun feetToMeters(feet: Double): Double = feet * 0.3048

    private const val KM_PER_MILE = 1.609344
}
