/*
 * Draws the app's title bar as a Material 3 bottom app bar, but only while the titleBarAtBottom
 * state is true. The bar lays out a navigation button, the screen title and the shared
 * TitleBarActions row from start to end, in white on primaryBlue. Taps on the navigation button go
 * to the caller's onNavClick, and its icon depends on the current screen. TopBarContent checks the
 * same flag negated, so the two bars split its two cases between them.
 */
package com.galvebex.forecastpoint

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvebex.forecastpoint.data.SpaceWeatherService
import com.galvebex.forecastpoint.data.WeatherSnapshot
import com.galvebex.forecastpoint.ui.screens.CelestialBody
import com.galvebex.forecastpoint.ui.theme.primaryBlue
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun BottomBarContent(
    titleBarAtBottom: State<Boolean>,
    onNavClick: () -> Unit,
    screenTitle: String,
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
    // Reading titleBarAtBottom.value during composition makes this function recompose when the
    // flag changes; when it is false nothing is emitted here and the top bar takes over.
    if (titleBarAtBottom.value) {
        BottomAppBar(
            containerColor = primaryBlue,
            contentColor = Color.White
        ) {
            IconButton(onClick = onNavClick)
            {
                // Forecast is treated as the root screen, so it gets a menu icon labelled "Menu";
                // any other screen gets the auto-mirrored back arrow labelled "Back", which flips
                // in right-to-left layouts. The click handler is the same either way, and
                // onNavClick alone decides what a tap does.
                Icon(
                    imageVector = if (screen.value == AppScreen.Forecast) Icons.Filled.Menu
                    else Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = if (screen.value == AppScreen.Forecast) "Menu"
                    else "Back"
                )
            }
            // weight(1f) gives the title all the row width left over after the navigation button
            // and the actions, which pushes the actions to the end edge.
            Text(
                text = screenTitle,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color.White,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 4.dp)
            )
            // This is the same argument list the top bar passes, except that the final flag is
            // true here and false there, so TitleBarActions can tell which bar hosts it.
            TitleBarActions(showMainActions, scope, drawerState, snapshot, activity, showSunMoonTabs, showTitleSearch, screen, showTitleSunMoon, sunMoonMenuOpen, showDayIcon, spaceAlert, sunMoonBody, true)
        }
    }
}
