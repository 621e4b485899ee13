/*
 * Timer action for weather display that carries an optional Weather object on top of the base
 * timer fields and reports the WEATHER type code. The Weather is set through setWeather and is
 * sent through a Parcel after the base fields.
 */
package com.taltazo.tittle.android.timer.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.main.weather.Weather;
import com.taltazo.tittle.support.utils.DatabaseHelper;

public class TimerWeatherAction extends TimerAction {

    private Weather weather;

    public static final Parcelable.Creator<TimerWeatherAction> CREATOR = new Parcelable.Creator<TimerWeatherAction>() {
        @Override
        public TimerWeatherAction createFromParcel(Parcel source) {
            return new TimerWeatherAction(source);
        }

        @Override
        public TimerWeatherAction[] newArray(int size) {
            return new TimerWeatherAction[size];
        }
    };

    public TimerWeatherAction() {
        super(5);
    }

    public TimerWeatherAction(TimerResponseItem timerResponseItem) {
        // Weather is not taken from the timer item, so it stays null until setWeather is called.
        super(timerResponseItem);
    }

    protected TimerWeatherAction(Parcel in) {
        super(in);
        // This must come after super(in) has read the base fields, in the same order that
        // writeToParcel wrote them.
        weather = in.readParcelable(Weather.class.getClassLoader());
    }

    @Override
    public int getTimerResponseType() {
        return TimerResponseItem.WEATHER;
    }

    @Override
    public int getDrawableResId() {
        return R.drawable.timer_weather_off;
    }

    @Override
    public int getNameResId() {
        return R.string.timer_action_weather;
    }

    @Override
    public String getDisplayAction(Context context, DatabaseHelper dbHelper) {
        return context.getString(getNameResId());
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last so the Parcel constructor can read it after the base fields; a null weather
        // is written as null and read back as null.
        dest.writeParcelable(weather, flags);
    }
}
