/*
 * Adapts a two-argument key function into an index-only key lookup over items.
 */
package com.galvebex.forecastpoint.ui.screens

internal class DayItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
