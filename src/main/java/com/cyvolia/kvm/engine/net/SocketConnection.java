/*
 * Owns one TCP socket and the reader and writer threads that use it. connect wraps the listener in
 * a StreamMessageHandler and opens the socket. On success the writer and reader start on the
 * socket's streams; otherwise the listener gets an error of type 2 and the socket is closed. close
 * stops both threads and the socket, and the threads call notifyError and close when their streams
 * fail.
 */
package com.cyvolia.kvm.engine.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public final class SocketConnection {
    private Socket socket;

    private ConnectionListener listener = null;

    private MessageReader mr = null;
    private MessageWriter mw = null;
    /**
     * Package-visible so that MessageReader can hand each message to it.
     */
    MessageHandler mh = null;

    /**
     * The reader and writer are made once and restarted by each open; name prefixes their thread
     * names.
     */
    public SocketConnection(String name) {

        mr = new MessageReader(this, name);
        mw = new MessageWriter(this, name);

    }

    private boolean open(MessageHandler handle, ConnectionListener listener, String host, int port) {
        // Returns false without touching anything when already connected.
        if (connected)
            return false;
        this.mh = handle;
        this.listener = listener;

        // 建立连接
        socket = new Socket();
        try {
            socket.setKeepAlive(false);
        }
        catch (SocketException ex) {
            ex.printStackTrace();
            this.listener.onError(ex, 2, 0, "设置超时时间失败");
            close();
            return false;
        }
        try {
            // Waits at most 60000 ms for the connection.
            socket.connect(new InetSocketAddress(host, port), 60000);
        }
        catch (Exception ex) {
            if (ex instanceof ConnectException) {
                ex.printStackTrace();
                this.listener.onError(ex, 2, 0, "连网超时");
            }
            else if (ex instanceof IOException) {
                ex.printStackTrace();
                this.listener.onError(ex, 2, 0, "连网失败");
            }
            else {
                ex.printStackTrace();
                this.listener.onError(ex, 2, 0, "连网失败");
            }
            close();
            return false;
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            this.listener.onError(null, 2, 0, "连网失败");
            close();
            return false;
        }
        DataInputStream is = null;
        DataOutputStream os = null;
        try {
            is = new DataInputStream(socket.getInputStream());
            os = new DataOutputStream(socket.getOutputStream());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.listener.onError(null, 2, 0, "连网失败");
            close();
            return false;
        }
        // connected and running are set only after both threads have started.
        mw.start(os);
        mr.start(is);
        listener = listener;
        connected = true;
        running = true;
        return true;
    }

    /**
     * Synchronized so that close calls from the reader, the writer and the caller do not
     * interleave. When connected, both threads are stopped before the socket closes; otherwise
     * only a socket left by a failed open is closed.
     */
    public final synchronized void close() {
        if (connected) {
            running = false;

            mr.stop();
            mw.stop();

            if (socket != null) {
                if (!socket.isClosed() && socket.isConnected()) {
                    try {
                        socket.close();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            socket = null;
            connected = false;
        }
        else if (socket != null) {
            try {
                socket.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            socket = null;
        }
    }

    public final void send(Message2 message) {
        // Only queues the message; the writer thread sends it.
        mw.enqueue(message);
    }

    final void notifyError(Exception e, int type, int msgId, String progress) {
        // Errors that arrive while not connected are dropped.
        if (connected)
            listener.onError(e, type, msgId, progress);
    }

    public final synchronized boolean connect(ConnectionListener listener, String host, int port) {
        // Each connect builds a new StreamMessageHandler around the listener.
        return open(new StreamMessageHandler(listener), listener, host, port);
    }

    /**
     * Volatile because the reader and writer threads read it; it starts true.
     */
    volatile boolean running = true;

    private boolean connected = false;

    public final boolean isConnected() {
        return (connected && socket != null && socket.isConnected());
    }
}
