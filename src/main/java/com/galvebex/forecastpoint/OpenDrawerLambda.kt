package com.galvebex.forecastpoint

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope

/** Extracted from the nav click lambda inside MainActivity.onCreate */
class OpenDrawerLambda(
    private val drawerState: DrawerState
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until the drawer finishes opening; the receiver scope is unused.
     */
    override suspend fun invoke(obj: CoroutineScope) {
        drawerState.open()
    }
}
