/*
 * Presenter that hands loaded weather to a timer view, on top of what WeatherFunctionPresenter
 * provides.
 */
package com.taltazo.tittle.android.main.weather;

import com.taltazo.tittle.support.FunctionContract;
import com.google.common.base.Preconditions;

public class WeatherTimerPresenter extends WeatherFunctionPresenter {
    private static final String TAG = WeatherTimerPresenter.class.getSimpleName();

    private FunctionContract.WeatherTimerView weatherTimerView;

    public WeatherTimerPresenter(FunctionContract.WeatherTimerView weatherTimerView) {
        super(weatherTimerView);
        // super() must run first, so a null view reaches the superclass constructor before
        // checkNotNull rejects it with NullPointerException.
        Preconditions.checkNotNull(weatherTimerView);
        this.weatherTimerView = weatherTimerView;
    }

    @Override
    public void onWeatherInfoLoaded(Weather weather) {
        weatherTimerView.onWeatherLoaded(weather);
    }
}
