package com.galvebex.forecastpoint

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class OnCreateLambda0(
    private val drawerState: DrawerState,
    private val scope: CoroutineScope,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>
) : () -> Unit {
    /**
     * Passes all five captured values to onCreateLambda unchanged, so this works as a plain () ->
     * Unit.
     */
    override fun invoke() = onCreateLambda(drawerState, scope, firstState, secondState, thirdState)
}
