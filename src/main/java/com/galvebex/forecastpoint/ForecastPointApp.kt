package com.galvebex.forecastpoint

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Single app-scoped entry point. Owns a [SupervisorJob]-rooted [CoroutineScope]
 * running on [Dispatchers.IO].
 */
class ForecastPointApp : Application() {
    /**
     * Process-lived coroutine scope; a failing child does not cancel its siblings.
     */
    val applicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // Assigned once here, so get() throws if called before onCreate has run.
        instance = this
    }

    companion object {
        /**
         * Volatile so threads other than the main thread see the instance once it is set.
         */
        @Volatile
        private var instance: ForecastPointApp? = null

        fun get(): ForecastPointApp = instance
            ?: error("ForecastPointApp not initialized")
    }
}
