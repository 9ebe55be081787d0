/*
 * Pairs one row's time text with its ordered list of coloured cells.
 */
package com.galvebex.forecastpoint.ui.screens

internal data class HourlyTableRow(
    val time: String,
    val cells: List<ColoredCell>,
)
