package com.galvebex.forecastpoint.ui.screens

import androidx.compose.runtime.Composer
import com.galvebex.forecastpoint.data.SevereWeatherService

// Re-runs the summary screen with its captured arguments when its scope recomposes.
class SevereWeatherSummaryRestart(
    val latitude: Double,
    val longitude: Double,
    val label: String,
    val snapshot: SevereWeatherService.Snapshot,
    val enabled: Boolean,
    val count: Int,
    val index: Int,
    val rowContent: Function4<*, *, *, *, *>,
    val sectionContent: Function3<*, *, *, *>,
    val items: List<*>,
    val onClick: Function1<*, *>,
    val visible: Boolean,
    val padding: Int,
    val spacing: Int,
    val limit: Int,
) : (Composer, Int) -> Unit {

    /**
     * Arguments are positional: several share Int or Boolean types, so a reordered list would
     * still compile but pass values to the wrong parameters.
     */
    override fun invoke(composer: Composer, changed: Int) {
        severeWeatherSummaryRestart(
            latitude,
            longitude,
            label,
            snapshot,
            enabled,
            count,
            index,
            rowContent,
            sectionContent,
            items,
            onClick,
            visible,
            padding,
            spacing,
            limit,
            composer,
            changed,
        )
    }
}
