package com.taltazo.tittle.support.socket;

import android.os.HandlerThread;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Worker thread that writes request packets to a device socket. The socket is shared, so neither
 * it nor its stream is closed here.
 */
public abstract class BaseRequestThread extends HandlerThread {

    public BaseRequestThread(String name) {
        super(name);
    }

    protected void sendRequest(Socket socket, byte[] data) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(data);
        out.flush();
    }
}
