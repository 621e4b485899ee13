package com.taltazo.tittle.support.socket;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a connect, switch or disconnect on the command socket, sent to the screens in the
 * "connection_status" broadcast. On failure it carries the exception message ("" when the
 * exception had none).
 */
public class SocketResponse implements Parcelable {
    private boolean success;
    private String exception = "";

    public static final Parcelable.Creator<SocketResponse> CREATOR = new Parcelable.Creator<SocketResponse>() {
        @Override
        public SocketResponse createFromParcel(Parcel source) {
            return new SocketResponse(source);
        }

        @Override
        public SocketResponse[] newArray(int size) {
            return new SocketResponse[size];
        }
    };

    public SocketResponse(boolean success) {
        this.success = success;
    }

    public SocketResponse(boolean success, String exception) {
        this.success = success;
        if (exception != null) {
            this.exception = exception;
        }
    }

    protected SocketResponse(Parcel in) {
        this.success = in.readByte() != 0;
        this.exception = in.readString();
    }

    public boolean isSuccess() {
        return success;
    }

    public String getException() {
        return exception;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.exception);
    }
}
