/*
 * Maps each preferences snapshot to a normalized drawer config list and passes it to the wrapped
 * collector. A stored config JSON takes priority. Without one, the stored order list, or the
 * repository default order, is expanded into items that are all enabled.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class DrawerNavConfigFlowCollector(
    private val collector: FlowCollector<List<DrawerNavConfigItem>>,
    private val pr: PreferencesRepository
) : FlowCollector<Preferences> {

    private fun getNormalizedDrawerNavConfig(prefs: Preferences): List<DrawerNavConfigItem> {
        val raw = prefs[pr.keyDrawerNavConfig]
        if (!raw.isNullOrBlank()) {
            // A config that is stored but cannot be parsed decodes to an empty list instead of
            // throwing, and normalization then decides what the empty list becomes.
            val parsed = runCatching {
                pr.json.decodeFromString(
                    ListSerializer(DrawerNavConfigItem.serializer()),
                    raw
                )
            }.getOrElse { emptyList() }
            return PreferencesRepository.normalizeDrawerNavConfig(parsed)
        }

        // No stored config: build one from the order list, all items enabled.
        val rawOrder = prefs[pr.keyDrawerNavOrder]
        val parsedOrder = if (!rawOrder.isNullOrBlank()) {
            // A malformed order string falls back to the default order instead of failing the
            // flow.
            runCatching {
                pr.json.decodeFromString(ListSerializer(String.serializer()), rawOrder)
            }.getOrElse { PreferencesRepository.DEFAULT_DRAWER_NAV_ORDER }
        } else {
            PreferencesRepository.DEFAULT_DRAWER_NAV_ORDER
        }

        return PreferencesRepository.normalizeDrawerNavOrder(parsedOrder)
            .map { DrawerNavConfigItem(id = it, enabled = true) }
            .let(PreferencesRepository::normalizeDrawerNavConfig)
    }

    /**
     * Emits exactly one list for each upstream snapshot.
     */
    override suspend fun emit(value: Preferences) = collector.emit(getNormalizedDrawerNavConfig(value))
}
