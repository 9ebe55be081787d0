/*
 * Draws a card for choosing how many days of hazard history to show, either as one of the preset
 * day counts in chips or as a custom range. The main composable works out the preset closest to
 * historyDays and highlights it both in a horizontally scrolling chip row and on a stepped slider.
 * Preset choices go out through onPresetDaysChange, while the Custom chip only sets the
 * caller-owned showCustomPicker flag. A launched effect scrolls the highlighted chip into view
 * through one BringIntoViewRequester per distinct day count, plus one for the Custom chip. Small
 * private classes, invoked at once, draw the badge and chips and run the scroll.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvebex.forecastpoint.ui.theme.onSurfaceMuted
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Composable content for HazardHistoryDaysCard, wired into the layout as a slot.
 */
@Composable
internal fun HazardHistoryDaysCardContent(
    accent: Color,
    pad: Dp,
    subtitle: String,
    chips: List<Int>,
    customRangeActive: Boolean,
    onPresetDaysChange: (Int) -> Unit,
    historyDays: Int,
    settingsDefaultDays: Int,
    title: String,
    badgeLabel: String,
    showCustomPicker: MutableState<Boolean>,
) {
    // Background comes before padding in the chain, so the gradient from a 14% accent tint to
    // transparent covers the padded area too.
    Column(
        modifier = Modifier
            .background(Brush.horizontalGradient(listOf(accent.copy(alpha = 0.14f), Color.Transparent)))
            .padding(pad)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.History,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = accent,
            )
            Spacer(Modifier.width(10.dp))
            // A weight of 1f takes up the leftover width, which pushes the badge to the end of the
            // row.
            Text(
                title,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = accent.copy(alpha = 0.22f),
            ) {
                HazardHistoryDaysCardBadge(badgeLabel, accent)()
            }
        }
        // The 32dp start inset is the 22dp icon plus the 10dp spacer, so the subtitle lines up
        // under the title text.
        Text(
            subtitle,
            modifier = Modifier.padding(start = 32.dp, top = 4.dp),
            color = onSurfaceMuted,
            fontSize = 11.sp,
            lineHeight = 14.sp,
        )
        Spacer(Modifier.height(12.dp))

        val scrollState = rememberScrollState()
        // Keyed on chips, so a new list builds a new map; associateWith keeps one requester per
        // distinct day count, so duplicate values share an entry.
        val chipBringIntoViewRequesters = remember(chips) {
            chips.associateWith { BringIntoViewRequester() }
        }
        val customChipBringIntoViewRequester = remember { BringIntoViewRequester() }

        // Preset closest to the current history length; none while a custom range is active.
        val effectivePreset: Int? = if (!customRangeActive) {
            // chips must not be empty: minByOrNull then yields null, and chips.first() throws. A
            // tie goes to the earlier chip. For example, with chips [7, 14, 30] and historyDays
            // 10, the distances are 3, 4 and 20, so 7 is chosen.
            chips.minByOrNull { abs(it - historyDays) } ?: chips.first()
        } else {
            null
        }

        // The effect restarts, cancelling any run still in progress, whenever the preset or custom
        // mode changes.
        LaunchedEffect(effectivePreset, customRangeActive) {
            HazardHistoryDaysCardScroll(
                customRangeActive,
                customChipBringIntoViewRequester,
                effectivePreset,
                chipBringIntoViewRequesters,
            )()
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            chips.forEach { chip ->
                val selected = !customRangeActive && effectivePreset != null && chip == effectivePreset
                val chipShape = RoundedCornerShape(20.dp)
                Surface(
                    modifier = Modifier
                        .bringIntoViewRequester(chipBringIntoViewRequesters[chip] ?: BringIntoViewRequester())
                        .border(
                            if (selected) 1.5.dp else 0.dp,
                            if (selected) accent else Color.Transparent,
                            RoundedCornerShape(20.dp),
                        )
                        .clickable { onPresetDaysChange(chip) },
                    shape = chipShape,
                    color = if (selected) accent.copy(alpha = 0.35f) else Color(0xFF2A363C),
                ) {
                    HazardHistoryDaysCardPresetChip(chip, selected)()
                }
            }
            val customShape = RoundedCornerShape(20.dp)
            Surface(
                modifier = Modifier
                    .bringIntoViewRequester(customChipBringIntoViewRequester)
                    .border(
                        if (customRangeActive) 1.5.dp else 0.dp,
                        if (customRangeActive) accent else Color.Transparent,
                        RoundedCornerShape(20.dp),
                    )
                    .clickable { showCustomPicker.value = true },
                shape = customShape,
                color = if (customRangeActive) accent.copy(alpha = 0.35f) else Color(0xFF2A363C),
            ) {
                HazardHistoryDaysCardCustomChip(customRangeActive)()
            }
        }

        if (!customRangeActive) {
            Spacer(Modifier.height(10.dp))
            // The result is -1 when no chip matches, and the slider value below clamps that to
            // position 0.
            val selectedIndex = chips.indexOfFirst { effectivePreset != null && it == effectivePreset }
            // Slider positions are chip indices, not day counts. With 4 chips the range is 0..3
            // and steps is 2, giving stops at 0, 1, 2 and 3. A drag to 1.6 rounds to 2 and reports
            // chips[2]. With one chip, both the range end and steps are 0.
            Slider(
                value = selectedIndex.coerceAtLeast(0).toFloat(),
                onValueChange = { value ->
                    onPresetDaysChange(chips[value.roundToInt().coerceIn(0, chips.lastIndex)])
                },
                valueRange = 0f..chips.lastIndex.toFloat(),
                steps = (chips.size - 2).coerceAtLeast(0),
                colors = SliderDefaults.colors(
                    thumbColor = accent,
                    activeTrackColor = accent,
                    inactiveTrackColor = Color(0xFF455A64),
                ),
            )
        } else {
            Spacer(Modifier.height(8.dp))
            Text(
                "Custom range \u00b7 tap Custom to change dates",
                color = onSurfaceMuted,
                fontSize = 11.sp,
            )
        }
        // Shown only for a preset that differs from the settings default, and hidden in custom
        // mode.
        if (!customRangeActive && historyDays != settingsDefaultDays) {
            Text(
                "Settings default stays " + formatHistoryDays(settingsDefaultDays) + " \u00b7 this is temporary",
                color = onSurfaceMuted,
                fontSize = 11.sp,
            )
        }
    }
}

