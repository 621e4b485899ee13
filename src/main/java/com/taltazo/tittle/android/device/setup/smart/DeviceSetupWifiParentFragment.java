/*
 * Hosts the smart-config Wi-Fi setup screens as child fragments in one container, swapping between
 * the connected-Wi-Fi screen, the no-Wi-Fi screen and the scanning screen. While it is attached,
 * this fragment is the smart-config listener of the inherited command response receiver. A
 * device-status report from that receiver is passed on to the scanning child as a completed scan.
 * refresh picks the screen from the Wi-Fi admin's connection state, so it relies on the admin
 * built in onCreate.
 */
package com.taltazo.tittle.android.device.setup.smart;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.main.CommandBaseFragment;
import com.taltazo.tittle.support.service.ResponseBroadcastReceiver;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

public class DeviceSetupWifiParentFragment extends CommandBaseFragment implements
    ResponseBroadcastReceiver.SmartConfigListener {

  private EspWifiAdminSimple mWifiAdmin;

  public static DeviceSetupWifiParentFragment newInstance() {
    return new DeviceSetupWifiParentFragment();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built in onCreate because refresh reads it, so refresh must not run before onCreate.
    mWifiAdmin = new EspWifiAdminSimple(getContext());
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_fragment_container, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Every view creation starts on the connected-Wi-Fi screen without checking Wi-Fi; only
    // refresh can switch to the no-Wi-Fi screen.
    getChildFragmentManager().beginTransaction()
        .replace(R.id.content_container, DeviceSetupWifiFragment.newInstance(),
            DeviceSetupWifiFragment.TAG)
        .commit();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // Cleared again in onDetach, so the receiver only calls back into this fragment while it is
    // attached.
    mCommandResponseReceiver.setSmartConfigListener(this);
  }

  @Override public void onDetach() {
    super.onDetach();
    mCommandResponseReceiver.setSmartConfigListener(null);
  }

  void showConnectedWifiInfo() {
    getChildFragmentManager().beginTransaction()
        .replace(R.id.content_container, DeviceSetupWifiFragment.newInstance(),
            DeviceSetupWifiFragment.TAG)
        .commit();
  }

  void showNoWifi() {
    getChildFragmentManager().beginTransaction()
        .replace(R.id.content_container, DeviceSetupNoWifiFragment.newInstance(),
            DeviceSetupNoWifiFragment.TAG)
        .commit();
  }

  void showConnecting() {
    getChildFragmentManager().beginTransaction()
        .replace(R.id.content_container,
            DeviceSetupScanningFragment.newInstance(),
            DeviceSetupScanningFragment.TAG)
        .commit();
  }

  public void refresh() {
    if (mWifiAdmin.isWifiConnected()) {
      showConnectedWifiInfo();
    } else {
      showNoWifi();
    }
  }

  public void showComplete() {
    // Finds the scanning child by its tag. If another screen has replaced it, the lookup gives
    // null and the call does nothing; showFailed works the same way.
    DeviceSetupScanningFragment scanningFragment = (DeviceSetupScanningFragment) getChildFragmentManager().findFragmentByTag(DeviceSetupScanningFragment.TAG);
    if (scanningFragment != null) {
      scanningFragment.onScanComplete();
    }
  }

  public void showFailed() {
    DeviceSetupScanningFragment scanningFragment = (DeviceSetupScanningFragment) getChildFragmentManager().findFragmentByTag(DeviceSetupScanningFragment.TAG);
    if (scanningFragment != null) {
      scanningFragment.showFailed();
    }
  }

  /**
   * A device-status report is treated as a finished scan.
   */
  @Override public void onReceiveDeviceStatus() {
    showComplete();
  }
}
