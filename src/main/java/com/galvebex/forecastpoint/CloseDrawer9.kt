/*
 * Shuts the drawer passed in; the DrawerState is created and held by the caller, not here.
 */
package com.galvebex.forecastpoint

import androidx.compose.material3.DrawerState

suspend fun closeDrawer9(drawerState: DrawerState) {
    drawerState.close()
}
