/*
 * Emits the keyTitleBarBottom flag from each Preferences snapshot it receives.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class TitleBarBottomCollector<T>(
    private val collector: FlowCollector<Boolean>,
    private val repository: PreferencesRepository,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        (value as Preferences).run {
            // Unset preferences give null here, which becomes false.
            collector.emit(get(repository.keyTitleBarBottom) ?: false)
        }
    }
}
