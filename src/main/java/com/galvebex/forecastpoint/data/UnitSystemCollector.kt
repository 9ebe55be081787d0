/*
 * Resolves each Preferences snapshot to exactly one UnitSystem, using the stored keyUnitSystem
 * value first and keyUseFahrenheit only when that value is missing.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class UnitSystemCollector<T>(
    private val collector: FlowCollector<UnitSystem>,
    private val repository: PreferencesRepository,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        val unitValue = prefs[repository.keyUnitSystem]
        // A null or unrecognised stored value, one matching neither storageValue, reaches the else
        // branch.
        val unitSystem = when {
            unitValue == UnitSystem.Metric.storageValue -> UnitSystem.Metric
            unitValue == UnitSystem.Us.storageValue -> UnitSystem.Us
            else -> {
                // No stored unit system: fall back to the older Fahrenheit flag.
                val legacy = prefs[repository.keyUseFahrenheit]
                // Only an explicit false gives Metric, so preferences with neither key emit Us.
                if (legacy == false) UnitSystem.Metric else UnitSystem.Us
            }
        }
        collector.emit(unitSystem)
    }
}
