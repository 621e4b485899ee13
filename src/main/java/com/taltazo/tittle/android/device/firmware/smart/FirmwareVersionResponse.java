/*
 * Two-part firmware version, high and low numbers, that can be passed between components as a
 * Parcelable and printed as "high.low". writeToParcel writes high then low, and the Parcel
 * constructor reads them back in that order, so the two must stay in step. equals takes a
 * FirmwareVersionResponse, so it overloads Object.equals, and code that calls Object.equals does
 * not use it.
 */
package com.taltazo.tittle.android.device.firmware.smart;

import android.os.Parcel;
import android.os.Parcelable;

public class FirmwareVersionResponse implements Parcelable {
    private int vh;
    private int vl;

    public static final Parcelable.Creator<FirmwareVersionResponse> CREATOR = new Parcelable.Creator<FirmwareVersionResponse>() {
        @Override
        public FirmwareVersionResponse createFromParcel(Parcel source) {
            return new FirmwareVersionResponse(source);
        }

        @Override
        public FirmwareVersionResponse[] newArray(int size) {
            return new FirmwareVersionResponse[size];
        }
    };

    public FirmwareVersionResponse() {
    }

    public FirmwareVersionResponse(int high, int low) {
        vh = high;
        vl = low;
    }

    protected FirmwareVersionResponse(Parcel in) {
        this.vh = in.readInt();
        this.vl = in.readInt();
    }

    public int getVersionHigh() {
        return vh;
    }

    public int getVersionLow() {
        return vl;
    }

    public boolean equals(FirmwareVersionResponse firmwareVersion) {
        return vh == firmwareVersion.getVersionHigh() && vl == firmwareVersion.getVersionLow();
    }

    /**
     * Returns a negative, zero or positive result like a comparator. For 2.5 against 1.9 the high
     * parts decide and give 1; for 2.5 against 2.9 the high parts are equal, so the low parts give
     * -4.
     */
    public int compareTo(FirmwareVersionResponse firmwareVersion) {
        int difference = vh - firmwareVersion.getVersionHigh();
        int lowDifference = vl - firmwareVersion.getVersionLow();
        // the high version decides unless it is equal
        if (difference != 0) {
            lowDifference = difference;
        }
        return lowDifference;
    }

    @Override
    public String toString() {
        // High 2 and low 5 print as "2.5", which is the form the activity shows as the available
        // version.
        return vh + "." + vl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.vh);
        dest.writeInt(this.vl);
    }
}
