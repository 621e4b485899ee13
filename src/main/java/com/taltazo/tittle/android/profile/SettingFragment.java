/*
 * Settings screen offering password reset, manual firmware update, tutorial reactivation and a
 * choice of temperature unit. ButterKnife binds the three TextViews in onCreateView, and the
 * temperature row is looked up by hand. Password and update clicks go to the hosting activity
 * through Callback, which is captured in onAttach and cleared in onDetach. The temperature unit
 * and tutorial flags live in Prefs: the dialog reads the current unit, writes the picked one under
 * temperature_unit and refreshes the label, while reactivating the tutorial sets three first-visit
 * flags back to true.
 */
package com.taltazo.tittle.android.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.utils.Prefs;

public class SettingFragment extends Fragment {
    public static final String TAG = SettingFragment.class.getSimpleName();

    @BindView(R.id.tvBtnResetPassword)
    TextView vBtnForgotPassword;

    @BindView(R.id.tvBtnManualUpdateTittleFirmware)
    TextView vBtnManualUpdate;

    @BindView(R.id.tvBtnActivateTutorial)
    TextView vBtnActivateTutorial;

    /**
     * Not bound by ButterKnife; it is assigned with findViewById in onCreateView.
     */
    LinearLayout vBtnToggleTemperatureUnit;

    /**
     * The host activity, cast in onAttach and null after onDetach.
     */
    private Callback mCallback;

    public static SettingFragment newInstance(String returnName) {
        SettingFragment f = new SettingFragment();

        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Binding must happen before any use of the three @BindView fields below.
        ButterKnife.bind(this, view);

        vBtnToggleTemperatureUnit = (LinearLayout)view.findViewById(R.id.tvBtnToggleTemperatureUnit);
        vBtnToggleTemperatureUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleTemperatureUnitClicked();
            }
        });
        Prefs prefs = Prefs.getInstance();

        // A stored 0 shows Celsius and 1 shows Fahrenheit; any other value leaves the label as
        // laid out.
        int temperatureUnit = prefs.getTemperatureUnit();
        updateTemperatureUnitLabel(temperatureUnit, view);

        vBtnActivateTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are written before the confirmation dialog appears, so dismissing it
                // does not undo them.
                activateTutoria();
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.label_re_activate_tutorial))
                        .setMessage(getString(R.string.desc_re_activate_tutorial))
                        .setPositiveButton(getString(R.string.dialog_ok), null)
                        .show();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The callback is read at click time, so clicks reach whichever activity is attached then.
        vBtnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onForgotPasswordClicked();
            }
        });
        vBtnManualUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onManualUpdateClicked();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting Context must implement Callback, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallback = null;
    }

    public interface Callback {

        void onForgotPasswordClicked();
        void onManualUpdateClicked();
    }

    /**
     * The label is looked up in the given view on each call, so this works both with the freshly
     * inflated view and with getView().
     */
    private void updateTemperatureUnitLabel(int selected, View view) {
        TextView label = (TextView)(view.findViewById(R.id.tvLabelTemperatureUnit));
        if (selected == 0) {
            label.setText(R.string.unit_celcius);
        } else if (selected == 1) {
            label.setText(R.string.unit_fahrenheit);
        }
    }

    private void onToggleTemperatureUnitClicked() {
        // Show dialog to choose temperature unit

        ChangeTemperatureDialog dialog = new ChangeTemperatureDialog(new AlertDialog.Builder(getContext()));
        dialog.show();
    }

    /**
     * Wraps an AlertDialog.Builder. mSelected starts at the stored unit, follows the radio choice,
     * and is saved only when OK is pressed.
     */
    private class ChangeTemperatureDialog {

        AlertDialog.Builder mDialog;
        Prefs prefs;
        int mSelected;

        public ChangeTemperatureDialog(AlertDialog.Builder dialog) {
            prefs = Prefs.getInstance();
            mSelected = prefs.getTemperatureUnit();

            mDialog = dialog.setTitle(getString(R.string.temperature_unit))
                    .setSingleChoiceItems(R.array.temperature_unit_array, mSelected, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only records the choice. Cancel discards it, because nothing is
                            // written until OK.
                            mSelected = which;
                        }
                    })
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onTemperatureUnitSet(mSelected);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null);
        }

        public void show() {
            mDialog.show();
        }
    }

    private void onTemperatureUnitSet(int unit) {
        // The unit is persisted before the label is updated; getView() must still return the
        // fragment's view when OK is pressed.
        Prefs.getInstance().putValue("temperature_unit", unit);
        updateTemperatureUnitLabel(unit, getView());
    }

    public void activateTutoria() {
        Prefs prefs = Prefs.getInstance();

        prefs.putValue("first.to.function.page.tutorial", true);
        prefs.putValue("first.to.device.page.tutorial", true);
        prefs.putValue("first.to.paint.edit.page.tutorial", true);
    }

}
