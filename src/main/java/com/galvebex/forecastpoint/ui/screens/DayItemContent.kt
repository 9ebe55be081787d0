/*
 * Renders one lazy-list row as a DayCard for the DayForecast at the given index. Tapping the card
 * reports that day to onDayClick and then calls onOpenHourly.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.galvebex.forecastpoint.data.DayForecast
import com.galvebex.forecastpoint.data.WeatherSnapshot

internal class DayItemContent(
    private val items: List<Any?>,
    private val snapshot: WeatherSnapshot,
    private val metricUnits: Boolean,
    private val onDayClick: (DayForecast) -> Unit,
    private val onOpenHourly: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the item at this index is not a DayForecast.
        val day = items[index] as DayForecast
        // Keyed on both callbacks and the day, so the click lambda is rebuilt only when one of
        // them changes.
        val onClick = remember(onDayClick, day, onOpenHourly) {
            {
                onDayClick(day)
                onOpenHourly()
            }
        }
        DayCard(
            day,
            snapshot.units.isMetric,
            metricUnits,
            onClick,
        )
    }
}
