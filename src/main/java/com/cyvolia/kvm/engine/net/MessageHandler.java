/*
 * Consumes one message body from the stream, given its already-read type, id and length.
 */
package com.cyvolia.kvm.engine.net;

import java.io.DataInputStream;
import java.io.IOException;

public interface MessageHandler {
    public void handle(DataInputStream dis, int msgType, int msgId, int msgLen) throws IOException;
}
