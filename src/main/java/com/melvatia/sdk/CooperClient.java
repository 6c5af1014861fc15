/*
 * Each client has a process-wide id used in its thread name and logs. start connects and launches
 * the reader; send locks the output stream so lines from several threads do not interleave; close
 * drops the streams, which makes send fail.
 */
package com.melvatia.sdk;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client of the phone vendor's local socket. One JSON message a line in each direction; lines
 * received are handed to the listener on a thread of the client's own.
 */
public class CooperClient {
    public interface Listener {
        void onMessage(String msg);
    }

    /**
     * Shared by all clients, so ids count up from 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private final int id = nextId.getAndIncrement();
    private final LocalSocketAddress address;
    private volatile LocalSocket socket = null;
    private volatile OutputStream out = null;

    CooperClient(LocalSocketAddress address) {
        this.address = address;
    }

    public int getId() {
        return id;
    }

    /**
     * Connects and starts the receive thread; returns whether the socket connected.
     */
    public boolean start(final Listener listener) {
        try {
            final LocalSocket s = new LocalSocket();
            // Set before connecting so the close() in the catch also releases a socket whose
            // connect failed.
            socket = s;
            s.connect(address);
            out = s.getOutputStream();
            final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Thread receiver = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String line;
                        // Ends when the peer closes (null) or reading throws; the listener runs on
                        // this thread, so a slow handler holds back later lines.
                        while ((line = in.readLine()) != null) {
                            listener.onMessage(line);
                        }
                    } catch (IOException e) {
                        CooperLog.info("CooperClient:::" + id + ":::LocalSocket receive end:" + e);
                    }
                }
            }, "CooperClient-" + id);
            // Daemon, so a blocked read does not keep the process alive.
            receiver.setDaemon(true);
            receiver.start();
            return true;
        } catch (Throwable e) {
            CooperLog.error("CooperClient:::" + id + ":::LocalSocket connect " + address.getName() + " failed:" + e);
            close();
            return false;
        }
    }

    public void send(String msg) throws IOException {
        // Local copy so a concurrent close cannot null the stream between check and write.
        OutputStream o = out;
        if (o == null) {
            throw new IOException("LocalSocket not connected");
        }
        synchronized (o) {
            o.write((msg + "\n").getBytes(StandardCharsets.UTF_8));
            o.flush();
        }
    }

    public void close() {
        LocalSocket s = socket;
        // Cleared first so send throws at once; a second close finds null and does nothing.
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
