/*
 * Renders every setting as a row in one scrolling column. Each row shows the value it is given and
 * reports a new choice through the matching callback. The screen keeps no state of its own, so a
 * change shows only once the caller passes the new value back. Boolean settings use switch rows
 * and numeric settings pick from a fixed option list as chips. The two ordered lists can be
 * reordered and toggled, and each edit hands a whole new list to the callback. formatHistoryDays
 * turns a day count into the label used here and on the hazard screen.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galvebex.forecastpoint.data.DrawerNavConfigItem
import com.galvebex.forecastpoint.data.HourlyTabConfigItem
import com.galvebex.forecastpoint.data.PreferencesRepository
import com.galvebex.forecastpoint.util.Units

/**
 * Update interval choices in minutes. If the stored interval is not in this list, no chip shows as
 * selected.
 */
private val INTERVAL_OPTIONS = listOf(15, 30, 60, 120, 240)

/** "1 day", "2 weeks", "3 months", "10 years": the largest whole unit. */
internal fun formatHistoryDays(days: Int): String {
    // Units are tried from largest down and need an exact multiple: 14 gives 2 weeks, 60 gives 2
    // months and 730 gives 2 years, but 45 stays 45 days.
    val (n, unit) = when {
        days >= 365 && days % 365 == 0 -> days / 365 to "year"
        days >= 30 && days % 30 == 0 -> days / 30 to "month"
        days >= 7 && days % 7 == 0 -> days / 7 to "week"
        else -> days to "day"
    }
    // Only a count of exactly 1 stays singular; 0 gives "0 days".
    return if (n == 1) "1 $unit" else "$n ${unit}s"
}

/** A control for every setting, each saving through its callback, and Refresh. */
@Composable
fun SettingsScreen(
    autoUpdateEnabled: Boolean,
    intervalMinutes: Int,
    titleBarAtBottom: Boolean,
    widgetShowHighLow: Boolean,
    mapSearchAtBottom: Boolean,
    expandCurrentConditions: Boolean,
    expandAdvisories: Boolean,
    showTitleSearch: Boolean,
    showTitleSunMoon: Boolean,
    hourlyTabConfig: List<HourlyTabConfigItem>,
    drawerNavConfig: List<DrawerNavConfigItem>,
    mapFocusRadiusMiles: Int,
    hazardHistoryDays: Int,
    metricUnits: Boolean,
    spaceWeatherWatchThreshold: Int,
    spaceWeatherActiveThreshold: Int,
    spaceWeatherForecastHorizonHours: Int,
    onAutoUpdateChanged: (Boolean) -> Unit,
    onIntervalChanged: (Int) -> Unit,
    onTitleBarAtBottomChanged: (Boolean) -> Unit,
    onWidgetShowHighLowChanged: (Boolean) -> Unit,
    onMapSearchAtBottomChanged: (Boolean) -> Unit,
    onExpandCurrentConditionsChanged: (Boolean) -> Unit,
    onExpandAdvisoriesChanged: (Boolean) -> Unit,
    onShowTitleSearchChanged: (Boolean) -> Unit,
    onShowTitleSunMoonChanged: (Boolean) -> Unit,
    onHourlyTabConfigChanged: (List<HourlyTabConfigItem>) -> Unit,
    onDrawerNavConfigChanged: (List<DrawerNavConfigItem>) -> Unit,
    onMapFocusRadiusMilesChanged: (Int) -> Unit,
    onHazardHistoryDaysChanged: (Int) -> Unit,
    onMetricUnitsChanged: (Boolean) -> Unit,
    onSpaceWeatherWatchThresholdChanged: (Int) -> Unit,
    onSpaceWeatherActiveThresholdChanged: (Int) -> Unit,
    onSpaceWeatherForecastHorizonHoursChanged: (Int) -> Unit,
    onRefreshClicked: () -> Unit,
) {
    // All rows sit in a single item, so the lazy column composes them together rather than one row
    // at a time.
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        item {
            SwitchRow("Metric units", metricUnits, onMetricUnitsChanged)
            SwitchRow("Auto update", autoUpdateEnabled, onAutoUpdateChanged)
            // The stored value is in minutes and is shown as, for example, "30 min".
            ChoiceRow("Update every", INTERVAL_OPTIONS, intervalMinutes, { "$it min" }, onIntervalChanged)
            SwitchRow("Title bar at bottom", titleBarAtBottom, onTitleBarAtBottomChanged)
            SwitchRow("Search bar at bottom", mapSearchAtBottom, onMapSearchAtBottomChanged)
            SwitchRow("Expand current conditions", expandCurrentConditions, onExpandCurrentConditionsChanged)
            SwitchRow("Expand advisories", expandAdvisories, onExpandAdvisoriesChanged)
            SwitchRow("Search in title bar", showTitleSearch, onShowTitleSearchChanged)
            SwitchRow("Sun & Moon in title bar", showTitleSunMoon, onShowTitleSunMoonChanged)
            SwitchRow("Widget shows high and low", widgetShowHighLow, onWidgetShowHighLowChanged)
            // Units.hazardRadiusSettingsLabel gets it == 250 as its third argument, so only the
            // 250 option passes true.
            ChoiceRow("Map focus radius", PreferencesRepository.MAP_FOCUS_RADIUS_OPTIONS, mapFocusRadiusMiles,
                { Units.hazardRadiusSettingsLabel(it, metricUnits, it == 250) }, onMapFocusRadiusMilesChanged)
            // The option labels come from formatHistoryDays, so 7 reads "1 week" and 30 reads "1
            // month".
            ChoiceRow("Hazard history", PreferencesRepository.HAZARD_HISTORY_DAYS_OPTIONS, hazardHistoryDays,
                ::formatHistoryDays, onHazardHistoryDaysChanged)
            // The watch and active rows each offer G1 to G5 and are independent. Nothing here
            // keeps the watch level below the active level.
            ChoiceRow("Space weather watch at", (1..5).toList(), spaceWeatherWatchThreshold, { "G$it" }, onSpaceWeatherWatchThresholdChanged)
            ChoiceRow("Space weather active at", (1..5).toList(), spaceWeatherActiveThreshold, { "G$it" }, onSpaceWeatherActiveThresholdChanged)
            ChoiceRow("Space weather horizon", PreferencesRepository.SW_HORIZON_OPTIONS, spaceWeatherForecastHorizonHours,
                { "$it h" }, onSpaceWeatherForecastHorizonHoursChanged)
            // The id doubles as the row label. The toggle lambda copies the item with the new flag
            // rather than changing it.
            OrderedToggles("Hourly tabs", hourlyTabConfig, { it.id }, { it.isEnabled }, { item, on -> item.copy(isEnabled = on) },
                onHourlyTabConfigChanged)
            OrderedToggles("Drawer entries", drawerNavConfig, { it.id }, { it.enabled }, { item, on -> item.copy(enabled = on) },
                onDrawerNavConfigChanged)
            Button(onClick = onRefreshClicked, modifier = Modifier.padding(vertical = 12.dp)) { Text("Refresh") }
        }
    }
}

