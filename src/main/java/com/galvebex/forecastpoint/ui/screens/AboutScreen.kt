/*
 * Shows a fixed About page: the app name from resources, the build's version name with its version
 * code in parentheses, and a line crediting the data sources, all stacked in one padded column.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvebex.forecastpoint.BuildConfig
import com.galvebex.forecastpoint.R
import com.galvebex.forecastpoint.ui.theme.onSurfaceMuted

@Composable
fun AboutScreen() {
    Column(Modifier.padding(16.dp)) {
        Text(stringResource(R.string.app_name), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // Both values come from the generated BuildConfig at build time, so this text changes only
        // with a new build.
        Text("Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})", color = onSurfaceMuted)
        // The credit text is a literal joined with +, not a string resource, so it is not
        // translated.
        Text(
            "Forecasts, alerts and radar from the National Weather Service; hourly extras and air quality " +
                "from Open-Meteo; water levels from the USGS; earthquakes from the USGS; storms from the NHC " +
                "and the SPC; space weather from NOAA SWPC; places from OpenStreetMap Nominatim.",
            Modifier.padding(top = 12.dp),
            color = Color(0xFFCFD8DC),
        )
    }
}
