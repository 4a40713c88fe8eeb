package com.cyvolia.kvm.engine.net;

import com.cyvolia.io.stream.DataInputStream;

/**
 * 表示一个读完的消息的类。
 * <p>
 * Packet由StreamMessageHandler产生并交给ConnectionListener
 */
public final class Packet extends DataInputStream {
    public Packet(int type, int id, byte[] data) {
        super(data);
        this.type = type;
        this.id = (short) id;
    }

    int type;
    short id;

    /**
     * 返回类别。
     * <p>
     *
     * @return byte
     */
    public byte getType() {
        return (byte) this.type;
    }

    /**
     * 返回ID。
     * <p>
     *
     * @return short
     */
    public short getId() {
        return this.id;
    }
}
