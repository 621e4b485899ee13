package com.taltazo.tittle.android.main.weather;

/**
 * Gson target of GET /api/v1/current_weather: {"weather": {...}}.
 */
public class WeatherInfo {
    private Weather weather;

    public Weather getWeather() {
        return weather;
    }
}
