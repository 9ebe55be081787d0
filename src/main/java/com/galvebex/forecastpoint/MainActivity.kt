/*
 * Hosts the Compose UI under the app theme and passes the activity itself to OnCreateContent, so
 * composables reach the shared view model and the location lookup through it. The lookup makes no
 * new location request and only reads each provider's cached last fix.
 */
package com.galvebex.forecastpoint

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.galvebex.forecastpoint.ui.WeatherViewModel
import com.galvebex.forecastpoint.ui.theme.ForecastPointTheme

class MainActivity : ComponentActivity() {
    /**
     * Created by viewModels() on first access and kept across configuration changes; internal so
     * composables such as RenameConfirmButton can call it.
     */
    internal val viewModel: WeatherViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ForecastPointTheme {
                OnCreateContent(this@MainActivity)
            }
        }
    }

    // Newest last known fix from any provider, or null without permission or fix.
    @SuppressLint("MissingPermission")
    internal fun requestLastLocation(): Location? {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOf(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER
        )

        // Picks the fix with the largest time, e.g. GPS at 1000 ms and network at 5000 ms returns
        // the network fix; no fixes gives null.
        return providers
            .mapNotNull { provider ->
                try {
                    // Checked once per provider; either a fine or a coarse grant is enough, and
                    // otherwise that provider maps to null and mapNotNull drops it.
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        locationManager.getLastKnownLocation(provider)
                    } else null
                } catch (_: SecurityException) {
                    null
                }
            }
            .maxByOrNull { it.time }
    }

}
