/*
 * Closes the given Material3 drawer, suspending until its close animation finishes.
 */
package com.galvebex.forecastpoint

import androidx.compose.material3.DrawerState

suspend fun closeDrawer16(drawerState: DrawerState) {
    drawerState.close()
}
