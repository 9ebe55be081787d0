package com.galvebex.forecastpoint

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/** Extras producer used by the viewModels delegate in MainActivity. */
class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    /**
     * The fallback applies only when no producer was passed, since the producer returns non-null
     * extras.
     */
    override fun invoke(): CreationExtras = 
                    extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
