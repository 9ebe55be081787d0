/*
 * Shows a cancel button that sets the shared rename target to null, the same reset
 * RenameConfirmButton does, and leaves the typed name untouched.
 */
package com.galvebex.forecastpoint

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.galvebex.forecastpoint.data.SavedLocation

@Composable
internal fun CancelRenameButton(cityRenameTarget: MutableState<SavedLocation?>) {
    TextButton(onClick = { cityRenameTarget.value = null }) { Text(stringResource(R.string.cancel)) }
}
