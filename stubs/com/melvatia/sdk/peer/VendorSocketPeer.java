// Stand-in for the phone vendor's local-socket service (a device service that can't be had):
// listens on a Unix domain socket, records each line a client sends, and sends the messages and
// replies the run gives it. Plain JDK, started by a test or example.
package com.melvatia.sdk.peer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class VendorSocketPeer implements Closeable {
    /** Every line received from any client, in arrival order. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Path path;
    private final ServerSocketChannel server;
    private SocketChannel current;
    private int connections;

    public VendorSocketPeer(Path path) throws IOException {
        this.path = path;
        Files.createDirectories(path.getParent());
        Files.deleteIfExists(path);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        path.getParent().toFile().deleteOnExit();
        path.toFile().deleteOnExit();
        daemon(this::acceptLoop, "VendorSocketPeer-accept");
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        try {
            while (true) {
                SocketChannel ch = server.accept();
                synchronized (this) {
                    current = ch;
                    connections++;
                    notifyAll();
                }
                daemon(() -> readLoop(ch), "VendorSocketPeer-read");
            }
        } catch (IOException closed) {
        }
    }

    private void readLoop(SocketChannel ch) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Channels.newInputStream(ch), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                received.add(line);
                String reply = replies.get(line);
                if (reply != null) {
                    write(ch, reply);
                }
            }
        } catch (IOException closed) {
        }
    }

    private static void write(SocketChannel ch, String msg) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap((msg + "\n").getBytes(StandardCharsets.UTF_8));
        synchronized (ch) {
            while (buf.hasRemaining()) {
                ch.write(buf);
            }
        }
    }

    /** From now on, answers each line equal to msg with reply. */
    public void reply(String msg, String reply) {
        replies.put(msg, reply);
    }

    /** Sends msg as one line to the client that connected last, waiting up to 5 s for one. */
    public void send(String msg) throws IOException, InterruptedException {
        SocketChannel ch;
        synchronized (this) {
            long end = System.currentTimeMillis() + 5000;
            while (current == null && System.currentTimeMillis() < end) {
                wait(100);
            }
            ch = current;
        }
        if (ch == null) {
            throw new IOException("no client connected");
        }
        write(ch, msg);
    }

    /** The next line received, waiting up to 5 s; null when none came. */
    public String next() throws InterruptedException {
        return received.poll(5, TimeUnit.SECONDS);
    }

    /** How many clients have connected. */
    public synchronized int connections() {
        return connections;
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (this) {
            if (current != null) {
                current.close();
            }
        }
        Files.deleteIfExists(path);
    }
}
