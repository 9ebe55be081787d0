/*
 * Orders tropical storms nearest first by ascending distanceMiles, using compareValues on the two
 * fields.
 */
package com.galvebex.forecastpoint.data

class TropicalStormDistanceComparator : Comparator<SevereWeatherService.TropicalStorm> {
    override fun compare(a: SevereWeatherService.TropicalStorm, b: SevereWeatherService.TropicalStorm): Int = compareValues(a.distanceMiles, b.distanceMiles)
}
