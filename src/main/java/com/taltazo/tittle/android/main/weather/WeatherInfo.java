package com.taltazo.tittle.android.main.weather;

/**
 * Body of the current_weather response: {"weather": {...}}.
 */
public class WeatherInfo {
    private Weather weather;

    public WeatherInfo() {

    }

    public Weather getWeather() {
        return weather;
    }
}
