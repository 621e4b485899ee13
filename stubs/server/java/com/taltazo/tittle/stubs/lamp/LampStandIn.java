/*
 * A plain device stand-in: a pretend Wi-Fi lamp on this machine that lets the app's own code run
 * (tests and the start command). It is not the lamp's firmware. It speaks the byte protocol the app
 * speaks (CommandUtils and its callers): UDP discovery and smart-config probes, and one reply per
 * request on TCP port 9999. After smart or AP-mode setup it calls the phone's port 9999 back with its
 * record. It keeps the state the requests set and records every frame it got.
 */
package com.taltazo.tittle.stubs.lamp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LampStandIn {

    /** TCP command port of the lamp, and of the phone's servers that the lamp calls back. */
    public static final int COMMAND_PORT = 9999;
    /** UDP ports the app sends the discovery probe {@code 70 04 ip 0D 0A} to. */
    public static final int[] SCAN_PORTS = {10000, 8888, 22345, 33456, 44567};
    /** UDP port of the smart-config probe {@code 70 06 ip 0D 0A}. */
    public static final int SMART_CONFIG_PORT = 10006;
    /** UDP port on the phone that takes the discovery answer. */
    public static final int PHONE_UDP_PORT = 12345;

    public static final int MODE_LAMP = 0x10;
    public static final int MODE_EMOJI = 0x20;
    public static final int MODE_CLOCK = 0x30;
    public static final int MODE_MUSIC = 0x40;
    public static final int MODE_MOOD = 0x50;
    public static final int MODE_PAINT = 0x90;
    public static final int MODE_WEATHER = 0xB0;

    private static final int NO_FAULT = 0;
    private static final int FAULT_IGNORE = 1;
    private static final int FAULT_NACK = 2;
    private static final int FAULT_REFUSE = 3;

    private final InetAddress address;
    private final byte[] mac = {0x02, 0x00, 0x00, 0x00, 0x00, 0x01};

    private ServerSocket commandServer;
    private Thread acceptThread;
    private final List<DatagramSocket> udpSockets = new ArrayList<>();
    private final List<Thread> udpThreads = new ArrayList<>();
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    private final List<byte[]> received = new ArrayList<>();
    private volatile boolean running;
    private boolean callingPhone;
    private volatile boolean splitRecord;

    // State the requests set.
    private String name = "Lamp";
    private int mode = MODE_LAMP;
    private int red = 0xFF, green = 0xFF, blue = 0xFF;
    private int intensity;
    private int animationId;
    private int animationVersion;
    private int sensitivity;
    private int weatherCityId;
    private int firmwareHigh = 2, firmwareLow = 6;
    private int[] offeredFirmware;
    private byte[] firmwareImage;
    private String wifiSsid, wifiPassword;
    private final Map<Integer, Integer> animations = new HashMap<>();
    private final Map<Integer, byte[]> animationData = new HashMap<>();
    private final Map<Integer, byte[]> timers = new TreeMap<>();

    // Transfers under way.
    private int[] pendingAnimation; // id, version, mode (-1 for a timer), intensity, frame count
    private int transferKind = -1;
    private int transferTotal;
    private int transferNext;
    private ByteArrayOutputStream transferData = new ByteArrayOutputStream();

    private int fault = NO_FAULT;

    /** Binds to the address of the setting tittle.lamp.address, 127.0.0.1 when unset. */
    public LampStandIn() throws IOException {
        this(System.getProperty("tittle.lamp.address", "127.0.0.1"));
    }

    public LampStandIn(String address) throws IOException {
        this.address = InetAddress.getByName(address);
    }

    public static void main(String[] args) throws Exception {
        final LampStandIn lamp = args.length > 0 ? new LampStandIn(args[0]) : new LampStandIn();
        lamp.start();
        Runtime.getRuntime().addShutdownHook(new Thread(lamp::stop));
        System.out.println("Lamp stand-in on " + lamp.address.getHostAddress() + ": TCP " + COMMAND_PORT
                + ", UDP " + Arrays.toString(SCAN_PORTS) + " and " + SMART_CONFIG_PORT);
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        if (running) return;
        running = true;
        try {
            openCommandPort();
            for (int port : SCAN_PORTS) {
                openUdp(port);
            }
            openUdp(SMART_CONFIG_PORT);
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    public void stop() {
        running = false;
        closeCommandPort();
        synchronized (udpSockets) {
            for (DatagramSocket s : udpSockets) s.close();
            udpSockets.clear();
            // A socket closed under a blocked receive is released when that thread leaves.
            for (Thread t : udpThreads) {
                try {
                    t.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            udpThreads.clear();
        }
        synchronized (clients) {
            for (Socket s : clients) closeQuietly(s);
            clients.clear();
        }
    }

    /**
     * Opens (true) or closes (false) the TCP listener on port 9999; open connections stay. A lamp
     * that is not yet on the home network has it closed: the phone's own smart-config server needs
     * that port on this machine. After calling the phone back the lamp opens it again.
     */
    public void setCommandPortOpen(boolean open) throws IOException {
        if (open) openCommandPort(); else closeCommandPort();
    }

    // ---- error paths (each applies to the next request only) ----

    /** The next request gets no reply and changes nothing. */
    public synchronized void ignoreNext() {
        fault = FAULT_IGNORE;
    }

    /** The next request is answered "retransmit" (result 01, status 00) and changes nothing. */
    public synchronized void nackNext() {
        fault = FAULT_NACK;
    }

    /** The next request is answered with an error (result 01, status 02) and changes nothing. */
    public synchronized void refuseNext() {
        fault = FAULT_REFUSE;
    }

    /** Calls back with the record in two TCP segments, 200 ms apart, as a slow lamp may. */
    public void setSplitRecord(boolean split) {
        splitRecord = split;
    }

    // ---- what was received ----

    /** Copies of every frame received so far, TCP and UDP, oldest first. */
    public List<byte[]> received() {
        synchronized (received) {
            List<byte[]> copy = new ArrayList<>();
            for (byte[] f : received) copy.add(f.clone());
            return copy;
        }
    }

    public byte[] lastReceived() {
        synchronized (received) {
            return received.isEmpty() ? null : received.get(received.size() - 1).clone();
        }
    }

    public void clearReceived() {
        synchronized (received) {
            received.clear();
        }
    }

    /** Waits until at least count frames have been received; false on timeout. */
    public boolean awaitReceived(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (received.size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                received.wait(left);
            }
            return true;
        }
    }

    // ---- state ----

    public String address() {
        return address.getHostAddress();
    }

    /** The MAC as the app stores it: six dotted decimal numbers. */
    public String macAddress() {
        return dotted(mac);
    }

    public synchronized String name() {
        return name;
    }

    public synchronized void setName(String name) {
        this.name = name;
    }

    /** One of the MODE_ values; the lamp is off when mode is MODE_LAMP and intensity is 0. */
    public synchronized int mode() {
        return mode;
    }

    /** The lamp colour as "RRGGBB", as the app writes colours. */
    public synchronized String color() {
        return String.format("%02X%02X%02X", red, green, blue);
    }

    public synchronized int intensity() {
        return intensity;
    }

    public synchronized int animationId() {
        return animationId;
    }

    public synchronized int sensitivity() {
        return sensitivity;
    }

    public synchronized int weatherCityId() {
        return weatherCityId;
    }

    public synchronized int[] firmwareVersion() {
        return new int[]{firmwareHigh, firmwareLow};
    }

    public synchronized void setFirmwareVersion(int high, int low) {
        firmwareHigh = high;
        firmwareLow = low;
    }

    /** The firmware image last received in full (62 packets), or null. */
    public synchronized byte[] firmwareImage() {
        return firmwareImage == null ? null : firmwareImage.clone();
    }

    public synchronized String wifiSsid() {
        return wifiSsid;
    }

    public synchronized String wifiPassword() {
        return wifiPassword;
    }

    /** Whether the lamp holds this animation id in this version. */
    public synchronized boolean hasAnimation(int id, int version) {
        Integer v = animations.get(id);
        return v != null && v == (version & 0xFF);
    }

    /** Stores an animation as if it had been sent before, so "on" needs no data. */
    public synchronized void addAnimation(int id, int version) {
        animations.put(id, version & 0xFF);
    }

    /** The data bytes received for an animation ('$' binary, '%' stream or frame packets), or null. */
    public synchronized byte[] animationData(int id) {
        byte[] d = animationData.get(id);
        return d == null ? null : d.clone();
    }

    /** The last 0x80 schedule frame per timer id, in id order. */
    public synchronized Map<Integer, byte[]> timers() {
        Map<Integer, byte[]> copy = new TreeMap<>();
        for (Map.Entry<Integer, byte[]> e : timers.entrySet()) copy.put(e.getKey(), e.getValue().clone());
        return copy;
    }

    /** The device record the lamp sends when it introduces itself: h0 h1 name 00 mac ip 0D 0A. */
    public synchronized byte[] deviceRecord(int h0, int h1) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(h0);
        out.write(h1);
        byte[] n = name.getBytes(Charset.defaultCharset());
        out.write(n, 0, n.length);
        out.write(0);
        out.write(mac, 0, mac.length);
        byte[] ip = address.getAddress();
        out.write(ip, 0, 4);
        out.write(0x0D);
        out.write(0x0A);
        return out.toByteArray();
    }

    // ---- sockets ----

    private synchronized void openCommandPort() throws IOException {
        if (!running || commandServer != null && !commandServer.isClosed()) return;
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        try {
            server.bind(new InetSocketAddress(address, COMMAND_PORT));
        } catch (IOException e) {
            server.close();
            throw e;
        }
        commandServer = server;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        socket.setTcpNoDelay(true);
                        clients.add(socket);
                        Thread c = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "lamp-connection");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "lamp-accept");
        t.setDaemon(true);
        acceptThread = t;
        t.start();
    }

    /** Closes the listener and waits for its accept thread: only then is the port really free. */
    private synchronized void closeCommandPort() {
        if (commandServer != null) {
            closeQuietly(commandServer);
            commandServer = null;
        }
        if (acceptThread != null && acceptThread != Thread.currentThread()) {
            try {
                acceptThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            acceptThread = null;
        }
    }

    /** Whether the TCP listener on port 9999 is open (closed while the lamp calls the phone back). */
    public synchronized boolean isCommandPortOpen() {
        return commandServer != null && !commandServer.isClosed();
    }

    private void openUdp(final int port) throws IOException {
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, port));
        synchronized (udpSockets) {
            udpSockets.add(socket);
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                        onProbe(socket, packet.getAddress(), packet.getPort(), data);
                        record(data);
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "lamp-udp-" + port);
        t.setDaemon(true);
        synchronized (udpSockets) {
            udpThreads.add(t);
        }
        t.start();
    }

    /**
     * Answers a probe {@code 70 04|06 ip[4] 0D 0A}. The phone is taken as the probe's sender, which
     * on a real network is the ip in the probe; here it keeps the answer on this machine. The
     * smart-config provisioning {@code 70 07 ssid 00 password 00 ip[4] 0D 0A} is taken as joining
     * that network and answered with the device record to the sender's port.
     */
    private void onProbe(DatagramSocket socket, InetAddress phone, int phonePort, byte[] data) throws IOException {
        if (data.length < 8 || data[0] != 0x70) return;
        if (data[1] == 0x07 && frameLength(data, data.length) == data.length) {
            int ssidEnd = indexOf(data, data.length, 2, (byte) 0);
            int passEnd = indexOf(data, data.length, ssidEnd + 1, (byte) 0);
            synchronized (this) {
                wifiSsid = new String(data, 2, ssidEnd - 2, Charset.defaultCharset());
                wifiPassword = new String(data, ssidEnd + 1, passEnd - ssidEnd - 1, Charset.defaultCharset());
            }
            byte[] record = deviceRecord(0x70, 0x07);
            socket.send(new DatagramPacket(record, record.length, phone, phonePort));
        } else if (data[1] == 0x04) {
            byte[] record = deviceRecord(0x70, 0x04);
            socket.send(new DatagramPacket(record, record.length, phone, PHONE_UDP_PORT));
        } else if (data[1] == 0x06) {
            callPhoneLater(phone, 0x06);
        }
    }

    /**
     * Connects to the phone's server on port 9999 and sends the device record, as a lamp does after
     * smart or AP-mode configuration. On one machine the phone's server and the lamp's listener
     * share port 9999, so this needs the listener closed first (setCommandPortOpen(false) for smart
     * config; the AP-mode credentials close it, as the lamp leaves its access point); with it open
     * the call is skipped. Afterwards the listener is opened again once the phone's server has let
     * the port go.
     */
    private synchronized void callPhoneLater(final InetAddress phone, final int h1) {
        if (callingPhone) return;
        if (isCommandPortOpen()) {
            System.err.println("Lamp stand-in: port " + COMMAND_PORT + " is held by the lamp itself, not calling the phone back");
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 100 && running; i++) {
                    try (Socket s = new Socket()) {
                        s.connect(new InetSocketAddress(phone, COMMAND_PORT), 500);
                        byte[] record = deviceRecord(0x70, h1);
                        int first = splitRecord ? 4 : record.length;
                        s.getOutputStream().write(record, 0, first);
                        s.getOutputStream().flush();
                        if (first < record.length) {
                            sleep(200);
                            s.getOutputStream().write(record, first, record.length - first);
                        }
                        break;
                    } catch (IOException e) {
                        sleep(50);
                    }
                }
                // The phone closes its server once it has the record; take the port back.
                for (int i = 0; i < 200 && running; i++) {
                    try {
                        openCommandPort();
                        break;
                    } catch (IOException e) {
                        sleep(25);
                    }
                }
                synchronized (LampStandIn.this) {
                    callingPhone = false;
                }
            }
        }, "lamp-call-phone");
        callingPhone = true;
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[8192];
            int used = 0;
            while (true) {
                int length = frameLength(buf, used);
                if (length < 0) {
                    if (used == buf.length) buf = Arrays.copyOf(buf, buf.length * 2);
                    int n = in.read(buf, used, buf.length - used);
                    if (n < 0) break;
                    used += n;
                    continue;
                }
                byte[] frame = Arrays.copyOf(buf, length);
                System.arraycopy(buf, length, buf, 0, used - length);
                used -= length;
                byte[] reply = handle(frame);
                record(frame);
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            clients.remove(socket);
            closeQuietly(socket);
        }
    }

    /** Length of the first whole frame in buf[0..used), or -1 when more bytes are needed. */
    static int frameLength(byte[] buf, int used) {
        if (used < 1) return -1;
        int cmd = buf[0] & 0xFF;
        int length;
        switch (cmd) {
            case 0x10: length = 7; break;
            case 0x20: case 0x50: case 0x90: length = 18; break;
            case 0x34: length = 20; break;
            case 0x41: length = 15; break;
            case 0x60: case 0x61: case 0x81: length = 5; break;
            case 0xB0: length = 17; break;
            case 0x21: case 0x22: length = 3 + 170 * 3 + 2; break;
            case 0x23: length = 3 + 172 * 3 + 2; break;
            case 0x24: case 0x25: case 0x62:
                if (used < 7) return -1;
                length = u16(buf, 5) + 10;
                break;
            case 0x80:
                if (used < 17) return -1;
                switch (buf[16]) {
                    case 0: length = 22; break;
                    case 1: length = 30; break;
                    case 2: case 3: case 4: length = 38; break;
                    case 5: length = 33; break;
                    default: return lineLength(buf, used, 0);
                }
                break;
            case 0x70:
                if (used < 2) return -1;
                switch (buf[1]) {
                    case 0x02: {
                        int zero = indexOf(buf, used, 2, (byte) 0);
                        if (zero < 0) return -1;
                        length = zero + 4;
                        break;
                    }
                    case 0x07: {
                        int ssidEnd = indexOf(buf, used, 2, (byte) 0);
                        int passEnd = ssidEnd < 0 ? -1 : indexOf(buf, used, ssidEnd + 1, (byte) 0);
                        if (passEnd < 0) return -1;
                        length = passEnd + 1 + 4 + 2;
                        break;
                    }
                    case 0x03: case 0x04: case 0x06: length = 8; break;
                    case 0x05: case 0x09: length = 4; break;
                    default: return lineLength(buf, used, 2);
                }
                break;
            default:
                return lineLength(buf, used, 1);
        }
        return used >= length ? length : -1;
    }

    private static int lineLength(byte[] buf, int used, int from) {
        for (int i = Math.max(from, 1); i < used; i++) {
            if (buf[i - 1] == 0x0D && buf[i] == 0x0A) return i + 1;
        }
        return -1;
    }

    private static int indexOf(byte[] buf, int used, int from, byte value) {
        for (int i = from; i < used; i++) {
            if (buf[i] == value) return i;
        }
        return -1;
    }

    // ---- requests ----

    private synchronized byte[] handle(byte[] f) {
        int cmd = f[0] & 0xFF;
        if (cmd == 0xB0) {
            // The app queues no read for weather, so the lamp answers nothing.
            mode = MODE_WEATHER;
            weatherCityId = s32(f, 1);
            intensity = f[9] & 0xFF;
            return null;
        }
        int currentFault = fault;
        fault = NO_FAULT;
        boolean data = cmd >= 0x21 && cmd <= 0x25 || cmd == 0x62;
        if (currentFault == FAULT_IGNORE) return null;
        if (currentFault != NO_FAULT) {
            int code = currentFault == FAULT_NACK ? 0x00 : 0x02;
            if (!data) return reply(0, cmd, 0x01, code);
            // Frame packets carry a frame order; command 0 makes the app send the same one again.
            return cmd <= 0x23 ? reply(u16(f, 1), 0, 0x01, code) : reply(u16(f, 3) - 1, cmd, 0x01, code);
        }
        switch (cmd) {
            case 0x10:
                mode = MODE_LAMP;
                intensity = f[4] & 0xFF;
                if (intensity != 0) {
                    red = f[1] & 0xFF;
                    green = f[2] & 0xFF;
                    blue = f[3] & 0xFF;
                }
                return ack(cmd);
            case 0x20:
            case 0x50:
            case 0x90:
                return animationOn(cmd, cmd, s32(f, 4), f[8] & 0xFF, f[9] & 0xFF, u16(f, 1));
            case 0x34:
                return animationOn(cmd, MODE_CLOCK, s32(f, 4), f[9] & 0xFF, f[8] & 0xFF, 0);
            case 0x41:
                sensitivity = f[6] & 0xFF;
                return animationOn(cmd, MODE_MUSIC, s32(f, 1), f[7] & 0xFF, f[5] & 0xFF, 0);
            case 0x60:
                return statusReply();
            case 0x61: {
                int high = f[1] & 0xFF, low = f[2] & 0xFF;
                if (high > firmwareHigh || high == firmwareHigh && low > firmwareLow) {
                    offeredFirmware = new int[]{high, low};
                    return notReady(cmd);
                }
                return ack(cmd);
            }
            case 0x62:
            case 0x24:
            case 0x25:
                return dataPacket(cmd, f);
            case 0x21:
            case 0x22:
            case 0x23:
                return framePacket(cmd, f);
            case 0x70:
                return setupRequest(f);
            case 0x80:
                return timer(f);
            case 0x81:
                return timerQuery(f[2] & 0xFF);
            default:
                return reply(0, cmd, 0x01, 0x02);
        }
    }

    private byte[] animationOn(int cmd, int newMode, int id, int version, int newIntensity, int frames) {
        if (!hasAnimation(id, version)) {
            pendingAnimation = new int[]{id, version, newMode, newIntensity, frames};
            return notReady(cmd);
        }
        setAnimationMode(newMode, id, version, newIntensity);
        // Emoji "on" is read as 00 00 20 00 00 00, so the ack has a sixth zero byte.
        return ack(cmd);
    }

    private void setAnimationMode(int newMode, int id, int version, int newIntensity) {
        mode = newMode;
        animationId = id;
        animationVersion = version;
        intensity = newIntensity;
    }

    private byte[] statusReply() {
        byte[] n = name.getBytes(Charset.defaultCharset());
        byte[] r = new byte[6 + n.length + 3];
        r[0] = 0x60;
        r[1] = (byte) firmwareHigh;
        r[2] = (byte) firmwareLow;
        System.arraycopy(n, 0, r, 6, n.length);
        r[r.length - 2] = 0x0D;
        r[r.length - 1] = 0x0A;
        return r;
    }

    private byte[] currentModeReply() {
        byte[] r = new byte[16];
        r[0] = 0x70;
        r[1] = 0x05;
        r[2] = (byte) mode;
        if (mode == MODE_LAMP) {
            r[3] = (byte) intensity;
            r[4] = (byte) red;
            r[5] = (byte) green;
            r[6] = (byte) blue;
        } else {
            putInt(r, 6, mode == MODE_WEATHER ? weatherCityId : animationId);
            r[10] = (byte) animationVersion;
            r[11] = (byte) intensity;
        }
        r[14] = 0x0D;
        r[15] = 0x0A;
        return r;
    }

    /** '$' and '%' animation data and 0x62 firmware: cmd, total(2), index(2), len(2), payload, checksum, 0D 0A. */
    private byte[] dataPacket(int cmd, byte[] f) {
        int total = u16(f, 1);
        int index = u16(f, 3);
        int length = u16(f, 5);
        byte[] payload = Arrays.copyOfRange(f, 7, 7 + length);
        byte checksum = f[7 + length];
        if (index == 0) {
            transferKind = cmd;
            transferTotal = total;
            transferNext = 0;
            transferData = new ByteArrayOutputStream();
        }
        if (transferKind != cmd || transferTotal != total) {
            return reply(-1, cmd, 0x01, 0x00);
        }
        if (index != transferNext) {
            return reply(transferNext - 1, cmd, 0x01, 0x00);
        }
        // '%' carries the checksum of the whole stream in every packet, the others of the payload.
        if (cmd != 0x25 && sum(payload) != checksum) {
            return reply(index - 1, cmd, 0x01, 0x00);
        }
        transferData.write(payload, 0, payload.length);
        transferNext++;
        if (index == total - 1) {
            byte[] all = transferData.toByteArray();
            transferKind = -1;
            if (cmd == 0x25 && sum(all) != checksum) {
                return reply(-1, cmd, 0x01, 0x00);
            }
            if (cmd == 0x62) {
                firmwareImage = all;
                if (offeredFirmware != null) {
                    firmwareHigh = offeredFirmware[0];
                    firmwareLow = offeredFirmware[1];
                    offeredFirmware = null;
                }
            } else {
                animationReceived(all);
            }
        }
        return reply(index, cmd, 0x00, 0x01);
    }

    /** Frame packets of older firmware: 0x21/0x22/0x23, frame order(2), RGB dots, 0D 0A. */
    private byte[] framePacket(int cmd, byte[] f) {
        int order = u16(f, 1);
        if (transferKind != 0x21) {
            transferKind = 0x21;
            transferData = new ByteArrayOutputStream();
        }
        transferData.write(f, 3, f.length - 5);
        int frames = pendingAnimation != null ? pendingAnimation[4] : 0;
        if (cmd == 0x23 && order >= frames - 1) {
            transferKind = -1;
            animationReceived(transferData.toByteArray());
        }
        return reply(order, cmd, 0x00, 0x01);
    }

    private void animationReceived(byte[] all) {
        if (pendingAnimation == null) return;
        int id = pendingAnimation[0];
        animations.put(id, pendingAnimation[1]);
        animationData.put(id, all);
        if (pendingAnimation[2] >= 0) {
            setAnimationMode(pendingAnimation[2], id, pendingAnimation[1], pendingAnimation[3]);
        }
        pendingAnimation = null;
    }

    private byte[] setupRequest(byte[] f) {
        switch (f[1]) {
            case 0x02: {
                int end = indexOf(f, f.length, 2, (byte) 0);
                name = new String(f, 2, end - 2, Charset.defaultCharset());
                return ack(0x70);
            }
            case 0x03:
                return deviceRecord(0x70, 0x03);
            case 0x05:
                return currentModeReply();
            case 0x07: {
                int ssidEnd = indexOf(f, f.length, 2, (byte) 0);
                int passEnd = indexOf(f, f.length, ssidEnd + 1, (byte) 0);
                wifiSsid = new String(f, 2, ssidEnd - 2, Charset.defaultCharset());
                wifiPassword = new String(f, ssidEnd + 1, passEnd - ssidEnd - 1, Charset.defaultCharset());
                closeCommandPort();
                try {
                    callPhoneLater(InetAddress.getByAddress(Arrays.copyOfRange(f, passEnd + 1, passEnd + 5)), 0x07);
                } catch (IOException e) {
                    // not an address
                }
                return ack(0x70);
            }
            case 0x09:
                return ack(0x70);
            default:
                return reply(0, 0x70, 0x01, 0x02);
        }
    }

    /** 0x80 schedule frame; an enabled animation timer needs the animation first. */
    private byte[] timer(byte[] f) {
        int id = s32(f, 1);
        timers.put(id, f.clone());
        int action = f[16];
        if ((action == 2 || action == 4) && f[15] != 0) {
            int animation = s32(f, 21);
            int version = f[25] & 0xFF;
            if (!hasAnimation(animation, version)) {
                pendingAnimation = new int[]{animation, version, -1, f[26] & 0xFF, u16(f, 18)};
                return notReady(0x80);
            }
        }
        return ack(0x80);
    }

    /** 81 page count id(4) start m/d/h/min enabled type repeat intensity RGB 0 end m/d/h/min 0000 0D 0A (29 bytes). */
    private byte[] timerQuery(int page) {
        if (page >= timers.size()) {
            return new byte[]{(byte) 0x81, (byte) page, 0x00, 0x0D, 0x0A};
        }
        byte[] t = new ArrayList<>(timers.values()).get(page);
        byte[] r = new byte[29];
        r[0] = (byte) 0x81;
        r[1] = (byte) page;
        r[2] = (byte) timers.size();
        System.arraycopy(t, 1, r, 3, 4);
        System.arraycopy(t, 11, r, 7, 4);
        r[11] = t[15];
        r[12] = t[16];
        r[13] = t[17];
        switch (t[16]) {
            case 1:
                r[14] = t[21];
                System.arraycopy(t, 18, r, 15, 3);
                System.arraycopy(t, 22, r, 19, 4);
                break;
            case 2: case 3: case 4:
                r[14] = t[26];
                System.arraycopy(t, 27, r, 19, 4);
                break;
            case 5:
                r[14] = t[22];
                System.arraycopy(t, 23, r, 19, 4);
                break;
            default:
                break;
        }
        r[27] = 0x0D;
        r[28] = 0x0A;
        return r;
    }

    // ---- replies: 00 00 cmd result status 0D 0A; data replies put the index first ----

    private static byte[] ack(int cmd) {
        return new byte[]{0x00, 0x00, (byte) cmd, 0x00, 0x00, 0x00, 0x0D, 0x0A};
    }

    private static byte[] notReady(int cmd) {
        return reply(0, cmd, 0x01, 0x01);
    }

    private static byte[] reply(int index, int cmd, int result, int status) {
        return new byte[]{(byte) (index >> 8), (byte) index, (byte) cmd, (byte) result, (byte) status, 0x0D, 0x0A};
    }

    // ---- helpers ----

    private void record(byte[] frame) {
        synchronized (received) {
            received.add(frame);
            received.notifyAll();
        }
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
    }

    private static int s32(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }

    private static void putInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (value >>> (24 - 8 * i));
    }

    private static byte sum(byte[] bytes) {
        int s = 0;
        for (byte b : bytes) s += b & 0xFF;
        return (byte) s;
    }

    private static String dotted(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(s.length() == 0 ? "" : ".").append(x & 0xFF);
        return s.toString();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
