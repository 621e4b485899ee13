/*
 * Weather data for one place that can be passed between Android components in a Parcel. Within
 * this class, fields are assigned only by the Parcel constructor; the no-argument constructor
 * leaves them at null or 0. Getters expose every field. writeToParcel and the Parcel constructor
 * must handle the fields in the same order with the same types, because a Parcel holds only
 * values, not names.
 */
package com.taltazo.tittle.android.main.weather;

import android.os.Parcel;
import android.os.Parcelable;

public class Weather implements Parcelable {

    private String uid;
    private double lon;
    private double lat;
    private int city_id;
    private String city_name;
    private int weather_id;
    private int weather_icon;
    private String weather_main;
    private String weather_description;
    private int temp;
    private int temp_min;
    private int temp_max;
    private int humidity;
    private long updated_at;

    public Weather() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping two reads of the same type, such
     * as lon and lat, would silently exchange their values.
     */
    protected Weather(Parcel in) {
        uid = in.readString();
        lon = in.readDouble();
        lat = in.readDouble();
        city_id = in.readInt();
        city_name = in.readString();
        weather_id = in.readInt();
        weather_icon = in.readInt();
        weather_main = in.readString();
        weather_description = in.readString();
        temp = in.readInt();
        temp_min = in.readInt();
        temp_max = in.readInt();
        humidity = in.readInt();
        updated_at = in.readLong();
    }

    /**
     * Static CREATOR that Parcelable requires to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<Weather> CREATOR = new Creator<Weather>() {
        @Override
        public Weather createFromParcel(Parcel in) {
            return new Weather(in);
        }

        @Override
        public Weather[] newArray(int size) {
            return new Weather[size];
        }
    };

    public String getUid() {
        return uid;
    }


    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public int getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public int getWeather_id() {
        return weather_id;
    }

    public int getWeather_icon() {
        return weather_icon;
    }

    public String getWeather_main() {
        return weather_main;
    }

    public String getWeather_description() {
        return weather_description;
    }

    public int getTemp() {
        return temp;
    }

    public int getTemp_min() {
        return temp_min;
    }

    public int getTemp_max() {
        return temp_max;
    }

    public int getHumidity() {
        return humidity;
    }


    public long getUpdated_at() {
        return updated_at;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read at the same position in the Parcel constructor; a
        // field added in one place must be added at the same position in the other.
        dest.writeString(uid);
        dest.writeDouble(lon);
        dest.writeDouble(lat);
        dest.writeInt(city_id);
        dest.writeString(city_name);
        dest.writeInt(weather_id);
        dest.writeInt(weather_icon);
        dest.writeString(weather_main);
        dest.writeString(weather_description);
        dest.writeInt(temp);
        dest.writeInt(temp_min);
        dest.writeInt(temp_max);
        dest.writeInt(humidity);
        dest.writeLong(updated_at);
    }
}
