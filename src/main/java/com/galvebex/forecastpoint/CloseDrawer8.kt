/*
 * Must run inside a coroutine, since DrawerState.close is a suspend call.
 */
package com.galvebex.forecastpoint

import androidx.compose.material3.DrawerState

suspend fun closeDrawer8(drawerState: DrawerState) {
    drawerState.close()
}
