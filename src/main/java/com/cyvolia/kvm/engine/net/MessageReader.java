/*
 * Runs a background thread that splits the socket input into messages. Each pass reads a
 * seven-byte header (big-endian length, type byte, id short). It then hands the stream and the
 * body length to the connection's MessageHandler, which consumes the body in place. Read failures
 * are reported through the connection and close it, unless a stop is already under way.
 */
package com.cyvolia.kvm.engine.net;

import com.cyvolia.kvm.platform.KnightLog;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.SocketException;

/**
 * 读线程。当有消息从服务器传来时，交给 MessageHandler 处理。
 */
final class MessageReader implements Runnable {
    /**
     * Supplies the handler, the running flag, error reporting and close.
     */
    final SocketConnection connection;

    private DataInputStream input;

    private String threadName;

    /**
     * The thread instance.
     */
    private Thread thread;

    /**
     * Is the reader currently running?
     */
    private boolean running;

    /**
     * Create a new MessageReader. prefix is prepended to the name of the thread.
     *
     * @param connection {@link SocketConnection}
     * @param prefix     String
     */
    public MessageReader(SocketConnection connection, String prefix) {
        this.connection = connection;
        this.input = null;
        this.threadName = null;
        this.thread = null;
        this.running = false;

        this.threadName = prefix + " message reader thread";
    }

    /**
     * Stop this reader's thread.
     */
    public final void stop() {
        // Cleared first, so a read failure that closing the input may cause is not reported as an
        // error.
        running = false;

        if (input != null) {
            try {
                input.close();
                input = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Start this MessageReader on its stream.
     */
    public final void start(DataInputStream i) {
        // A second start while running is ignored; after stop, a new stream can be started.
        if (running) {

            return;
        }

        input = i;

        running = true;

        thread = new Thread(this, threadName);
        thread.start();
    }

    /**
     * The infinite reader loop. Use a background thread to
     * listen for Messages and pass them to the MessageHandler.
     */
    @Override
    public final void run() {
        int type = 0;
        int id = 0;
        int len;

        byte[] header = new byte[7];
        while (running) {
            id = 0;
            try {
                input.readFully(header);

                // The length counts the type and id as well as the body, hence len - 3 below.
                len = ((header[0] & 0xFF) << 24) + ((header[1] & 0xFF) << 16) + ((header[2] & 0xFF) << 8)
                      + ((header[3] & 0xFF) << 0);
                type = header[4];
                // Cast to short, so the id is signed: bytes 0xFF 0xFE give -2.
                id = (short) (((header[5] & 0xFF) << 8) + ((header[6] & 0xFF) << 0));

                KnightLog.log("read message type=" + type + ", id=" + id + "，data.length=" + (len - 3));
                // The handler must read exactly len - 3 bytes, or the next header is taken from
                // the wrong offset.
                connection.mh.handle(input, type, id, (len - 3));

            }
            catch (SocketException e) {
                // No break here; the loop ends once running is cleared, by stop() or by close()
                // stopping this reader while connected.
                if (connection.running && running) {
                    connection.notifyError(e, 5, 0, "R0");
                    connection.close();
                }
            }
            catch (EOFException e) {
                if (connection.running && running) {
                    connection.notifyError(e, 1, 0, "R1");
                    connection.close();
                }
                break;
            }
            catch (Exception e) {
                if (connection.running && running) {
                    connection.notifyError(e, 1, id, "R2");
                    connection.close();
                }
                break;
            }
            catch (Throwable e1) {
                e1.printStackTrace();
                if (connection.running) {
                    connection.notifyError(null, 1, id, "R3");
                    connection.close();
                }
                break;
            }
        } // while
    }
}
