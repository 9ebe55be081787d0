package com.galvebex.forecastpoint.data

/** Unit system of stored and displayed values; storageValue is what the preferences keep. */
enum class UnitSystem(val storageValue: String, val isMetric: Boolean) {
    Metric("metric", true),
    Us("us", false),
}
