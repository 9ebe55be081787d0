/*
 * Shows a city search: a text field and a lazy list of the results passed in. Each edit is kept in
 * saveable local state and also reported through onQueryChanged. The field is built once as a
 * lambda, so the same field and its progress bar can be placed above or below the list as
 * searchBelowMap says. Rows are drawn by the item content that ResultsItemContent builds from the
 * results and onSelect.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.galvebex.forecastpoint.data.GeocodeResult

/** City search: a query field (above the results, or below as the setting says) and the results. */
@Composable
fun SearchScreen(
    results: List<GeocodeResult>,
    searching: Boolean,
    onQueryChanged: (String) -> Unit,
    onSelect: (GeocodeResult) -> Unit,
    searchBelowMap: Boolean,
) {
    // rememberSaveable keeps the typed text across configuration changes. The results come from
    // the caller, so only the text survives here.
    var query by rememberSaveable { mutableStateOf("") }
    // The progress bar is part of this block, so it moves with the field and shows only while
    // searching is true.
    val field: @Composable ColumnScope.() -> Unit = {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it; onQueryChanged(it) },
            label = { Text("City, or City, ST") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(12.dp).testTag("search"),
        )
        if (searching) LinearProgressIndicator(Modifier.fillMaxWidth())
    }
    val resultItem = ResultsItemContent(results, onSelect)
    Column(Modifier.fillMaxSize()) {
        if (!searchBelowMap) field()
        // weight(1f) gives the list all the height the field leaves, whichever side the field is
        // on.
        LazyColumn(Modifier.weight(1f).padding(horizontal = 8.dp)) {
            // The key lambda joins name, latitude and longitude with "|", so two results that
            // share a name but not coordinates still differ.
            items(
                count = results.size,
                key = ResultsKeySelector({ "${it.name}|${it.latitude}|${it.longitude}" }, results),
                contentType = ResultsContentTypeSelector({ "result" }, results),
            ) { index -> resultItem(this, index) }
        }
        if (searchBelowMap) field()
    }
}
