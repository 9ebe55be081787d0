/*
 * Runs six loads for one coordinate pair inside a coroutine scope, then passes their results, with
 * location, preferred name and unit flag, to the API's snapshot parser. If any load throws, the
 * scope cancels the others and the exception leaves invoke.
 */
package com.galvebex.forecastpoint.data

import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Fans out all upstream reads concurrently and combines their results into a single snapshot.
 */
internal class FetchWeatherBlock(
    private val api: NwsApi,
    private val latitude: Double,
    private val longitude: Double,
    private val preferredName: String,
    private val metric: Boolean,
    private val includeTides: Boolean,
    private val includeOpenMeteoWeather: Boolean,
    private val includeAirQuality: Boolean,
) {
    suspend operator fun invoke(): WeatherSnapshot = coroutineScope {
        // Locale.US keeps a dot as the decimal separator on any device; four decimals round, e.g.
        // 40.712776 becomes "40.7128".
        val latStr = String.format(Locale.US, "%.4f", latitude)
        val lonStr = String.format(Locale.US, "%.4f", longitude)
        // The forecast and digital loads take units as 1 for metric and 0 otherwise, while the
        // other loads get the Boolean itself.
        val unitInt = if (metric) 1 else 0
        val forecastDeferred = async {
            loadForecast(api, latStr, lonStr, unitInt)
        }
        val digitalDeferred = async {
            loadDigital(api, latStr, lonStr, unitInt)
        }
        val gridDeferred = async {
            loadGrid(api, latitude, longitude, metric)
        }
        val alertsDeferred = async {
            loadAlerts(api, latitude, longitude)
        }
        val tidesDeferred = async {
            loadTides(includeTides, api, latitude, longitude)
        }
        val extrasDeferred = async {
            loadExtras(includeOpenMeteoWeather, includeAirQuality, api, latitude, longitude, metric)
        }

        // Every load has already started, so awaiting in this order still takes only as long as
        // the slowest one.
        val forecast = forecastDeferred.await()
        val digital = digitalDeferred.await()
        val grid = gridDeferred.await()
        val alerts = alertsDeferred.await()
        val tides = tidesDeferred.await()
        val extras = extrasDeferred.await()

        api.parseSnapshot(
            forecast,
            digital,
            grid,
            alerts,
            tides,
            extras,
            latitude,
            longitude,
            preferredName,
            metric,
        )
    }
}
