/*
 * Reports the content type "day" for every index, but first casts the item, so a non-DayForecast
 * item throws.
 */
package com.galvebex.forecastpoint.ui.screens

import com.galvebex.forecastpoint.data.DayForecast

internal class DayItemType(
    private val items: List<Any?>,
) : (Int) -> String {
    override fun invoke(index: Int): String {
        (items[index] as DayForecast)
        return "day"
    }
}
