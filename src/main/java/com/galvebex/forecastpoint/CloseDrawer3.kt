/*
 * Animates the drawer closed, so it must be called from a coroutine such as a launched scope.
 */
package com.galvebex.forecastpoint

import androidx.compose.material3.DrawerState

suspend fun closeDrawer3(drawerState: DrawerState) {
    drawerState.close()
}
