// Stand-in for the host's local sockets under Robolectric, where android.net.LocalSocket has no
// file descriptor and cannot connect: a shadow that connects over the JDK's Unix domain sockets.
// Enabled only where a test asks for it with @Config(shadows = ShadowLocalSocket.class).
package com.melvatia.sdk.shadows;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private volatile SocketChannel channel;

    /**
     * Where a name of the abstract (or reserved) namespace lives on this host: a file in a folder
     * of this process under the temp folder. A filesystem name is its own path.
     */
    public static Path pathOf(LocalSocketAddress address) {
        if (address.getNamespace() == LocalSocketAddress.Namespace.FILESYSTEM) {
            return Paths.get(address.getName());
        }
        return Paths.get(System.getProperty("java.io.tmpdir"), "localsocket-" + ProcessHandle.current().pid(), address.getName());
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        if (channel != null) {
            throw new IOException("already connected");
        }
        channel = SocketChannel.open(UnixDomainSocketAddress.of(pathOf(endpoint)));
    }

    private SocketChannel connected() throws IOException {
        SocketChannel ch = channel;
        if (ch == null || !ch.isOpen()) {
            throw new IOException("not connected");
        }
        return ch;
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return Channels.newInputStream(connected());
    }

    /** Writes straight to the channel, so a write never waits on a blocked read. */
    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        final SocketChannel ch = connected();
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buf = ByteBuffer.wrap(b, off, len);
                while (buf.hasRemaining()) {
                    ch.write(buf);
                }
            }
        };
    }

    @Implementation
    protected void close() throws IOException {
        SocketChannel ch = channel;
        if (ch != null) {
            ch.close();
        }
    }
}
