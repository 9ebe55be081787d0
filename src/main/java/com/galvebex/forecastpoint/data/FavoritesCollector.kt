/*
 * Decodes each preferences snapshot's favorites JSON, stored under keyFavorites, into a list
 * through the repository's shared json instance.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class FavoritesCollector(
    private val collector: FlowCollector<List<SavedLocation>>,
    private val repository: PreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[repository.keyFavorites]
        // A missing key and a string that fails to decode both become an empty list, so collectors
        // see no error from stored data.
        val locations = if (raw == null) {
            emptyList<SavedLocation>()
        } else {
            try {
                repository.json.decodeFromString<List<SavedLocation>>(raw)
            } catch (e: Throwable) {
                emptyList<SavedLocation>()
            }
        }
        collector.emit(locations)
    }
}
