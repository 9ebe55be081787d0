/*
 * Lists the hourly-view tabs with their display titles and works out tab order from a list of
 * preferred names.
 */
package com.galvebex.forecastpoint.ui.screens

enum class HourlyTab(val title: String) {
    Temperature("TEMPERATURE"),
    Precipitation("PRECIPITATION"),
    Wind("WIND"),
    Tides("TIDES"),
    Conditions("CONDITIONS"),
    AirQuality("AIR QUALITY"),
    Visibility("VISIBILITY"),
    Pressure("PRESSURE"),
    UvIndex("UV INDEX"),
    SpaceWeather("SPACE WX");

    companion object {
        /**
         * Matches constant names, not titles, and ignores case; returns null when no tab matches.
         */
        fun fromName(name: String): HourlyTab? =
            entries.find { it.name.equals(name, ignoreCase = true) }

        /**
         * Preferred names must match constant names exactly; unknown names and repeats are
         * skipped, and the remaining tabs follow in declaration order. For example,
         * ["Wind","Wind","x"] gives Wind, Temperature, Precipitation, and so on.
         */
        fun ordered(preferred: List<String>): List<HourlyTab> {
            val byName = entries.associateBy { it.name }
            val result = ArrayList<HourlyTab>(entries.size)
            val seen = HashSet<HourlyTab>()
            preferred.forEach { name ->
                val tab = byName[name] ?: return@forEach
                if (seen.add(tab)) {
                    result.add(tab)
                }
            }
            entries.forEach { tab ->
                if (seen.add(tab)) {
                    result.add(tab)
                }
            }
            return result
        }
    }
}
