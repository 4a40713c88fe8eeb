/*
 * Turns each incoming message body into a Packet and passes it to the listener, on the reader
 * thread.
 */
package com.cyvolia.kvm.engine.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class StreamMessageHandler implements MessageHandler {
    private static final int READ_CHUNK = 8192;

    private ConnectionListener cl = null;

    public StreamMessageHandler(ConnectionListener l) {
        this.cl = l;
    }

    @Override
    public final void handle(DataInputStream dis, int msgType, int msgId, int msgLen) throws IOException {
        // A zero or negative length reads nothing and yields a Packet with null data.
        if (msgLen <= 0) {
            Packet packet = new Packet(msgType, msgId, null);
            cl.onMessage(packet);
        }
        else {
            byte[] data = readData(dis, msgLen);
            Packet packet = new Packet(msgType, msgId, data);
            cl.onMessage(packet);
        }
    }

    private static byte[] readData(DataInputStream dis, int len) throws IOException {
        // Bodies of up to 8192 bytes are read into one array, and longer ones in chunks, so 20000
        // bytes come as 8192, 8192 and 3616. readFully throws EOFException if the stream ends
        // first.
        if (len <= READ_CHUNK) {
            byte[] data = new byte[len];
            dis.readFully(data);
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK);
        byte[] buf = new byte[READ_CHUNK];
        int remaining = len;
        while (remaining > 0) {
            int n = Math.min(remaining, buf.length);
            dis.readFully(buf, 0, n);
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
