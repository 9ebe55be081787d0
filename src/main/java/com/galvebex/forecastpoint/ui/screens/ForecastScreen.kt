/*
 * Renders the forecast screen from a WeatherSnapshot as one lazy list inside a pull-to-refresh
 * box. With no snapshot, the list holds only the actions item. Otherwise it holds a header, an
 * optional current-conditions card, an optional advisories card and one row per day. Temperatures,
 * winds and other amounts go through Units, which is given both the units the snapshot was stored
 * in and the display choice. The two cards keep local open or closed flags seeded from the
 * settings, and every action is passed up through the callbacks.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvebex.forecastpoint.data.DayForecast
import com.galvebex.forecastpoint.data.WeatherSnapshot
import com.galvebex.forecastpoint.ui.components.NwsIcon
import com.galvebex.forecastpoint.ui.theme.onSurfaceMuted
import com.galvebex.forecastpoint.util.Units

/**
 * The active place's forecast: its name with the favorite star and refresh, the current
 * conditions and the advisories (each opened or closed by tapping, starting as the settings say),
 * then the days; a downward pull refreshes. With no forecast, the guidance or the error and the
 * ways to add a city.
 */
@Composable
fun ForecastScreen(
    state: WeatherSnapshot?,
    loading: Boolean,
    error: String?,
    isFavorite: Boolean,
    expandedCurrent: Boolean,
    expandedAdvisories: Boolean,
    useMetricForecast: Boolean,
    onToggleFavorite: () -> Unit,
    onLongForecast: () -> Unit,
    onDayClick: (DayForecast) -> Unit,
    onAddOrManageLocations: () -> Unit,
    onOpenMapForeground: () -> Unit,
    onRefreshClicked: () -> Unit,
) {
    // Keyed on the setting, so the local toggle resets to the setting whenever that value changes,
    // while taps flip it only for this screen.
    var currentOpen by remember(expandedCurrent) { mutableStateOf(expandedCurrent) }
    var advisoriesOpen by remember(expandedAdvisories) { mutableStateOf(expandedAdvisories) }
    Column(Modifier.fillMaxSize()) {
        // While loading, a thin bar shows above the list in addition to the pull-to-refresh
        // indicator.
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        PullToRefreshBox(isRefreshing = loading, onRefresh = onRefreshClicked, modifier = Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize()) {
                if (state == null) {
                    // The value built from the error and both callbacks is called with the item
                    // scope as its receiver.
                    item { ForecastActionsItem(error, onAddOrManageLocations, onOpenMapForeground)(this) }
                    // Ends the list builder early, so no header, cards or days are added without a
                    // snapshot.
                    return@LazyColumn
                }
                // The units the snapshot was fetched in; each Units call converts from these to
                // useMetricForecast.
                val stored = state.units.isMetric
                item {
                    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(state.locationName, Modifier.weight(1f), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                        IconButton(onClick = onToggleFavorite) {
                            Icon(if (isFavorite) Icons.Filled.Star else Icons.Filled.StarBorder,
                                contentDescription = if (isFavorite) "Unfavorite" else "Favorite", tint = Color(0xFFFFD54F))
                        }
                        IconButton(onClick = onRefreshClicked) { Icon(Icons.Filled.Refresh, contentDescription = "Refresh forecast") }
                    }
                    // The error also shows above existing data, so a failed refresh leaves the
                    // last snapshot visible with the message.
                    if (error != null) Text(error, Modifier.padding(horizontal = 16.dp), color = Color(0xFFFF8A80), fontSize = 13.sp)
                }
                state.current?.let { c ->
                    item {
                        // Tapping anywhere on the card flips the details; the icon, temperature
                        // and weather line always show.
                        Card(Modifier.fillMaxWidth().padding(12.dp).clickable { currentOpen = !currentOpen }) {
                            Column(Modifier.padding(12.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    NwsIcon(c.icon, size = 40.dp)
                                    Spacer(Modifier.width(12.dp))
                                    Text(Units.temperature(c.temperature, stored, useMetricForecast), fontSize = 32.sp, fontWeight = FontWeight.Bold)
                                    Spacer(Modifier.width(12.dp))
                                    Text(c.weather.orEmpty(), color = onSurfaceMuted)
                                }
                                if (currentOpen) {
                                    Text("Current conditions" + (c.stationName?.let { " at $it" } ?: ""), color = onSurfaceMuted, fontSize = 12.sp)
                                    // A missing humidity prints a dash before the percent sign, as
                                    // in "Humidity —%".
                                    Text("Humidity ${c.humidity ?: "—"}% · Dew point ${Units.temperature(c.dewpoint, stored, useMetricForecast)}")
                                    // A null speed from Units.wind reads "calm"; gusts are
                                    // appended only when Units.wind returns text for them.
                                    Text("Wind " + (Units.wind(c.windSpeed, stored, useMetricForecast) ?: "calm") +
                                        (Units.wind(c.gust, stored, useMetricForecast)?.let { ", gusts $it" } ?: ""))
                                    // The visibility and barometer lines are left out when Units
                                    // returns null for them.
                                    Units.visibility(c.visibility, stored, useMetricForecast)?.let { Text("Visibility $it") }
                                    Units.barometer(c.pressureInHg, c.pressureMb, useMetricForecast)?.let { Text("Barometer $it") }
                                }
                            }
                        }
                    }
                }
                if (state.alerts.isNotEmpty()) {
                    item {
                        Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp).clickable { advisoriesOpen = !advisoriesOpen }) {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                // The count covers every alert; each event name always shows, and
                                // the headline shows only while the card is open.
                                Text("Advisories (${state.alerts.size})", color = Color(0xFFFFB74D), fontWeight = FontWeight.SemiBold)
                                state.alerts.forEach { alert ->
                                    Text(alert.event, fontWeight = FontWeight.SemiBold)
                                    if (advisoriesOpen) Text(alert.headline, color = onSurfaceMuted, fontSize = 13.sp)
                                }
                            }
                        }
                    }
                }
                // Held as List<Any?> for the key and content-type helpers, so the key lambda casts
                // each entry back to DayForecast.
                val days: List<Any?> = state.days
                // Keys join index and name, e.g. index 2 named "Tuesday" gives "2:Tuesday", so two
                // days with the same name still get distinct keys.
                items(
                    count = days.size,
                    key = DayItemKey({ index, day -> "$index:${(day as DayForecast).name}" }, days),
                    contentType = DayItemType(days),
                ) { index -> DayItemContent(days, state, useMetricForecast, onDayClick, onLongForecast)(this, index) }
            }
        }
    }
}

/** One forecast day: icon, name and summary, high and low in the display unit, chance of rain. */
@Composable
internal fun DayCard(day: DayForecast, storedMetric: Boolean, displayMetric: Boolean, onClick: () -> Unit) {
    // The whole row is the click target; padding comes after clickable, so the ripple covers the
    // padded area.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        NwsIcon(day.icon, size = 36.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(day.name, color = Color.White, fontWeight = FontWeight.SemiBold)
            // The rain chance is appended only when present, e.g. summary "Sunny" with 20 gives
            // "Sunny · 20%".
            Text(day.summary + (day.precipChance?.let { " · $it%" } ?: ""), color = onSurfaceMuted, fontSize = 12.sp)
        }
        // With a high, the text is the high, " / " and the low; with no high, only the low is
        // shown.
        Text(
            (day.high?.let { Units.temperatureDegrees(it, storedMetric, displayMetric) + " / " } ?: "") +
                Units.temperatureDegrees(day.low, storedMetric, displayMetric),
            color = Color.White,
        )
    }
}
