/*
 * Maps a list index to a content type by applying contentType to the item there; out-of-range
 * indexes throw.
 */
package com.galvebex.forecastpoint.ui.screens

import com.galvebex.forecastpoint.data.GeocodeResult

class ResultsContentTypeSelector(
    private val contentType: (GeocodeResult) -> Any?,
    private val items: List<GeocodeResult>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
