/*
 * Runs a timed search for devices on the local Wi-Fi network and stores each device found in the
 * database. A start posts two parts to the calling thread's Looper. The active part sends requests
 * through ScanDevicesThread and accepts TCP replies on a ServerSocket. The passive part has
 * UdpServerThread wait for UDP packets. Each reply of 15 or more bytes is parsed into a Device,
 * saved, and announced with an UPDATED broadcast on "scan_devices". stopScan resets the flags,
 * threads and socket shared by both parts and broadcasts COMPLETED, after a fixed delay, on unbind
 * or on destroy.
 */
package com.taltazo.tittle.android.service.scan;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.scan.ScanDeviceRequest;
import com.taltazo.tittle.android.device.scan.ScanDevicesThread;
import com.taltazo.tittle.support.utils.CommandUtils;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.WifiAdmin;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class ScanDevicesService extends OrmLiteBaseService<DatabaseHelper> implements UdpServerThread.Callback {

    private static final String TAG = ScanDevicesService.class.getSimpleName();

    /**
     * Number of request rounds: with a 3000 ms step they start at 0, 3000, 6000, 9000 and 12000
     * ms, all before the 15000 ms end of scan.
     */
    private static final int SCAN_LOOP_COUNT = 5;
    /**
     * Each round sends one request to every port here, so one active scan queues 5 × 5 = 25
     * requests.
     */
    private static final int[] SCAN_PORTS = new int[]{10000, 8888, 22345, 33456, 44567};
    private static final long MAX_SCAN_TIME_MILLIS = 15000L;

    /**
     * Handed to bound clients so they can call startScanDevices and isScanning directly on this
     * instance.
     */
    private final IBinder mBinder = new LocalBinder();
    private WifiAdmin wifiAdmin;
    private ServerSocket mServerSocket = null;
    private ScanDevicesThread scanDevicesThread;
    private UdpServerThread mUdpServerThread;
    private Thread mResultListenerThread;

    /**
     * Set while the matching part of a scan runs, so a repeated start does not run that part
     * twice; stopScan clears both.
     */
    private boolean isActiveScanning;
    private boolean isPassiveScanning;

    @Override
    public void onCreate() {
        super.onCreate();
        wifiAdmin = new WifiAdmin(this);

        scanDevicesThread = new ScanDevicesThread();
        scanDevicesThread.start();
        // prepareHandler is called only after start, the same order that initUdpServerThread
        // keeps.
        scanDevicesThread.prepareHandler();

        initUdpServerThread();
    }

    private void initUdpServerThread() {
        // This Handler belongs to the calling thread, so replies parsed by the UDP thread are
        // saved and broadcast on this thread, not the worker.
        mUdpServerThread = new UdpServerThread(new Handler(), this);
        mUdpServerThread.start();
        mUdpServerThread.prepareHandler();
    }

    /**
     * Both parts are posted rather than run directly, and the end of scan is scheduled at once, so
     * stopScan fires 15000 ms after this call whether or not either part started.
     */
    public void startScanDevices() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                activeScan();
            }
        });

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                passiveScan();
            }
        });

        scheduleEndOfScan();
    }

    private void passiveScan() {
        if (!isPassiveScanning) {
            isPassiveScanning = true;

            // Without a Wi-Fi connection this part does not run and listeners get NO_WIFI; the
            // active part checks the same thing, so one start can send two such broadcasts.
            if (!wifiAdmin.isWifiConnected()) {
                // no scan runs, so none counts as running
                isPassiveScanning = false;
                Intent intent = new Intent("scan_devices");
                intent.putExtra("connectAction", CommandUtils.ScanningAction.NO_WIFI);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                // stopScan sets the UDP thread to null, so a scan after a stop builds and starts a
                // new one here.
                if (mUdpServerThread == null) {
                    initUdpServerThread();
                }
                mUdpServerThread.queueTask();
            }
        }
    }

    private void activeScan() {
        if (!isActiveScanning) {
            isActiveScanning = true;

            if (!wifiAdmin.isWifiConnected()) {
                // no scan runs, so none counts as running
                isActiveScanning = false;
                Intent intent = new Intent("scan_devices");
                intent.putExtra("connectAction", CommandUtils.ScanningAction.NO_WIFI);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                // The listener thread is kept across repeated calls and is only replaced after
                // stopScan has cleared it.
                if (mResultListenerThread == null) {
                    mResultListenerThread = new Thread(new ServerThread());
                    mResultListenerThread.start();
                }
                // Devices from earlier scans are dropped before the first request goes out.
                getHelper().clearDeviceList();
                // send the scan request several times, 3 seconds apart
                for (int i = 0; i < SCAN_LOOP_COUNT; i++) {
                    // Round i is delayed by i * 3000 ms, and the addresses are read when the round
                    // runs, not when it is posted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int port : SCAN_PORTS) {
                                scanDevicesThread.queueTask(new ScanDeviceRequest(wifiAdmin.getIpAddress(), wifiAdmin.getBroadcastAddress(), port));
                            }
                        }
                    }, i * 3000);
                }
            }
        }
    }

    private void scheduleEndOfScan() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, MAX_SCAN_TIME_MILLIS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScan();

        scanDevicesThread.quit();
    }

    /**
     * Interrupting the listener thread does not end a blocked accept. Closing the server socket
     * below makes accept throw, and the ServerThread loop then exits because the socket is closed.
     */
    private void stopScan() {
        Log.d(TAG, "stopScan");

        if (mResultListenerThread != null) {
            mResultListenerThread.interrupt();
            mResultListenerThread = null;
        }

        if (mUdpServerThread != null) {
            mUdpServerThread.quit();
            mUdpServerThread = null;
        }

        if (mServerSocket != null && !mServerSocket.isClosed()) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Both flags are cleared even if neither part was running, and COMPLETED is broadcast on
        // every call, including the delayed end of scan that fires after an earlier stop.
        isActiveScanning = false;
        isPassiveScanning = false;

        Intent intent = new Intent("scan_devices");
        intent.putExtra("connectAction", CommandUtils.ScanningAction.COMPLETED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startScanDevices();
        // Each start command begins a new scan; the system does not restart the service if it is
        // killed.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopScan();
        return super.onUnbind(intent);
    }

    public boolean isScanning() {
        Log.d(TAG, "isActiveScanning: " + isActiveScanning + ", isPassiveScanning: " + isPassiveScanning);
        // True only while both parts are marked running, so a start where one part hit NO_WIFI
        // reports false.
        return isActiveScanning && isPassiveScanning;
    }

    public class LocalBinder extends Binder {
        public ScanDevicesService getService() {
            return ScanDevicesService.this;
        }
    }

    /**
     * Accepts one connection and reads it until the stream ends. Each read of up to 1024 bytes is
     * handled on its own: a chunk of 15 or more bytes is parsed as one device, a shorter chunk is
     * dropped, and the buffer is reset either way. A failed accept or read is only logged, so the
     * calling loop tries again while the socket stays open.
     */
    private void getDeviceInfoFromBroadcast(ServerSocket serverSocket) {
        try (Socket socket = serverSocket.accept()) {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int len;
            byte[] buffer = new byte[1024];
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer, 0, len);

                byte[] data = baos.toByteArray();

                Log.d("rush", "getDeviceInfoFromBroadcast: " + Arrays.toString(data));

                if (data.length >= 15) {
                    getHelper().saveDevice(CommandUtils.getDeviceInfo(data));

                    updateDeviceList();
                }

                baos.reset();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateDeviceList() {
        Intent intent = new Intent("scan_devices");
        intent.putExtra("connectAction", CommandUtils.ScanningAction.UPDATED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Runs on the response handler's thread for each UDP reply of 15 or more bytes.
     */
    @Override
    public void onReceiveDeviceInfo(Device device) {
        Log.d(TAG, "onReceiveDeviceInfo");
        getHelper().saveDevice(device);
        updateDeviceList();
    }

    private class ServerThread implements Runnable {
        @Override
        public void run() {
            try {
                // Address reuse lets the port be bound again soon after an earlier listener closed
                // it. If binding fails the socket stays unbound, so the loop below never runs and
                // the thread ends.
                mServerSocket = new ServerSocket();
                mServerSocket.setReuseAddress(true);
                mServerSocket.bind(new InetSocketAddress(CommandUtils.DEFAULT_PORT));
            } catch (IOException e) {
                e.printStackTrace();
            }

            while (mServerSocket != null && mServerSocket.isBound() && !mServerSocket.isClosed()) {
                getDeviceInfoFromBroadcast(mServerSocket);
            }
        }
    }
}
