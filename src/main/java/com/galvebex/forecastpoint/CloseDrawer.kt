/*
 * Suspends the caller until the given drawer finishes its close animation.
 */
package com.galvebex.forecastpoint

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
