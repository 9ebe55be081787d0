/*
 * Shows a block of explanatory notes under the sun or moon view. It picks one of two fixed English
 * texts by which celestial body is selected and renders it as muted 13sp text.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun SunMoonBodyNotes(body: CelestialBody) {
    // Only CelestialBody.Sun gets the solar notes; every other body value falls through to the
    // lunar notes, so a new enum entry would show the moon text.
    val text = if (body == CelestialBody.Sun) {
        "Rise is when the upper limb of the sun appears above the horizon; set is when it fully disappears. " +
                "Civil dawn/dusk mark when the sun is 6° below the horizon—outdoor activities are still possible without artificial light.\n\n" +
                "Day length is the span from sunrise to sunset at this latitude and longitude. " +
                "Solar noon is when the sun reaches its highest altitude for the day (not always 12:00 on the clock).\n\n" +
                "Times use your device time zone and the selected location’s coordinates."
    } else {
        "Moonrise and moonset are when the moon’s center crosses the horizon (approximate). " +
                "The moon’s path and timing shift each day as it orbits Earth.\n\n" +
                "Phase and illumination describe how much of the moon’s Earth-facing side is sunlit. " +
                "Waxing means growing toward full; waning means shrinking toward new.\n\n" +
                "The phase cycle is about 29.5 days. Illumination is the fraction of the moon’s disc that is sunlit (approximate). " +
                "Near new moon, apps often differ by a few percent (e.g. 3% vs 4–7%) depending on formula and exact time.\n\n" +
                "Northern lights chances rise with geomagnetic activity (Hourly → Space Wx), not moon phase alone—though a bright full moon can wash out fainter auroras."
    }
    // The 18sp line height on 13sp text, plus the blank lines made by the double newlines,
    // separates the paragraphs, and the 12dp top padding spaces the notes from the content above.
    Text(
        text,
        modifier = Modifier.padding(top = 12.dp),
        color = Color(0xFFCFD8DC),
        fontSize = 13.sp,
        lineHeight = 18.sp,
    )
}
