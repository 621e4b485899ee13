/*
 * Keeps one process-wide command link to a device: a TCP socket to the device's IP on port 9999,
 * plus a UDP socket bound locally to port 12345. connect opens both and records the device.
 * disconnect closes both but keeps the device, so reconnect and getSocket can reopen them. The
 * lockAction methods hold an action and an action type for callers to read back until unlockAction
 * clears them.
 */
package com.taltazo.tittle.support.socket;

import android.os.SystemClock;
import android.util.Log;

import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.firmware.smart.FirmwareVersionResponse;
import com.taltazo.tittle.support.utils.Prefs;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CommandConnection {
    private static final String TAG = CommandConnection.class.getSimpleName();
    private static final int DEFAULT_PORT = 9999;
    public static final int ACTION_NORMAL = 0;
    public static final int ACTION_TIMER = 1;
    public static final int ACTION_FIRMWARE_UPDATE = 2;
    /**
     * Static and shared by the single instance; the constructor starts it as an unconnected
     * Socket, which connect replaces because its isConnected() is false.
     */
    private static Socket mSocket;
    private static DatagramSocket mUdpSocket;

    private static CommandConnection ourInstance = new CommandConnection();
    private Device mDevice;
    private int action;
    private int actionType;

    private CommandConnection() {
        mSocket = new Socket();
    }

    public static CommandConnection getInstance() {
        if (ourInstance == null) {
            synchronized (CommandConnection.class) {
                if (ourInstance == null) ourInstance = new CommandConnection();
            }
        }

        return ourInstance;
    }


    /**
     * Gives the version of the last device handed to connect or setDevice, or null if there is
     * none; it does not check that the socket is open.
     */
    public static FirmwareVersionResponse getConnectedDeviceVersion() {
        Device device = getInstance().getDevice();
        return device != null ? device.getDeviceVersion() : null;
    }

    /**
     * Reopens through connect when the socket is closed but ignores the SocketResponse, so after a
     * failed connect the socket returned may still be closed.
     */
    public Socket getSocket() {
        if (mSocket == null || mSocket.isClosed()) {
            connect(getDevice());
        }
        return mSocket;
    }

    /**
     * Closing first matters: connect keeps a socket that is still open, so without this the old
     * device's socket would stay in use.
     */
    public SocketResponse switchDevice(Device device) {
        disconnect();
        return connect(device);
    }

    public SocketResponse connect(Device device) {
        mDevice = device;
        try {
            Log.d(TAG, "device: " + device.getId() + ", IP: " + device.getIpaddr());
            // An open, connected socket is kept as it is, even when device has a different IP.
            if (mSocket == null || !mSocket.isConnected() || mSocket.isClosed()) {
                Log.d(TAG, "Create new Socket");
                mSocket = new Socket(InetAddress.getByName(device.getIpaddr()), DEFAULT_PORT);
                Log.d(TAG, "Finished new Socket");
            }

            // Reuse-address must be set before binding, hence the unbound constructor and the
            // explicit bind. The socket of an earlier connect is let go first.
            if (mUdpSocket != null) {
                mUdpSocket.close();
            }
            mUdpSocket = new DatagramSocket(null);
            mUdpSocket.setReuseAddress(true);
            mUdpSocket.bind(new InetSocketAddress(12345));

            Log.d(TAG, "Connected to: " + device.getId() + ", IP: " + device.getIpaddr());
            // Stored as milliseconds since boot, not wall-clock time.
            Prefs.getInstance().putValue("lastConnectedTime", SystemClock.elapsedRealtime());
            return new SocketResponse(true);
        } catch (Exception e) {
            e.printStackTrace();
            return new SocketResponse(false, e.getMessage());
        }
    }

    public SocketResponse disconnect() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
            if (mUdpSocket != null) {
                mUdpSocket.close();
            }
            return new SocketResponse(true);
        } catch (IOException e) {
            e.printStackTrace();
            return new SocketResponse(false, e.getMessage());
        }
    }

    public void reconnect() {
        if (mDevice != null) connect(mDevice);
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device d) {
        mDevice = d;
    }

    public boolean isConnected() {
        // A closed socket still answers isConnected() true once it has been connected.
        return mSocket != null && mSocket.isConnected() && !mSocket.isClosed() && mDevice != null;
    }

    @Deprecated
    public void lockAction(int action) {
        this.action = action;
    }

    public void lockAction(int actionType, int action) {
        this.actionType = actionType;
        lockAction(action);
    }

    /**
     * Both go back to 0, the value of ACTION_NORMAL.
     */
    public void unlockAction() {
        action = 0;
        actionType = 0;
    }

    public int getAction() {
        return action;
    }

    public int getActionType() {
        return actionType;
    }
}
