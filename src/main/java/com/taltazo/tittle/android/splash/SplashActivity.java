/*
 * Runs the launch screen: an intro video loops while a loader checks the stored login, then a
 * closing video plays and the screen hands off to the main or login screen. onCreate starts the
 * video and checks Google Play Services. From there, requestPermission or the permission reply
 * restarts the validation loader. onLoadFinished sets two flags that onCompletion reads at each
 * video end, so the switch waits for both a result and enough loops.
 */
package com.taltazo.tittle.android.splash;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.LoginActivity;
import com.taltazo.tittle.android.login.LoginResponse;
import com.taltazo.tittle.android.login.ValidateLoginLoader;
import com.taltazo.tittle.android.main.MainActivity;
import com.taltazo.tittle.android.main.TittleApplication;
import com.taltazo.tittle.support.utils.PhotoUtil;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

public class SplashActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, LoaderManager.LoaderCallbacks<LoginResponse> {
    /**
     * Number of intro loops that must complete before the closing video may start; see
     * onCompletion for the trace.
     */
    private static final int MIN_PLAY_COUNT = 1;
    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    @BindView(R.id.splash_video)
    VideoView vSplashVideo;

    /**
     * Counts intro completions that replayed the video; it only ever goes up.
     */
    private int mPlayedCount;
    /**
     * True only between a finished validation and the next onCreateLoader; gates the switch to the
     * closing video.
     */
    private boolean isValidateFinished;
    /**
     * Outcome of the last validation, read when the closing video ends.
     */
    private boolean isValidate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ButterKnife.bind(this);
        String firstSplashVideoPath = "android.resource://" + getPackageName() + "/" + R.raw.splash_intro;

        vSplashVideo.setOnCompletionListener(this);
        vSplashVideo.setVideoURI(Uri.parse(firstSplashVideoPath));
        vSplashVideo.start();

        TittleApplication.resetPrefs();
        // onCreate goes straight on to the permission step only when Play Services reports
        // success; otherwise checkPlayServices decides what follows.
        if (checkPlayServices()) {
            requestPermission();
        }
    }

    // Loops the intro video until login validation is done, then plays the closing video.
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // With MIN_PLAY_COUNT at 1, the first completion only raises mPlayedCount from 0 to 1 and
        // replays, even if validation is done; from the second completion on, the closing video
        // starts once isValidateFinished is true.
        if (isValidateFinished && mPlayedCount >= MIN_PLAY_COUNT) {
            String closingVideoPath = "android.resource://" + getPackageName() + "/" + R.raw.splash;
            // The listener is replaced so the closing video's end routes to the next screen
            // instead of looping.
            vSplashVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (isValidate) {
                        onLoginSuccess();
                    } else {
                        onLoginFail();
                    }
                }
            });
            vSplashVideo.setVideoURI(Uri.parse(closingVideoPath));
            vSplashVideo.start();
        } else {
            mPlayedCount++;
            vSplashVideo.start();
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A resolvable error shows the Play
     * Services dialog under PLAY_SERVICES_RESOLUTION_REQUEST; any other error shows a notice whose
     * OK button calls requestPermission.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.your_device_not_support_notification)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                requestPermission();
                            }
                        })
                        .show();
            }
            return false;
        }
        return true;
    }

    /**
     * Validation starts directly when storage write permission is already held; otherwise the
     * system prompt is shown and onRequestPermissionsResult starts it.
     */
    protected void requestPermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (!isPermissionGranted(permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PhotoUtil.PERMISSIONS_REQUEST_WRITE_STORAGE);
        } else {
            // Restarting the LOGIN_VALIDATE loader discards any earlier loader with that id, so
            // validation runs afresh.
            getSupportLoaderManager().restartLoader(LoaderIds.LOGIN_VALIDATE, null, this);
        }
    }

    protected boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Validation restarts for any request code and whether the permission was granted or
        // refused.
        getSupportLoaderManager().restartLoader(LoaderIds.LOGIN_VALIDATE, null, this);
    }

    @Override
    public Loader<LoginResponse> onCreateLoader(int id, Bundle args) {
        // Cleared here so a rerun keeps the intro looping until its new result arrives.
        isValidateFinished = false;
        return new ValidateLoginLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<LoginResponse> loader, LoginResponse data) {
        // Destroying the loader once its result is in means it cannot deliver this result a second
        // time.
        getSupportLoaderManager().destroyLoader(loader.getId());
        isValidateFinished = true;
        // A null response counts as failure, sending the user to the login screen after the
        // closing video.
        isValidate = data != null && data.isSuccess();
        if (isValidate) {
            Prefs prefs = Prefs.getInstance();
            prefs.putValue("login_user", new Gson().toJson(data.getUser()));
        }
    }

    @Override
    public void onLoaderReset(Loader<LoginResponse> loader) {

    }

    public void onLoginFail() {
        // finish removes the splash from the back stack, so Back from the next screen does not
        // return here.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void onLoginSuccess() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