/**
 * The label is also the switch's test tag, so two rows with the same label would share a tag.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = Color.White)
        Switch(checked = checked, onCheckedChange = onChange, modifier = Modifier.testTag(label))
    }
}

/**
 * Chips scroll sideways so a long option list fits. A chip is selected only when its option equals
 * selected exactly.
 */
@Composable
private fun ChoiceRow(label: String, options: List<Int>, selected: Int, text: (Int) -> String, onPick: (Int) -> Unit) {
    Column {
        Text(label, color = Color.White)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            options.forEach { option ->
                FilterChip(selected = option == selected, onClick = { onPick(option) }, label = { Text(text(option)) })
            }
        }
    }
}

/** An ordered on/off list: each entry can be switched and moved up or down. */
@Composable
private fun <T> OrderedToggles(
    title: String,
    items: List<T>,
    id: (T) -> String,
    enabled: (T) -> Boolean,
    withEnabled: (T, Boolean) -> T,
    onChange: (List<T>) -> Unit,
) {
    // moved copies the list, removes the entry at index and inserts it at to. For example, on [a,
    // b, c], moving index 2 up gives [a, c, b]. The up button is disabled on the first entry and
    // the down button on the last, so to always stays in range.
    Text(title, Modifier.padding(top = 8.dp), color = Color.White, fontWeight = FontWeight.SemiBold)
    items.forEachIndexed { index, item ->
        fun moved(to: Int) = items.toMutableList().apply { add(to, removeAt(index)) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(id(item), Modifier.weight(1f), color = Color.White)
            IconButton(onClick = { onChange(moved(index - 1)) }, enabled = index > 0) {
                Icon(Icons.Filled.KeyboardArrowUp, contentDescription = "Move ${id(item)} up")
            }
            IconButton(onClick = { onChange(moved(index + 1)) }, enabled = index < items.lastIndex) {
                Icon(Icons.Filled.KeyboardArrowDown, contentDescription = "Move ${id(item)} down")
            }
            // The toggle matches by id, not position, so every entry with the same id takes the
            // new state.
            Switch(checked = enabled(item), onCheckedChange = { on ->
                onChange(items.map { if (id(it) == id(item)) withEnabled(it, on) else it })
            })
        }
    }
}
