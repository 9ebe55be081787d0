/*
 * Wraps tornado reports, active alerts and tropical storms in one type, so a single list can sort
 * them by sortKey and show distanceMiles.
 */
package com.galvebex.forecastpoint.ui.screens

import com.galvebex.forecastpoint.data.SevereWeatherService

internal sealed class SevereListItem {
    abstract val sortKey: Long
    abstract val distanceMiles: Double?

    data class Tornado(val data: SevereWeatherService.TornadoReport) : SevereListItem() {
        override val sortKey: Long get() = data.epochMs
        override val distanceMiles: Double? get() = data.distanceMiles
    }

    data class Alert(val data: SevereWeatherService.ActiveAlert) : SevereListItem() {
        /**
         * Long.MAX_VALUE lies beyond real epoch timestamps, so sorting on sortKey keeps alerts
         * past every tornado report, with tropical items (MAX_VALUE - 1) beside them. Alerts carry
         * no distance.
         */
        override val sortKey: Long get() = Long.MAX_VALUE
        override val distanceMiles: Double? get() = null
    }

    data class Tropical(val data: SevereWeatherService.TropicalStorm) : SevereListItem() {
        override val sortKey: Long get() = Long.MAX_VALUE - 1L
        override val distanceMiles: Double? get() = data.distanceMiles
    }
}
