/*
 * Loads an icon image from the app's asset folder with Coil, sizes it in pixels from the requested
 * Dp, and shows it scaled to fit.
 */
package com.galvebex.forecastpoint.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.galvebex.forecastpoint.util.IconMapper

/** Renders the bundled PNG asset for an icon code resolved through [IconMapper]. */
@Composable
fun NwsIcon(
    code: String?,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
) {
    val context = LocalContext.current
    // Resolution is cached per code, so it reruns only when the code changes.
    val resolved = remember(code) { IconMapper.resolveCode(context, code) }
    // Scales the Dp value by 2.5 and clamps it to 64..192 pixels; the default 48.dp gives 120,
    // while 20.dp would give 64.
    val sizePx = (size.value * 2.5f).toInt().coerceIn(64, 192)
    val request = remember(resolved, sizePx) {
        ImageRequest.Builder(context)
            .data("file:///android_asset/nws_icons/$resolved.png")
            .size(sizePx)
            .crossfade(false)
            .build()
    }
    AsyncImage(
        model = request,
        contentDescription = resolved,
        modifier = modifier.size(size),
        contentScale = ContentScale.Fit,
    )
}
