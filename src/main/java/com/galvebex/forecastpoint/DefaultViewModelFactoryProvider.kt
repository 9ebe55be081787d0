package com.galvebex.forecastpoint

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** Factory producer used by the viewModels delegate in MainActivity. */
class DefaultViewModelFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    /**
     * Evaluated on each call, so the factory is read only when the delegate asks.
     */
    override fun invoke(): ViewModelProvider.Factory = 
                        activity.defaultViewModelProviderFactory
}
