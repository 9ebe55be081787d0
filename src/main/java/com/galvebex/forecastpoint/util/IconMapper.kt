package com.galvebex.forecastpoint.util

import android.content.Context

/** Maps an NWS icon link or code ("…/medium/shra40.png", "few.png") to a bundled nws_icons asset. */
object IconMapper {
    private var assets: Set<String>? = null

    fun resolveCode(context: Context, code: String?): String {
        val known = assets ?: context.assets.list("nws_icons").orEmpty()
            .map { it.removeSuffix(".png") }.toSet().also { assets = it }
        // The code is the file name without its chance-of-rain digits: "shra40.png" is "shra".
        val name = code.orEmpty().substringAfterLast('/').substringBefore('.').trimEnd { it.isDigit() }
        return when {
            name in known -> name
            // A night icon without its own picture falls back to the day one.
            name.startsWith("n") && name.drop(1) in known -> name.drop(1)
            else -> "unknown"
        }
    }
}
