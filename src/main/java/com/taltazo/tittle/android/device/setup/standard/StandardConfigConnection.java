/*
 * Carries the Wi-Fi network the user picked and its password between setup screens as a
 * Parcelable. It also holds an IP address, which the public constructor leaves null and only
 * setIpAddr fills in.
 */
package com.taltazo.tittle.android.device.setup.standard;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;

public class StandardConfigConnection implements Parcelable {

    private ScanResult scanResult;
    private String password;
    private InetAddress ipAddr;

    public StandardConfigConnection(ScanResult scanResult, String password) {
        this.scanResult = scanResult;
        this.password = password;
    }

    /**
     * This constructor must read the fields in the order writeToParcel writes them: scan result,
     * password, then address. Any change to one side without the other misaligns the parcel.
     */
    protected StandardConfigConnection(Parcel in) {
        scanResult = in.readParcelable(ScanResult.class.getClassLoader());
        password = in.readString();
        // A null ipAddr written with writeSerializable reads back here as null.
        ipAddr = (InetAddress) in.readSerializable();
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public String getPassword() {
        return password;
    }

    public InetAddress getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(InetAddress ipAddr) {
        this.ipAddr = ipAddr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(scanResult, flags);
        dest.writeString(password);
        dest.writeSerializable(ipAddr);
    }

    public static final Creator<StandardConfigConnection> CREATOR = new Creator<StandardConfigConnection>() {
        @Override
        public StandardConfigConnection createFromParcel(Parcel in) {
            return new StandardConfigConnection(in);
        }

        @Override
        public StandardConfigConnection[] newArray(int size) {
            return new StandardConfigConnection[size];
        }
    };
}