/**
 * Holds the values captured at launch, so a run scrolls to the state that existed when the effect
 * started.
 */
private class HazardHistoryDaysCardScroll(
    private val customRangeActive: Boolean,
    private val customChipBringIntoViewRequester: BringIntoViewRequester,
    private val effectivePreset: Int?,
    private val chipBringIntoViewRequesters: Map<Int, BringIntoViewRequester>,
) {
    suspend operator fun invoke() {
        // If the inputs change during the 100 ms wait, the restarted effect cancels this run
        // before it scrolls.
        kotlinx.coroutines.delay(100)
        // Custom mode takes priority; otherwise the chip for the effective preset is scrolled to,
        // and nothing happens when there is neither.
        if (customRangeActive) {
            customChipBringIntoViewRequester.bringIntoView()
        } else if (effectivePreset != null) {
            // A preset with no requester in the map is skipped without scrolling.
            chipBringIntoViewRequesters[effectivePreset]?.bringIntoView()
        }
    }
}

/**
 * Draws the badge label in the accent colour inside the tinted rounded surface supplied by the
 * caller.
 */
private class HazardHistoryDaysCardBadge(
    private val badgeLabel: String,
    private val accent: Color,
) {
    @Composable
    operator fun invoke() {
        Text(
            badgeLabel,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = accent,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Draws one preset chip's label through formatHistoryDays, white when selected and grey otherwise.
 */
private class HazardHistoryDaysCardPresetChip(
    private val chip: Int,
    private val selected: Boolean,
) {
    @Composable
    operator fun invoke() {
        Text(
            formatHistoryDays(chip),
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = if (selected) Color.White else Color(0xFFB0B0B0),
            fontWeight = FontWeight.SemiBold,
            fontSize = 13.sp,
        )
    }
}

/**
 * Draws the Custom chip's icon and label, both white while custom mode is active and grey
 * otherwise.
 */
private class HazardHistoryDaysCardCustomChip(
    private val customRangeActive: Boolean,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.DateRange,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (customRangeActive) Color.White else Color(0xFFB0B0B0),
            )
            Spacer(Modifier.width(6.dp))
            Text(
                "Custom",
                color = if (customRangeActive) Color.White else Color(0xFFB0B0B0),
                fontWeight = FontWeight.SemiBold,
                fontSize = 13.sp,
            )
        }
    }
}
