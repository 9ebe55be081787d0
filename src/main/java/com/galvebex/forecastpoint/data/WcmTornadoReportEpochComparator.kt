/*
 * Sorts tornado reports newest first; swapping the arguments to compareValues reverses the epochMs
 * order.
 */
package com.galvebex.forecastpoint.data

class WcmTornadoReportEpochComparator : Comparator<SevereWeatherService.TornadoReport> {
    override fun compare(a: SevereWeatherService.TornadoReport, b: SevereWeatherService.TornadoReport): Int = compareValues(b.epochMs, a.epochMs)
}
