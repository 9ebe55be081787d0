/*
 * Draws the app's title bar as a Material 3 TopAppBar while titleBarAtBottom is false, the mirror
 * case of BottomBarContent. The title, the navigation icon and the shared TitleBarActions fill the
 * bar's three slots. Every content colour is set to white on primaryBlue. The navigation icon
 * follows the current screen, while onNavClick handles the tap.
 */
package com.galvebex.forecastpoint

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.galvebex.forecastpoint.data.SpaceWeatherService
import com.galvebex.forecastpoint.data.WeatherSnapshot
import com.galvebex.forecastpoint.ui.screens.CelestialBody
import com.galvebex.forecastpoint.ui.theme.primaryBlue
import kotlinx.coroutines.CoroutineScope

/**
 * Takes the same state holders as BottomBarContent. Only titleBarAtBottom and screen are read
 * here, and everything else is forwarded unchanged to TitleBarActions.
 */
@Composable
internal fun TopBarContent(
    titleBarAtBottom: State<Boolean>,
    screenTitle: String,
    onNavClick: () -> Unit,
    screen: MutableState<AppScreen>,
    showMainActions: Boolean,
    scope: CoroutineScope,
    drawerState: DrawerState,
    snapshot: State<WeatherSnapshot?>,
    activity: MainActivity,
    showSunMoonTabs: Boolean,
    showTitleSearch: State<Boolean>,
    showTitleSunMoon: State<Boolean>,
    sunMoonMenuOpen: MutableState<Boolean>,
    showDayIcon: Boolean,
    spaceAlert: SpaceWeatherService.SpaceWeatherAlert?,
    sunMoonBody: MutableState<CelestialBody>
) {
    // Negated check on the flag BottomBarContent tests, so each flag value gives content to
    // exactly one of the two bars.
    if (!titleBarAtBottom.value) {
        // The actions slot calls TitleBarActions with false as its last argument, where the bottom
        // bar passes true.
        TopAppBar(
            title = { Text(screenTitle) },
            navigationIcon = {
                IconButton(onClick = onNavClick) {
                    // Same icon rule as the bottom bar: a menu icon on Forecast, the mirrored back
                    // arrow elsewhere, each with a matching content description.
                    Icon(
                        imageVector = if (screen.value == AppScreen.Forecast) Icons.Filled.Menu
                        else Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = if (screen.value == AppScreen.Forecast) "Menu"
                        else "Back"
                    )
                }
            },
            actions = { TitleBarActions(showMainActions, scope, drawerState, snapshot, activity, showSunMoonTabs, showTitleSearch, screen, showTitleSunMoon, sunMoonMenuOpen, showDayIcon, spaceAlert, sunMoonBody, false) },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = primaryBlue,
                navigationIconContentColor = Color.White,
                titleContentColor = Color.White,
                actionIconContentColor = Color.White
            )
        )
    }
}
