/*
 * Sorts tornado reports by descending epochMs, so a list sorted with it starts with the latest
 * report.
 */
package com.galvebex.forecastpoint.data

class DailyTornadoReportEpochComparator : Comparator<SevereWeatherService.TornadoReport> {
    override fun compare(a: SevereWeatherService.TornadoReport, b: SevereWeatherService.TornadoReport): Int = compareValues(b.epochMs, a.epochMs)
}
