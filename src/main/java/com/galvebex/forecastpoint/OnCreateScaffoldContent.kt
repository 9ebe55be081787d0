package com.galvebex.forecastpoint

import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.galvebex.forecastpoint.data.SpaceWeatherService
import com.galvebex.forecastpoint.data.WeatherSnapshot
import com.galvebex.forecastpoint.ui.screens.CelestialBody
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Forecast and Hourly show search, the sun/moon picker, radar and refresh. SunMoon shows only
// the body tabs, and every other screen shows no actions.
@Composable
internal fun TitleBarActions(
    showMainActions: Boolean,
    scope: CoroutineScope,
    drawerState: DrawerState,
    snapshot: State<WeatherSnapshot?>,
    activity: MainActivity,
    showSunMoonTabs: Boolean,
    showTitleSearch: State<Boolean>,
    screen: MutableState<AppScreen>,
    showTitleSunMoon: State<Boolean>,
    sunMoonMenuOpen: MutableState<Boolean>,
    showDayIcon: Boolean,
    spaceAlert: SpaceWeatherService.SpaceWeatherAlert?,
    sunMoonBody: MutableState<CelestialBody>,
    tintWhite: Boolean,
) {
    if (showMainActions) {
        if (showTitleSearch.value) {
            // openAddCity gets the screen and drawer state when clicked, so keying on scope
            // and drawerState covers everything the lambda captures besides the other parameters.
            val onAddCity: () -> Unit = remember(scope, drawerState) {
                { openAddCity(scope, screen, drawerState) }
            }
            IconButton(onClick = onAddCity) {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = "Add City",
                    tint = if (tintWhite) Color.White else LocalContentColor.current,
                )
            }
        }
        if (showTitleSunMoon.value) {
            Box {
                // Keyless remember keeps the first lambda across recompositions. This holds
                // because it only writes to the sunMoonMenuOpen state it was given.
                IconButton(onClick = remember { { sunMoonMenuOpen.value = true } }) {
                    SunMoonTitleIcon(showDayIcon, spaceAlert)
                }
                SunMoonPickerMenu(
                    sunMoonMenuOpen.value,
                    remember { { sunMoonMenuOpen.value = false } },
                    remember {
                        { body: CelestialBody ->
                            sunMoonBody.value = body
                            // The menu closes before the screen switches, so the picker is not
                            // left open once this action set is replaced by the SunMoon tabs.
                            sunMoonMenuOpen.value = false
                            screen.value = AppScreen.SunMoon
                        }
                    },
                )
            }
        }
        // The key is the State holder rather than its value, so the remembered lambda survives
        // snapshot updates. openRadar reads the current snapshot through the holder when
        // clicked.
        val onRadar: () -> Unit = remember(snapshot, activity) {
            { openRadar(activity, snapshot) }
        }
        IconButton(onClick = onRadar) {
            // Unlike Search and Refresh, this icon never sets a tint, so in the bottom bar too it
            // takes the bar's content color.
            Icon(
                imageVector = Icons.Filled.LocationOn,
                contentDescription = "Radar",
            )
        }
        // Keyed only on activity because the refresh goes through activity.viewModel and
        // captures nothing else.
        val onRefresh: () -> Unit = remember(activity) {
            { activity.viewModel.manualRefresh() }
        }
        IconButton(onClick = onRefresh) {
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = "Refresh",
                tint = if (tintWhite) Color.White else LocalContentColor.current,
            )
        }
    } else if (showSunMoonTabs) {
        // Changing the body here only updates sunMoonBody. The screen stays on SunMoon, and no
        // menu is involved.
        CelestialBodyTitleTabs(
            sunMoonBody.value,
            remember { { body: CelestialBody -> sunMoonBody.value = body } },
        )
    }
}

/** Closes the drawer, then shows Search to add a city. */
internal fun openAddCity(scope: CoroutineScope, screen: MutableState<AppScreen>, drawerState: DrawerState) {
    scope.launch {
        closeDrawer(drawerState)
        screen.value = AppScreen.Search
    }
}

/** Opens the NWS radar page centred on the snapshot's place; without a snapshot, nothing. */
internal fun openRadar(activity: MainActivity, snapshot: State<WeatherSnapshot?>) {
    val snap = snapshot.value ?: return
    val settings = """{"agenda":{"id":"weather","center":[${snap.longitude},${snap.latitude}],""" +
        """"location":[${snap.longitude},${snap.latitude}],"zoom":8}}"""
    val encoded = Base64.encodeToString(settings.toByteArray(), Base64.NO_WRAP)
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://radar.weather.gov/?settings=v1_$encoded")))
}

/** The sun by day and the moon by night; a space-weather alert shows instead, amber or red when active. */
@Composable
internal fun SunMoonTitleIcon(showDayIcon: Boolean, spaceAlert: SpaceWeatherService.SpaceWeatherAlert?) {
    when {
        spaceAlert != null -> Icon(Icons.Filled.Warning, contentDescription = "Space weather G${spaceAlert.level}",
            tint = if (spaceAlert.active) Color(0xFFFF5252) else Color(0xFFFFC107))
        showDayIcon -> Icon(Icons.Filled.WbSunny, contentDescription = "Sun & Moon", tint = Color(0xFFFFD54F))
        else -> Icon(Icons.Filled.Bedtime, contentDescription = "Sun & Moon", tint = Color(0xFFE0E0E0))
    }
}

internal val CelestialBody.label: String
    get() = when (this) {
        CelestialBody.SpaceWeather -> "Space"
        CelestialBody.Earthquakes -> "Quakes"
        else -> name
    }

/** The bodies of the Sun & Moon screen; a pick opens it on that body. */
@Composable
internal fun SunMoonPickerMenu(expanded: Boolean, onDismiss: () -> Unit, onPick: (CelestialBody) -> Unit) {
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        CelestialBody.entries.forEach { body ->
            DropdownMenuItem(text = { Text(body.label) }, onClick = { onPick(body) })
        }
    }
}

/** One tab a body on the Sun & Moon title bar; the chosen one in bold. */
@Composable
internal fun CelestialBodyTitleTabs(body: CelestialBody, onPick: (CelestialBody) -> Unit) {
    Row(Modifier.widthIn(max = 220.dp).horizontalScroll(rememberScrollState())) {
        CelestialBody.entries.forEach { b ->
            TextButton(onClick = { onPick(b) }, contentPadding = PaddingValues(horizontal = 6.dp)) {
                Text(b.label, color = if (b == body) Color.White else Color(0xFFB0BEC5),
                    fontWeight = if (b == body) FontWeight.Bold else FontWeight.Normal)
            }
        }
    }
}
