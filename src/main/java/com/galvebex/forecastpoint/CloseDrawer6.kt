/*
 * Returns only after the drawer's close animation ends, so any following steps run with it shut.
 */
package com.galvebex.forecastpoint

import androidx.compose.material3.DrawerState

suspend fun closeDrawer6(drawerState: DrawerState) {
    drawerState.close()
}
