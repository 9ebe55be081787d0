/*
 * Holds one hourly table tab: its column headers and rows.
 */
package com.galvebex.forecastpoint.ui.screens

internal data class TabModel(
    val headers: List<String>,
    val rows: List<HourlyTableRow>,
)
