package com.galvebex.forecastpoint.ui.screens

import androidx.compose.runtime.Composer

import com.galvebex.forecastpoint.data.EarthquakeService

/** Holds the captured arguments and forwards them, with the composer and flags, to [earthquakeSummaryLambda6]. */
class EarthquakeSummaryScreenLambda6(
    val latitude: Double,
    val longitude: Double,
    val label: String,
    val snapshot: EarthquakeService.Snapshot,
    val compact: Boolean,
    val totalTabsCount: Int,
    val tabIdx: Int,
    val section: Function4<*, *, *, *, *>,
    val quakes: List<*>,
    val onQuakeClick: Function1<*, *>,
    val metricUnits: Boolean,
    val changed: Int,
    val changed1: Int,
    val dirty: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * Arguments go in constructor order, then the composer and flag. Any change must match
     * earthquakeSummaryLambda6's parameter order exactly.
     */
    override fun invoke(p1: Composer, p2: Int) {
        return earthquakeSummaryLambda6(latitude, longitude, label, snapshot, compact, totalTabsCount, tabIdx, section, quakes, onQuakeClick, metricUnits, changed, changed1, dirty, p1, p2)
    }
}
