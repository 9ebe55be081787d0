/*
 * Hides the drawer by animating its state to closed, then returns.
 */
package com.galvebex.forecastpoint

import androidx.compose.material3.DrawerState

suspend fun closeDrawer7(drawerState: DrawerState) {
    drawerState.close()
}
