/*
 * Keeps the first ScanResult seen for each SSID and shows only the SSID text, both in the closed
 * spinner and in its drop-down.
 */
package com.taltazo.tittle.android.device.setup.standard.wifiscan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter of scanned networks, one row per SSID. Each scan adds its results again, so a
 * network already listed is skipped.
 */
public class WifiNetworkAdapter extends ArrayAdapter<ScanResult> {

    public WifiNetworkAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public void add(ScanResult scanResult) {
        // SSIDs are compared exactly, so the first result for a name stays and every later result
        // with the same name is dropped, even one from another access point.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).SSID.equals(scanResult.SSID)) {
                return;
            }
        }
        super.add(scanResult);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return showSsid(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return showSsid(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Requires the row resource to be a plain TextView, as ArrayAdapter's single-resource
     * constructor does; the toString text that super set is replaced with the SSID.
     */
    private View showSsid(int position, View view) {
        ((TextView) view).setText(getItem(position).SSID);
        return view;
    }
}
