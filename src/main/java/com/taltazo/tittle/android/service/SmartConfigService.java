/*
 * Lets a device on the local network find this phone and report itself. While Wi-Fi is connected,
 * startSmartConfig broadcasts this phone's IPv4 address over UDP once a second, and a ServerThread
 * waits on a TCP server socket for the device to connect back with its info. A parsed reply is
 * saved, the command connection is pointed at the device and a stop packet is queued on
 * sendCommandThread, whose response callback broadcasts the result and records the MAC address.
 * mServerSocket doubles as the stop signal: nulling it ends the broadcast loop, as
 * stopSmartConfig, onUnbind and sendAckToDevice do.
 */
package com.taltazo.tittle.android.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.support.service.CommandService;
import com.taltazo.tittle.support.service.SendCommandThread;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.CommandUtils;
import com.taltazo.tittle.support.utils.DatagramSocketConnection;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.WifiAdmin;
import com.espressif.iot.esptouch.IEsptouchResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class SmartConfigService extends CommandService {

    private static final String TAG = SmartConfigService.class.getSimpleName();

    /**
     * Returned from onBind, so local clients can call startSmartConfig and the other public
     * methods directly.
     */
    private final IBinder mBinder = new SmartConfigService.LocalBinder();

    private Thread mServerThread;
    private DatagramSocketConnection scanConn;
    private SendCommandThread sendCommandThread;
    /**
     * Volatile because the broadcast thread polls it while the caller's thread and the accept
     * thread close and null it.
     */
    private volatile ServerSocket mServerSocket = null;
    private WifiAdmin wifiAdmin;

    @Override
    public void onCreate() {
        super.onCreate();

        this.wifiAdmin = new WifiAdmin(SmartConfigService.this);

        // One command thread serves the service's whole lifetime; it is quit when a response
        // arrives and again in onDestroy.
        sendCommandThread = new SendCommandThread(new Handler(), new SendCommandThread.Callback() {
            @Override
            public void onResponseReceived(int action, byte[] resultByteArray) {
                // send command message to activity
                Intent intent = new Intent(ServicePreferences.EXTRA_RESULT_RECEIVER);
                intent.putExtra("commandAction", CommandUtils.Action.SMART_CONFIG);
                intent.putExtra("resultByteArray", resultByteArray);
                LocalBroadcastManager.getInstance(SmartConfigService.this).sendBroadcast(intent);
                // Two broadcasts go out: the result bytes under EXTRA_RESULT_RECEIVER tagged as
                // SMART_CONFIG, and a bare SMART_CONFIG action for listeners that only need to
                // know it finished.
                LocalBroadcastManager.getInstance(SmartConfigService.this).sendBroadcast(new Intent(ServicePreferences.SMART_CONFIG));

                Device device = CommandUtils.getDeviceInfo(resultByteArray);

                if (device != null) {
                    getHelper().saveDevice(device);
                    // Uses the connection field from CommandService; sendAckToDevice creates it
                    // when null, but this path does not.
                    connection.connect(device);
                    Prefs prefs = Prefs.getInstance();
                    prefs.putValue("last_connected_mac_addr", device.getMacaddr());
                }

                sendCommandThread.quit();

                if (mServerSocket != null) {
                    try {
                        mServerSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (scanConn != null) {
                    scanConn.stopBroadcast();
                }
            }

            @Override
            public void onPacketSent() {
                Log.d(TAG, "onPacketSent");
                // Every sent packet queues another stop packet, so sending repeats rather than
                // firing once.
                sendCommandThread.queueTask(getSmartConfigStopPacket(wifiAdmin.getIpAddress()), 0, 2000);
            }
        });
        sendCommandThread.start();
        sendCommandThread.prepareHandler();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mServerSocket = null;

        return super.onUnbind(intent);
    }

    public void startSmartConfig() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // check wifi status
                if (wifiAdmin.isWifiConnected()) {

                    try {
                        // Sent to the subnet broadcast address on SMART_CONFIG_PORT, so any device
                        // on the network can receive it.
                        scanConn = new DatagramSocketConnection(wifiAdmin.getBroadcastAddress(), CommandUtils.SMART_CONFIG_PORT);
                        scanConn.onCreate(true);


                        try {
                            mServerSocket = new ServerSocket();
                            mServerSocket.setReuseAddress(true);
                            // setReuseAddress before bind lets a new run rebind DEFAULT_PORT while
                            // a previous socket is still in TIME_WAIT.
                            mServerSocket.bind(new InetSocketAddress(CommandUtils.DEFAULT_PORT));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        mServerThread = new Thread(new ServerThread());
                        mServerThread.start();

                        // keep broadcasting until the server socket is cleared
                        while (mServerSocket != null) {
                            scanConn.send(getBroadCastPacket(wifiAdmin.getIpAddress()));
                            // One broadcast per second; an interrupt leaves the loop through the
                            // catch below.
                            Thread.sleep(1000);
                        }
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    public void stopSmartConfig() {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mServerSocket = null;
    }

    private byte[] getBroadCastPacket(InetAddress myIpAddress) { //Byte Stream: 70  06 xx xx xx xx  0d 0a
        //xx ip Address
        byte[] packet = new byte[8];
        byte[] ipAddress = myIpAddress.getAddress();
        packet[0] = 0x70;
        packet[1] = 0x06;
        packet[2] = ipAddress[0];
        packet[3] = ipAddress[1];
        packet[4] = ipAddress[2];
        packet[5] = ipAddress[3];
        packet[6] = 0x0d;
        packet[7] = 0x0a;


        return packet;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void getDeviceInfoFromBroadcast() {

        try {
            Log.d(TAG, "start listen smart config");

            // Blocks until the device connects; if the socket is closed meanwhile, accept throws
            // and the method logs and returns.
            Socket socket = mServerSocket.accept();
            InputStream in = socket.getInputStream();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            // Each chunk returned by read is parsed on its own, then the buffer is cleared, so
            // data is not accumulated across reads.
            while ((nRead = in.read(data)) != -1) {
                baos.write(data, 0, nRead);

                byte[] resultByteArray = baos.toByteArray();

                Log.d(TAG, "smart config result: " + Arrays.toString(resultByteArray));

                // Parse service result
                handleResult(CommandUtils.getDeviceInfo(resultByteArray));
                baos.reset();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "stop listen smart config");
    }

    private void handleResult(Device device) {

        // Unparseable chunks are skipped, and the read loop keeps going.
        if (device == null) {
            Log.d(TAG, "smart config result could not be parsed");
            return;
        }

        getHelper().saveDevice(device);

        sendAckToDevice(device);

    }

    private void sendAckToDevice(Device device) {

        // An existing connection is dropped before reconnecting to the new device; otherwise the
        // shared CommandConnection instance is fetched.
        if (connection != null) {
            connection.disconnect();
        } else {
            connection = CommandConnection.getInstance();
        }

        try {
            mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Nulling the socket stops the broadcast loop in startSmartConfig.
        mServerSocket = null;


        connection.connect(device);
        sendSmartConfigTerminate();

        // stopSelf ends the started service; Android keeps it alive while clients are still bound.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        sendCommandThread.quit();
        super.onDestroy();
    }

    public void sendSmartConfigTerminate() {

        sendCommandThread.queueTask(getSmartConfigStopPacket(wifiAdmin.getIpAddress()), 0, 0);
    }

    private byte[] getSmartConfigStopPacket(InetAddress myIpAddress) {
        // 70  03 xx xx xx xx  0d 0a
        //xx ip Address

        byte[] packet = new byte[8];
        byte[] ipAddress = myIpAddress.getAddress();
        packet[0] = 0x70;
        packet[1] = 0x03;
        packet[2] = ipAddress[0];
        packet[3] = ipAddress[1];
        packet[4] = ipAddress[2];
        packet[5] = ipAddress[3];
        packet[6] = 0x0d;
        packet[7] = 0x0a;

        return packet;
    }

    /**
     * Variant for an ESPTouch result: the device address comes from the result's host name, and
     * the stop packet is queued only if connecting succeeds.
     */
    public void sendSmartConfigTerminate(IEsptouchResult esptouchResult) {
        String hostname = esptouchResult.getInetAddress().getHostName();
        Device device = new Device("", hostname, "", 1);

        if (connection.connect(device).isSuccess()) {
            sendCommandThread.queueTask(getSmartConfigStopPacket(wifiAdmin.getIpAddress()), 0, 0);
        } else {
            Log.d(TAG, "Failed to connect");
        }
    }

    public class LocalBinder extends Binder {
        public SmartConfigService getService() {
            return SmartConfigService.this;
        }
    }

    /**
     * Runs the blocking accept-and-read loop off the broadcasting thread.
     */
    private class ServerThread implements Runnable {


        @Override
        public void run() {
            getDeviceInfoFromBroadcast();
        }
    }
}
