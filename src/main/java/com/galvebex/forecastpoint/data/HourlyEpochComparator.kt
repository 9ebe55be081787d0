/*
 * Orders hourly rows by ascending epoch seconds, placing rows without a timestamp last.
 */
package com.galvebex.forecastpoint.data

internal class HourlyEpochComparator : Comparator<HourlyRow> {
    override fun compare(a: HourlyRow, b: HourlyRow): Int = compareValues(
        a.epochSec ?: Long.MAX_VALUE,
        b.epochSec ?: Long.MAX_VALUE
    )
}
