/*
 * Wi-Fi credentials page of the setup flow. Each onResume reads the connected network's SSID and
 * BSSID through EspWifiAdminSimple and shows the SSID. The connect button passes the shown SSID,
 * the stored BSSID, the typed password and two fixed option strings to the hosting activity, which
 * must implement OnWifiSetupCallback. The fragment does no provisioning itself, and the values it
 * sends are only as fresh as the last onResume.
 */
package com.taltazo.tittle.android.device.setup.smart;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

public class DeviceSetupWifiFragment extends Fragment {
    public static final String TAG = DeviceSetupWifiFragment.class.getSimpleName();
    /**
     * Passed unchanged as the isHidden and taskCount arguments of onSetupStart; both are strings,
     * not boolean or int.
     */
    private static final String HIDDEN_SSID = "NO";
    private static final String TASK_RESULT_COUNT = "1";

    @BindView(R.id.login_password_input_layout)
    TextInputLayout vInputPassword;
    @BindView(R.id.device_setup_wifi_password)
    EditText vEditWifiPassword;
    @BindView(R.id.device_setup_wifi_ssid)
    TextView vTextWifiSsid;
    @BindView(R.id.device_setup_wifi_connect_button)
    Button vBtnConnect;

    /**
     * Recreated on every resume by showConnectedWifiInfo.
     */
    private EspWifiAdminSimple mWifiAdmin;
    private String apSsid;
    private String apBssid;

    private OnWifiSetupCallback mCallback;

    public static DeviceSetupWifiFragment newInstance() {
        return new DeviceSetupWifiFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_setup_wifi, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        vBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptScan();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is the callback, checked here so a wrong host fails at attach time
            // rather than on the first button press.
            mCallback = (OnWifiSetupCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnWifiSetupCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    private void attemptScan() {
        // trigger smart config
        String apPassword = vEditWifiPassword.getText().toString();
        // Clears any earlier error on the password field; nothing is validated here, so an empty
        // password is passed on as well.
        vInputPassword.setErrorEnabled(false);

        // The SSID comes from the text view, which is empty if none was detected. apBssid is
        // whatever the last onResume read.
        mCallback.onSetupStart(vTextWifiSsid.getText().toString(), apBssid, apPassword, HIDDEN_SSID, TASK_RESULT_COUNT);
    }

    @Override
    public void onResume() {
        super.onResume();
        showConnectedWifiInfo();
    }

    void showConnectedWifiInfo() {
        mWifiAdmin = new EspWifiAdminSimple(getContext());
        apSsid = mWifiAdmin.getWifiConnectedSsid();
        apBssid = mWifiAdmin.getWifiConnectedBssid();

        // An empty SSID clears the previous text, so it stays in step with apBssid.
        vTextWifiSsid.setText(apSsid);
    }

    /**
     * Starts the provisioning with the values gathered on this page.
     */
    public interface OnWifiSetupCallback {
        void onSetupStart(String ssid, String bssid, String password, String isHidden, String taskCount);
    }
}
