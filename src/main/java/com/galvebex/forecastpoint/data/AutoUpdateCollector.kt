/*
 * Turns each preferences snapshot into the auto-update flag and passes it to the wrapped
 * collector.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class AutoUpdateCollector<T>(
    private val collector: FlowCollector<Boolean>,
    private val repository: PreferencesRepository,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        // A missing key reads as true.
        collector.emit(prefs[repository.keyAutoUpdate] ?: true)
    }
}
