/*
 * Maps each preferences snapshot to a normalized hourly tab config list and passes it to the
 * wrapped collector. A stored config JSON takes priority. Without one, the stored or default order
 * list is expanded into items, and each item's enabled state comes from a separate per-tab boolean
 * preference.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class HourlyTabConfigFlowCollector(
    private val collector: FlowCollector<List<HourlyTabConfigItem>>,
    private val pr: PreferencesRepository
) : FlowCollector<Preferences> {

    private fun getNormalizedHourlyConfig(prefs: Preferences): List<HourlyTabConfigItem> {
        val raw = prefs[pr.keyHourlyTabConfig]
        if (!raw.isNullOrBlank()) {
            // A config that is stored but cannot be parsed becomes an empty list instead of
            // throwing, and normalization then decides what it becomes.
            val parsed = runCatching {
                pr.json.decodeFromString(
                    ListSerializer(HourlyTabConfigItem.serializer()),
                    raw
                )
            }.getOrElse { emptyList() }
            return PreferencesRepository.normalizeHourlyTabConfig(parsed)
        }

        // No stored config: build one from the order list and the per-tab visibility flags.
        val rawOrder = prefs[pr.keyHourlyTabOrder]
        val parsedOrder = if (!rawOrder.isNullOrBlank()) {
            // A malformed order string falls back to the default tab order.
            runCatching {
                pr.json.decodeFromString(ListSerializer(String.serializer()), rawOrder)
            }.getOrElse { PreferencesRepository.DEFAULT_HOURLY_TAB_ORDER }
        } else {
            PreferencesRepository.DEFAULT_HOURLY_TAB_ORDER
        }

        // A flag missing from preferences counts as enabled, so a missing show-pressure key makes
        // Pressure enabled.
        val enabledMap = mapOf(
            "Tides" to (prefs[pr.keyShowTidesTab] ?: true),
            "SpaceWeather" to (prefs[pr.keyShowSpaceWeather] ?: true),
            "AirQuality" to (prefs[pr.keyShowAirQuality] ?: true),
            "Visibility" to (prefs[pr.keyShowVisibility] ?: true),
            "Pressure" to (prefs[pr.keyShowPressure] ?: true),
            "UvIndex" to (prefs[pr.keyShowUvIndex] ?: true)
        )

        return PreferencesRepository.normalizeHourlyTabOrder(parsedOrder)
            .map { id -> HourlyTabConfigItem(id = id, isEnabled = enabledMap[id] ?: true) }
            .let(PreferencesRepository::normalizeHourlyTabConfig)
    }

    override suspend fun emit(value: Preferences) = collector.emit(getNormalizedHourlyConfig(value))
}
