package com.galvebex.forecastpoint

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import com.galvebex.forecastpoint.data.SavedLocation
import kotlinx.coroutines.CoroutineScope

internal class OnCreateLambda0(
    private val drawerState: DrawerState,
    private val scope: CoroutineScope,
    private val screen: MutableState<AppScreen>,
    private val sunMoonMenuOpen: MutableState<Boolean>,
    private val cityRenameTarget: MutableState<SavedLocation?>
) : () -> Unit {
    /**
     * Passes all five captured values to onNavButtonClick unchanged, so this works as a plain () ->
     * Unit.
     */
    override fun invoke() = onNavButtonClick(drawerState, scope, screen, sunMoonMenuOpen, cityRenameTarget)
}
