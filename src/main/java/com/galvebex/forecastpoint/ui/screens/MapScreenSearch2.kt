package com.galvebex.forecastpoint.ui.screens

import androidx.compose.runtime.MutableState

import com.galvebex.forecastpoint.data.GeocodeResult

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

suspend fun searchAfterDelay2(q: String, searching: MutableState<Boolean>, onSearch: suspend (String) -> List<GeocodeResult>, results: MutableState<List<GeocodeResult>>) {
    // Debounce typing before searching.
    delay(350L)
    // The flag goes up only after the 350 ms wait ends without cancellation.
    searching.value = true
    val r = try {
        onSearch(q)
    } catch (e: CancellationException) {
        // A newer query or a cleared field cancels this search: its results stay as they are.
        searching.value = false
        throw e
    } catch (_: Throwable) {
        emptyList()
    }
    results.value = r
    searching.value = false
}
