/*
 * Decodes the cached weather snapshot JSON from each preferences value and forwards it, possibly
 * null.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LastSnapshotCollector(
    private val collector: FlowCollector<WeatherSnapshot?>,
    private val repository: PreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[repository.keyLastSnapshot]
        // An absent key skips decoding entirely, and a decode failure also gives null, so the two
        // cases look the same downstream.
        val snap = raw?.let {
            try {
                repository.json.decodeFromString<WeatherSnapshot>(it)
            } catch (e: Throwable) {
                null
            }
        }
        collector.emit(snap)
    }
}
