/*
 * Serves as both an ORMLite row for a device and a Parcelable that can pass between screens.
 * Firmware versions enter and leave as FirmwareVersionResponse objects but are stored as text: the
 * setters convert them with toString and the getters rebuild them with parseVersion, so null
 * passes through unchanged in both directions. The Parcel constructor and writeToParcel move all
 * nine fields, including the generated id, in one fixed order that both must keep.
 */
package com.taltazo.tittle.android.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.firmware.smart.FirmwareVersionResponse;

/**
 * A lamp found on the LAN, stored in the device table and keyed by its MAC address. Status 1 is
 * not connected and 2 connected. The device's and the server's firmware versions are stored as
 * "high.low" text; null means not known yet.
 */
@DatabaseTable(tableName = "device")
public class Device implements Parcelable {
    /**
     * ORMLite assigns this on insert, so a Device made with the four-argument constructor keeps 0
     * until it is saved.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String ipaddr;
    /**
     * Indexed so that lookups by MAC address, the device's key, avoid scanning the whole table.
     */
    @DatabaseField(index = true)
    private String macaddr;
    @DatabaseField
    private int status;
    @DatabaseField
    private int versionHigh;
    @DatabaseField
    private int versionLow;
    @DatabaseField
    private String deviceVersion;
    @DatabaseField
    private String serverVersion;

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public Device() {
        // ORMLite, Gson
    }

    /**
     * Leaves id at 0 and both firmware strings null, so getDeviceVersion and getServerVersion
     * return null until the versions are set.
     */
    public Device(String name, String ipaddr, String macaddr, int status) {
        this.name = name;
        this.ipaddr = ipaddr;
        this.macaddr = macaddr;
        this.status = status;
    }

    /**
     * Mirrors writeToParcel field by field; if a field is added, removed or moved, both must
     * change together or later values shift into the wrong fields.
     */
    protected Device(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.ipaddr = in.readString();
        this.macaddr = in.readString();
        this.status = in.readInt();
        this.versionHigh = in.readInt();
        this.versionLow = in.readInt();
        this.deviceVersion = in.readString();
        this.serverVersion = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public String getMacaddr() {
        return macaddr;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName(Context context) {
        // Only status 2 reads as connected; every other value, including the default 0 of a row
        // that was never given a status, shows the disconnected label.
        return context.getString(status == 2
                ? R.string.device_status_connected : R.string.device_status_disconnected);
    }

    public int getVersionHigh() {
        return versionHigh;
    }

    public void setVersionHigh(int versionHigh) {
        this.versionHigh = versionHigh;
    }

    public int getVersionLow() {
        return versionLow;
    }

    public void setVersionLow(int versionLow) {
        this.versionLow = versionLow;
    }

    public FirmwareVersionResponse getDeviceVersion() {
        return parseVersion(deviceVersion);
    }

    public void setDeviceVersion(FirmwareVersionResponse deviceVersion) {
        // Only the text form is kept, so each getDeviceVersion call builds a new
        // FirmwareVersionResponse instead of returning this object.
        this.deviceVersion = deviceVersion != null ? deviceVersion.toString() : null;
    }

    public FirmwareVersionResponse getServerVersion() {
        return parseVersion(serverVersion);
    }

    public void setServerVersion(FirmwareVersionResponse serverVersion) {
        this.serverVersion = serverVersion != null ? serverVersion.toString() : null;
    }

    /**
     * Reads the "high.low" form FirmwareVersionResponse.toString() writes.
     */
    private static FirmwareVersionResponse parseVersion(String version) {
        if (version == null) {
            return null;
        }
        // Splits at the first dot, so "3.14" gives high 3 and low 14. Text without a dot makes
        // indexOf return -1 and substring throw, and a part that is not a number makes parseInt
        // throw NumberFormatException.
        int dot = version.indexOf('.');
        return new FirmwareVersionResponse(Integer.parseInt(version.substring(0, dot)),
                Integer.parseInt(version.substring(dot + 1)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.ipaddr);
        dest.writeString(this.macaddr);
        dest.writeInt(this.status);
        dest.writeInt(this.versionHigh);
        dest.writeInt(this.versionLow);
        dest.writeString(this.deviceVersion);
        dest.writeString(this.serverVersion);
    }
}
