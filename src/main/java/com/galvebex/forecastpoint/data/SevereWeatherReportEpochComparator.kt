/*
 * Orders tornado reports newest first: epochMs is compared with b before a, so larger times sort
 * earlier.
 */
package com.galvebex.forecastpoint.data

class SevereWeatherReportEpochComparator : Comparator<SevereWeatherService.TornadoReport> {
    override fun compare(a: SevereWeatherService.TornadoReport, b: SevereWeatherService.TornadoReport): Int = compareValues(b.epochMs, a.epochMs)
}
