/*
 * Runs the second function page with four switches: back to the first page, timer, paint and a
 * weather toggle. Weather logic lives in a presenter created in onCreate. The presenter calls back
 * through the WeatherView methods here to show the pressed state, show dialogs or request location
 * permission. The permission result goes back into the presenter. The weather switch state comes
 * from the current function stored in Prefs.
 */
package com.taltazo.tittle.android.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.main.weather.WeatherFunctionPresenter;
import com.taltazo.tittle.android.paint.PaintActivity;
import com.taltazo.tittle.android.timer.TimerActivity;
import com.taltazo.tittle.support.FunctionContract;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.PrefKey.Mode;
import com.taltazo.tittle.support.utils.constants.RequestCode;

public class SecondFunctionPageFragment extends Fragment implements FunctionContract.WeatherView {

    public static final String TAG = SecondFunctionPageFragment.class.getSimpleName();

    private OnSecondFunctionPageListener mOnSecondFunctionPageListener;

    @BindView(R.id.main_weather_button)
    TittleSwitch vTittleSwitchWeather;
    @BindView(R.id.main_paint_button)
    TittleSwitch vTittleSwitchPaint;
    @BindView(R.id.main_timer_button)
    TittleSwitch vTittleSwitchTimer;
    @BindView(R.id.main_first_function_button)
    TittleSwitch vTittleSwitchFirstFunction;
    /**
     * Set in onCreate, which runs before onCreateView, so the updateSelections call there can read
     * it. The null check in updateSelections covers any earlier call.
     */
    protected Prefs prefs;
    /**
     * Created in onCreate with this fragment as its view; setPresenter can replace it.
     */
    private FunctionContract.WeatherPresenter mWeatherPresenter;

    public static SecondFunctionPageFragment newInstance() {
        return new SecondFunctionPageFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is the parent fragment, not the activity. With no parent, the null
            // result casts without error and the listener stays null.
            mOnSecondFunctionPageListener = (OnSecondFunctionPageListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnSecondFunctionPageListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnSecondFunctionPageListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = Prefs.getInstance();
        mWeatherPresenter = new WeatherFunctionPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding comes first so updateSelections can set the weather switch before the view is
        // first shown.
        View view = inflater.inflate(R.layout.fragment_second_function_page, container, false);
        ButterKnife.bind(this, view);
        updateSelections();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The viewId argument is ignored by every listener below.
        vTittleSwitchFirstFunction.setOnSwitchClickListener(new TittleSwitch.OnSwitchClickListener() {
            @Override
            public void onSwitchClicked(int viewId) {
                // The parent pops its child back stack to bring the first page back.
                mOnSecondFunctionPageListener.onFirstFunctionPageClicked();

            }
        });

        vTittleSwitchTimer.setOnSwitchClickListener(new TittleSwitch.OnSwitchClickListener() {
            @Override
            public void onSwitchClicked(int viewId) {
                Intent intent = new Intent(getActivity(), TimerActivity.class);
                startActivity(intent);
            }
        });

        vTittleSwitchPaint.setOnSwitchClickListener(new TittleSwitch.OnSwitchClickListener() {
            @Override
            public void onSwitchClicked(int viewId) {
                Intent intent = new Intent(getActivity(), PaintActivity.class);
                startActivity(intent);
            }
        });

        vTittleSwitchWeather.setOnSwitchClickListener(new TittleSwitch.OnSwitchClickListener() {
            @Override
            public void onSwitchClicked(int viewId) {

                // 7 is the weather function
                if (prefs.getCurrentFunction() == Mode.WEATHER) {
                    mWeatherPresenter.onWeatherOffClicked();
                } else {
                    mWeatherPresenter.onWeatherClicked(getContext());
                }

            }
        });

    }

    @Override
    public void showWeatherClicked(boolean isClicked) {
        // The pressed state is what marks weather as on.
        vTittleSwitchWeather.setPressed(isClicked);
    }

    @Override
    public void showLocationServiceDisabled() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.alert_location_disabled)
                .setMessage(R.string.alert_description_location_disabled_weather)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    @Override
    public void showGetLocationFailed() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.get_location_failed)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    @Override
    public void requestLocationPermission() {
        // Requesting through the fragment, rather than the activity, sends the result to this
        // fragment's onRequestPermissionsResult with PERMISSION_LOCATION.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                RequestCode.PERMISSION_LOCATION);
    }

    @Override
    public void setPresenter(FunctionContract.WeatherPresenter presenter) {
        mWeatherPresenter = presenter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case RequestCode.PERMISSION_LOCATION:
                // One grant is enough. Example: coarse granted and fine denied gives one
                // PERMISSION_GRANTED, so weather is retried. No grant, or an empty array as with a
                // cancelled request, shows the failure dialog. Other request codes are ignored.
                for (int grantResult: grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        mWeatherPresenter.onWeatherClicked(getContext());
                        return;
                    }
                }
                showGetLocationFailed();
                break;
        }
    }

    public interface OnSecondFunctionPageListener {
        void onFirstFunctionPageClicked();
    }


    /**
     * Also called by MainFragment when the pager lands on the function page. The switch is pressed
     * only while the stored current function is WEATHER.
     */
    public void updateSelections() {
        if (prefs != null) {
            if (prefs.getCurrentFunction() == Mode.WEATHER) {
                showWeatherClicked(true);
            } else {
                showWeatherClicked(false);
            }

        }
    }
}
