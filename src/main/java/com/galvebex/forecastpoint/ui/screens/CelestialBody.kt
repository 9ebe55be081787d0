/*
 * Names five categories: sun, moon, space weather, earthquakes and storms.
 */
package com.galvebex.forecastpoint.ui.screens

enum class CelestialBody { Sun, Moon, SpaceWeather, Earthquakes, Storms }
