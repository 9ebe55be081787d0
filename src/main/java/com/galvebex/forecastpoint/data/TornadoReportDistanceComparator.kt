/*
 * Orders tornado reports nearest first by ascending distanceMiles; equal distances compare as
 * zero.
 */
package com.galvebex.forecastpoint.data

class TornadoReportDistanceComparator : Comparator<SevereWeatherService.TornadoReport> {
    override fun compare(a: SevereWeatherService.TornadoReport, b: SevereWeatherService.TornadoReport): Int = compareValues(a.distanceMiles, b.distanceMiles)
}
