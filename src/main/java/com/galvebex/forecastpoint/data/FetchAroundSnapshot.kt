/*
 * Builds a Snapshot for one point: it resolves the focus radius and history window, awaits three
 * parallel fetches, keeps storms within the radius, and composes a summary of counts and dates.
 */
package com.galvebex.forecastpoint.data

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// Storms, reports and alerts are fetched concurrently; a failing source yields an empty list.
internal suspend fun SevereWeatherService.fetchAroundSnapshot(focusRadiusMiles: Int, historyEndMs: Long?, historyStartMs: Long?, historyDays: Int, latitude: Double, longitude: Double): SevereWeatherService.Snapshot = coroutineScope {
        // The clamped radius bounds both the report query and the storm filter below.
        val focus = focusRadiusMiles.toDouble().coerceIn(25.0, 4000.0)
        val end = historyEndMs ?: System.currentTimeMillis()
        // Without an explicit start, the window goes historyDays back from end; 7 days gives end
        // minus 604,800,000 ms.
        val start = historyStartMs ?: (end - historyDays.coerceIn(1, 7300) * 86_400_000L)
        // Whole days, rounded down, with a minimum of 1: a 36-hour window gives 1, and a start
        // after end also gives 1.
        val span = ((end - start).coerceAtLeast(0L) / 86_400_000L).toInt().coerceAtLeast(1)
        val stormsD = async { runCatching { fetchTropicalStorms(latitude, longitude) }.getOrDefault(emptyList()) }
        val reportsD = async { runCatching { fetchSevereWeatherReports(latitude, longitude, focus, start, end) }.getOrDefault(emptyList()) }
        val alertsD = async { runCatching { fetchLocalSevereAlerts(latitude, longitude) }.getOrDefault(emptyList()) }
        // The unfiltered list is kept so the summary can add the worldwide total when the two
        // counts differ.
        val stormsAll = stormsD.await(); val storms = stormsAll.filter { it.distanceMiles <= focus }
        val reports = reportsD.await(); val alerts = alertsD.await()
        val tMin = reports.minOfOrNull { it.epochMs }; val tMax = reports.maxOfOrNull { it.epochMs }
        // Empty when no reports arrived; otherwise it shows the earliest and latest report dates.
        val dateSpan = if (tMin != null && tMax != null) " \u00b7 span ${formatEpochDateUtc(tMin)} \u2192 ${formatEpochDateUtc(tMax)}" else ""
        SevereWeatherService.Snapshot(latitude, longitude, storms, reports, alerts, span, start, end,
            System.currentTimeMillis(), null,
            "NHC tropical within ${focus.toInt()} mi: ${storms.size}" + (if (stormsAll.size != storms.size) " (${stormsAll.size} active worldwide)" else "") +
                " \u00b7 SPC reports (${formatEpochDateUtc(start)}\u2192${formatEpochDateUtc(end)}, \u2264${focus.toInt()} mi): ${reports.size}$dateSpan" +
                " \u00b7 NWS local tornado/tropical alerts: ${alerts.size}")
    }
