/*
 * Presenter behind the weather function. Turning it on checks that location services are enabled
 * and permission is granted, stores the on flag, then connects a GoogleApiClient to find the
 * device location. onConnected uses the last known location, or requests updates until a fix
 * arrives. The location goes to WeatherThread, whose callback either forwards the Weather to
 * WeatherCommandThread for sending, or reports failure and clears the flag. Turning the function
 * off clears the flag and queues the all-off command. Both worker threads are created on first use
 * with handlers bound to the calling thread.
 */
package com.taltazo.tittle.android.main.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;

import com.taltazo.tittle.support.FunctionContract;
import com.taltazo.tittle.support.utils.LocationUtil;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.PrefKey;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.common.base.Preconditions;

public class WeatherFunctionPresenter implements FunctionContract.WeatherPresenter, WeatherThread.Callback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = WeatherFunctionPresenter.class.getSimpleName();

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only while waiting for a location update; cleared in onLocationChanged once a fix
     * arrives.
     */
    private LocationRequest mLocationRequest;
    private FunctionContract.WeatherView mWeatherView;

    private WeatherThread mWeatherThread;
    private WeatherCommandThread mWeatherCommandThread;
    private final Prefs prefs;

    // Current user's location
    private Location mLastLocation;


    public WeatherFunctionPresenter(FunctionContract.WeatherView weatherView) {
        mWeatherView = weatherView;
        // Guava's checkNotNull throws a NullPointerException with this message when the view is
        // null.
        Preconditions.checkNotNull(mWeatherView, "weatherView cannot be null");
        // The view is given this presenter so its events come back here.
        mWeatherView.setPresenter(this);
        prefs = Prefs.getInstance();
    }

    @Override
    public void onWeatherClicked(Context context) {
        if (!LocationUtil.isLocationEnabled(context)) {
            mWeatherView.showLocationServiceDisabled();
        } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mWeatherView.requestLocationPermission();
        } else {
            // The on flag is stored before any location is known; a failed weather fetch clears
            // it again.
            prefs.setFunctionOn(PrefKey.WEATHER_ON);
            mWeatherView.showWeatherClicked(true);
            getLocation(context);
        }
    }

    @Override
    public void onWeatherOffClicked() {
        // Init turn off light thread
        if (mWeatherCommandThread == null) {
            // The presenter is passed as the WeatherThread.Callback, and the handler binds to the
            // calling thread's looper.
            mWeatherCommandThread = new WeatherCommandThread(new Handler(), this);
            mWeatherCommandThread.start();
            mWeatherCommandThread.prepareHandler();
        }
        prefs.putValue(PrefKey.WEATHER_ON, false);
        mWeatherView.showWeatherClicked(false);
        // Queued after the flag and view are updated, so the UI shows the function as off even if
        // every send attempt fails.
        mWeatherCommandThread.queueOffTask();

    }

    private void getLocation(Context context) {
        // The client is built once and reconnected on later clicks, so callbacks are registered
        // only once.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // connect is asynchronous; the result arrives in onConnected, onConnectionFailed or
        // onConnectionSuspended.
        mGoogleApiClient.connect();
    }

    private void getWeatherInfoFromServer(Location location) {
        if (mWeatherThread == null) {
            mWeatherThread = new WeatherThread(new Handler(), this);
            mWeatherThread.start();
            mWeatherThread.prepareHandler();
        }
        // WeatherThread reports back through onWeatherInfoLoaded or onWeatherInfoLoadFailed.
        mWeatherThread.queueTask(location);
    }

    @Override
    public void onWeatherInfoLoaded(Weather weather) {
        if (mWeatherCommandThread == null) {
            mWeatherCommandThread = new WeatherCommandThread(new Handler(), this);
            mWeatherCommandThread.start();
            mWeatherCommandThread.prepareHandler();
        }
        // The location is no longer needed once weather has loaded; the next click reconnects
        // through getLocation.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // A null weather sends nothing and leaves the on flag set.
        if (weather != null) {
            mWeatherCommandThread.queueTask(weather, 0);
        }
    }

    @Override
    public void onWeatherInfoLoadFailed() {
        prefs.putValue(PrefKey.WEATHER_ON, false);
        mWeatherView.showWeatherClicked(false);
        mWeatherView.showGetLocationFailed();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Null when no location is cached, for example right after location services were turned
        // on; updates are requested instead.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            getWeatherInfoFromServer(mLastLocation);
        } else {
            // Request location
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(100);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mWeatherView.showGetLocationFailed();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mWeatherView.showGetLocationFailed();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mLastLocation = location;
            // Updates are removed before fetching, so a single fix leads to one weather request.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mLocationRequest = null;
            getWeatherInfoFromServer(mLastLocation);
        }
    }
}
