/*
 * Suspends the caller until the passed drawer has animated fully shut.
 */
package com.galvebex.forecastpoint

import androidx.compose.material3.DrawerState

suspend fun closeDrawer2(drawerState: DrawerState) {
    drawerState.close()
}
