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

    // Other spellings the game calls
    public short getCommand() { return getId(); }
    public short getOpcode() { return getId(); }
    /** The leading result byte of a reply; 0 means success. */
    public byte readResult() { return readByte(); }
    /** A 4-byte numeric field. */
    public int readValue() { return readInt(); }
    public void reset() { rewind(); }
    /** A reply read as {byte result; String message}: getResult/getCode read the byte, getMessage the string. */
    public byte getResult() { return readByte(); }
    public byte getCode() { return readByte(); }
    public String getMessage() { return readString(); }
}
