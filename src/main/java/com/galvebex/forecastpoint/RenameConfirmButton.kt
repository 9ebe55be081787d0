/*
 * Confirms a rename by trimming the shared text, sending it with the target's id to the view
 * model, and then clearing the target.
 */
package com.galvebex.forecastpoint

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.galvebex.forecastpoint.data.SavedLocation

@Composable
internal fun RenameConfirmButton(
    activity: MainActivity,
    location: SavedLocation,
    cityRenameText: MutableState<String>,
    cityRenameTarget: MutableState<SavedLocation?>
) {
    // Disabled while the trimmed text is blank, e.g. "  ", and onClick checks again; the target is
    // cleared after each click.
    TextButton(
        onClick = {
            val newName = cityRenameText.value.trim()
            if (newName.isNotEmpty()) {
                activity.viewModel.renameFavorite(location.id, newName)
            }
            cityRenameTarget.value = null
        },
        enabled = cityRenameText.value.trim().isNotEmpty()
    ) { Text(stringResource(R.string.rename_confirm)) }
}
