package com.galvebex.forecastpoint

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/** Store producer used by the viewModels delegate in MainActivity. */
class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    /**
     * Resolved on each call, so the store is read when the delegate needs it.
     */
    override fun invoke(): ViewModelStore = 
                        activity.viewModelStore
}
