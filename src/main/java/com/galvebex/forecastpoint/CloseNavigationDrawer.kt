/*
 * Animates the passed drawer shut, suspending until the close completes or is cancelled.
 */
package com.galvebex.forecastpoint

import androidx.compose.material3.DrawerState

internal suspend fun CloseNavigationDrawer(drawerState: DrawerState) {
    drawerState.close()
}
