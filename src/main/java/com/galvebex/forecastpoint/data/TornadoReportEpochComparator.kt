/*
 * Orders tornado reports oldest first by ascending epochMs, the reverse of the newest-first
 * comparators.
 */
package com.galvebex.forecastpoint.data

class TornadoReportEpochComparator : Comparator<SevereWeatherService.TornadoReport> {
    override fun compare(a: SevereWeatherService.TornadoReport, b: SevereWeatherService.TornadoReport): Int = compareValues(a.epochMs, b.epochMs)
}
