/*
 * Preference edit that writes the active location id, or removes the key when the id is null
 * rather than storing a null.
 */
package com.galvebex.forecastpoint.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetActiveLocationIdEdit(
    private val id: String?,
    private val repository: PreferencesRepository,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        if (id == null) prefs.remove(repository.keyActiveId) else prefs[repository.keyActiveId] = id
    }
}
