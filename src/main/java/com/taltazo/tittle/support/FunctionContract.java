/*
 * Groups the MVP contracts for the weather feature: a WeatherPresenter takes weather on/off
 * clicks, and a WeatherView, or a timer view that also receives loaded Weather, shows what
 * happened.
 */
package com.taltazo.tittle.support;

import android.content.Context;

import com.taltazo.tittle.android.main.weather.Weather;

public class FunctionContract {

    public interface WeatherView extends BaseView<WeatherPresenter> {

        void showWeatherClicked(boolean on);

        void showGetLocationFailed();

        void showLocationServiceDisabled();

        void requestLocationPermission();
    }

    public interface WeatherTimerView extends WeatherView {

        void onWeatherLoaded(Weather weather);
    }

    public interface WeatherPresenter extends BasePresenter {

        void onWeatherClicked(Context context);

        void onWeatherOffClicked();
    }
}
