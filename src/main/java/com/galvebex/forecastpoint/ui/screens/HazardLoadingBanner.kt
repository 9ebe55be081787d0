/*
 * Draws a one-row loading strip: a small spinner tinted by the caller beside a white message on a
 * dark background.
 */
package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A strip with a spinner in [iconTint] and the loading message. */
@Composable
fun HazardLoadingBanner(message: String, iconTint: Color, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, then background and padding, so the padding sits inside
    // the coloured area and the caller's size or padding wraps both.
    Row(modifier.background(Color(0xFF263238)).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(18.dp), color = iconTint, strokeWidth = 2.dp)
        Spacer(Modifier.width(12.dp))
        Text(message, color = Color.White, fontSize = 13.sp)
    }
}
