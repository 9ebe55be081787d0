/*
 * Key function that returns null for every item.
 */
package com.galvebex.forecastpoint.ui.screens

object MapSearchBarResultsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
