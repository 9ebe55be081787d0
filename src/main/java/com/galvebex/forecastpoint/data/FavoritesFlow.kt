package com.galvebex.forecastpoint.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Flow<List<SavedLocation>> of the saved favorites.
 * Malformed JSON returns an empty list.
 */
internal class FavoritesFlow(
    private val source: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<List<SavedLocation>> {
    /**
     * Every upstream preferences emission produces one favorites list downstream, even when the
     * list is unchanged.
     */
    override suspend fun collect(collector: FlowCollector<List<SavedLocation>>) {
        source.collect(FavoritesCollector(collector, repository))
    }
}
