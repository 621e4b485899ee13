/*
 * Shows the step of joining the Tittle-AP network: status text, a progress bar, and Next, Retry
 * and Wi-Fi settings buttons whose visibility follows a STATUS_* value. The status comes from the
 * arguments, or STATUS_CONNECTING when there are none. onResume changes it to STATUS_CONNECTED
 * when the device is already on the AP, then draws it. In the connecting state the fragment checks
 * that Wi-Fi is on and then asks the host, which must implement StandardConfigCallback, to join
 * the AP. The host reports progress by replacing this fragment with a new instance that carries
 * another status.
 */
package com.taltazo.tittle.android.device.setup.standard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltazo.tittle.android.R;

public class StandardConfigConnectTittleApFragment extends Fragment {

    /**
     * Also the tag the activity looks up in onResume to tell whether the join screen is showing.
     */
    public static final String TAG = StandardConfigConnectTittleApFragment.class.getSimpleName();
    /**
     * This key carries any STATUS_* value.
     */
    private static final String KEY_TITTLE_AP_STATUS = "tittle.ap.not.found";

    private static final String KEY_STANDARD_CONFIG_GUIDE_TITLE = "standard.config.guide.title";

    private StandardConfigCallback mCallback;

    private ProgressBar vProgressBar;

    private Button vBtnWifiSetting;

    private Button vBtnNext;

    private Button vBtnRetry;

    private TextView vTextConnectApDesc;

    private TextView vTextTitle;

    /**
     * Read from the arguments in onCreate. onResume can raise it to STATUS_CONNECTED, but nothing
     * sets it back.
     */
    private int mTittleApStatus;

    private String mTitle;

    public static final int STATUS_NOT_FOUND = 1;

    public static final int STATUS_CONNECTED = 2;

    public static final int STATUS_CONNECTING = 3;

    public static final int STATUS_WIFI_SETTING = 4;

    public StandardConfigConnectTittleApFragment() {

    }

    /**
     * Every status change goes through here: the activity builds a new fragment with the status
     * and title in its arguments.
     */
    public static StandardConfigConnectTittleApFragment newInstance(int tittleApStatus, String title) {
        StandardConfigConnectTittleApFragment fragment = new StandardConfigConnectTittleApFragment();
        Bundle args = new Bundle();
        args.putString(KEY_STANDARD_CONFIG_GUIDE_TITLE, title);
        args.putInt(KEY_TITTLE_AP_STATUS, tittleApStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // A missing status key falls back to STATUS_CONNECTING, which starts auto-connect in
            // onViewCreated.
            mTittleApStatus = getArguments().getInt(KEY_TITTLE_AP_STATUS, STATUS_CONNECTING);
            mTitle = getArguments().getString(KEY_STANDARD_CONFIG_GUIDE_TITLE);
        } else {
            mTittleApStatus = STATUS_CONNECTING;
            // With no arguments the title is empty, so the title view stays blank.
            mTitle = "";
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // StandardConfigCallback.
        mCallback = (StandardConfigCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // autoConnectToTittleAP calls the callback directly, so that path needs the fragment to be
        // attached.
        mCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from Wi-Fi settings already on the AP shows the
        // connected state whatever status this instance was created with.
        if (isConnectedToTittleAp()) {
            mTittleApStatus = STATUS_CONNECTED;
        }
        showCurrentStatus(mTittleApStatus);
    }

    private boolean isConnectedToTittleAp() {
        boolean isConnectedToTittleAP = true;
        WifiManager wifiMgr = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // Connected only when Wi-Fi is on, there is a network id (-1 means none) and the
            // quoted SSID equals the AP's. On a home network, for example, the SSID differs and
            // the result is false.
            if (wifiInfo.getNetworkId() == -1 || !wifiInfo.getSSID().equals(DeviceStandardConfigActivity.TITTLE_AP_SSID_ESC)) {
                isConnectedToTittleAP = false;
            }
        } else {
            isConnectedToTittleAP = false;
        }
        return isConnectedToTittleAP;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_standard_config_connect_tittle_ap, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        vProgressBar = view.findViewById(R.id.pbConnecting);
        vBtnNext = view.findViewById(R.id.btnNext);
        onCreateRetryButton(view);
        // Runs before the Wi-Fi settings button and the description are looked up. The
        // auto-connect path only uses the progress bar and the Retry button, which are already
        // bound at this point.
        if (mTittleApStatus == STATUS_CONNECTING) {
            autoConnectToTittleAP();
        }
        vTextTitle = view.findViewById(R.id.tvLabelStandardConfigConnectedTitle);
        vTextTitle.setText(mTitle);

        vBtnWifiSetting = view.findViewById(R.id.btnWifiSetting);
        vBtnWifiSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        vTextConnectApDesc = view.findViewById(R.id.tvConnectApDesc);
    }

    private void showCurrentStatus(int tittleApStatus) {
        // STATUS_CONNECTING, like any unknown value, changes nothing and leaves the layout's own
        // visibilities. STATUS_WIFI_SETTING matches STATUS_NOT_FOUND except that Next keeps its
        // current visibility.
        switch (tittleApStatus) {
            case STATUS_NOT_FOUND:
                // The message is formatted with the plain SSID, without quotes.
                vTextConnectApDesc.setText(getString(R.string.standard_config_wifi_not_found, DeviceStandardConfigActivity.TITTLE_AP_SSID));
                vProgressBar.setVisibility(View.INVISIBLE);
                vBtnRetry.setVisibility(View.INVISIBLE);
                vBtnNext.setVisibility(View.INVISIBLE);
                vBtnWifiSetting.setVisibility(View.VISIBLE);
                break;
            case STATUS_CONNECTED:
                vTextConnectApDesc.setText(R.string.wifi_setup_method_standard_config_guide_two_step_one_desc);
                vProgressBar.setVisibility(View.INVISIBLE);
                vBtnNext.setVisibility(View.VISIBLE);
                vBtnWifiSetting.setVisibility(View.INVISIBLE);
                vBtnRetry.setVisibility(View.INVISIBLE);
                break;
            case STATUS_CONNECTING:
                break;
            case STATUS_WIFI_SETTING:
                vTextConnectApDesc.setText(getString(R.string.standard_config_wifi_not_found,DeviceStandardConfigActivity.TITTLE_AP_SSID));
                vProgressBar.setVisibility(View.INVISIBLE);
                vBtnRetry.setVisibility(View.INVISIBLE);
                vBtnWifiSetting.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when Wi-Fi is enabled. Otherwise it shows a dialog that offers Wi-Fi
     * settings and returns false, so no join is attempted.
     */
    private boolean prepareAutoConnect() {
        boolean isWifiEnabled = false;
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.standard_config_error_enable_wifi)
                    .setPositiveButton(R.string.wifi_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .setNegativeButton(android.R.string.ok, null)
                    .create()
                    .show();
        } else {
            isWifiEnabled = true;
        }
        return isWifiEnabled;
    }

    private void onCreateRetryButton(View view) {
        vBtnRetry = view.findViewById(R.id.btnRetry);
        vBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the whole attempt, including the Wi-Fi check and a new timeout in
                // the activity.
                autoConnectToTittleAP();
            }
        });
    }

    private void autoConnectToTittleAP() {
        if (prepareAutoConnect()) {
            // The progress display changes only once Wi-Fi is on and the host accepts the attempt;
            // with Wi-Fi off, only the dialog appears.
            if (mCallback.autoConnectToTittleAP()) {
                vBtnRetry.setVisibility(View.INVISIBLE);
                vProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
