/*
 * Binds a full-width, single-line outlined text field to the shared rename text, so each keystroke
 * goes straight into the state that RenameConfirmButton trims and reads when the rename is
 * confirmed.
 */
package com.galvebex.forecastpoint

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

@Composable
internal fun CityRenameField(cityRenameText: MutableState<String>) {
    OutlinedTextField(
        value = cityRenameText.value,
        onValueChange = { cityRenameText.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.city_name)) },
        singleLine = true
    )
}
