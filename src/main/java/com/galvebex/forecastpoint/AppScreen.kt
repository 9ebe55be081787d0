/*
 * Enumerates the seven screens the app can navigate between.
 */
package com.galvebex.forecastpoint

// ═════════════════════════════════════════
// Navigation
// ═════════════════════════════════════════

enum class AppScreen {
    Forecast, Hourly, Search, Map, Settings, About, SunMoon
}
