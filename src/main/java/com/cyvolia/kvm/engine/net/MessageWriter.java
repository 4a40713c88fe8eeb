/*
 * Sends queued messages from a background thread. The connection's send offers each Message2 to an
 * unbounded queue. The thread takes the messages in order, turns each into bytes with its length
 * filled in, then writes and flushes. stop interrupts the blocking take and drops whatever is
 * still queued.
 */
package com.cyvolia.kvm.engine.net;

import com.cyvolia.kvm.platform.KnightLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 写线程，当有 Message 要发送时，写 Message 流到服务器。
 */
final class MessageWriter implements Runnable {
    public MessageWriter(SocketConnection connection, String prefix) {
        this.connection = connection;
        // With no capacity bound, offer returns false only at Integer.MAX_VALUE entries, so
        // enqueue does not block.
        this.queue = new LinkedBlockingQueue();
        this.running = false;

        this.threadName = null;
        this.thread = null;
        this.output = null;

        this.threadName = prefix + " message writer thread";
    }

    /**
     * Stop this writer's thread.
     */
    public final void stop() {
        // Cleared before the interrupt, so the woken thread returns without closing the
        // connection.
        running = false;

        if (thread != null)
            thread.interrupt();

        thread = null;

        // Messages not yet written are discarded.
        queue.clear();
    }

    /**
     * Start this MessageWriter on its stream.
     */
    public final void start(DataOutputStream o) {
        if (running) {

            return;
        }

        output = o;
        running = true;

        thread = new Thread(this, threadName);
        thread.start();
    }

    /**
     * Enqueue a Message to be written by the background thread.
     */
    public final boolean enqueue(Message2 m) {
        return queue.offer(m);
    }

    final SocketConnection connection;

    private LinkedBlockingQueue queue;

    private boolean running;

    private String threadName;

    private Thread thread;

    private DataOutputStream output;

    @Override
    public final void run() {
        Message2 message;
        Object obj;
        while (running) {
            try {
                obj = queue.take();
            }
            catch (InterruptedException e) {
                // Restores the interrupt status that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
                if (running) {
                    connection.close();
                }
                return;
            }

            if (obj == null) {
                continue;
            }
            message = (Message2) obj;

            KnightLog.log("Message out type=" + message.getType() + ", " + message.getId() + ", " + message.size()
                          + System.currentTimeMillis());

            // write the message to the output stream
            try {
                // toByteArray runs here, so the length prefix is computed at the moment the
                // message is written.
                output.write(message.toByteArray());
                output.flush();
            }
            catch (IOException e) {
                // If a stop is already under way, the failure is dropped and the loop goes on
                // until running reads false.
                if (connection.running && running) {
                    connection.notifyError(e, 0, message.getId(), "写线程发生错误，当前写消息：" + message.getId());
                    connection.close();
                    break;
                }
            }
        } // while
    }

}
