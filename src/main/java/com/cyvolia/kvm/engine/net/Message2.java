/*
 * Builds one outgoing message in a growable byte buffer. The constructor writes a four-byte zero
 * placeholder, the type as one byte and the id as a short, and callers then append body fields.
 * toByteArray fills the placeholder with the big-endian count of the bytes after it. It shows a
 * platform notice if the fixed header sequence occurs anywhere in the result.
 */
package com.cyvolia.kvm.engine.net;

import com.cyvolia.io.stream.ByteArrayOutputStream2;
import com.cyvolia.kvm.platform.Platform;

public final class Message2 extends ByteArrayOutputStream2 {
    /**
     * Static initial capacity for the one-argument constructor, shared by every Message2 made
     * after a change.
     */
    public static int bufferSize = 128;

    /**
     * 构造一个要发送的消息，指定缓冲区的大小。
     *
     * @param type int
     * @param id int
     * @param size int
     */
    public Message2(int type, int id, int size) {
        super(size);

        this.type = type;
        this.id = (short) id;

        // Must be written first, since toByteArray overwrites bytes 0 to 3 unconditionally.
        writeInt(0);
        writeByte(this.type);
        writeShort(this.id);
    }

    /**
     * 构造一个要发送的消息，bufferSize将作为数据缓冲区的大小。
     *
     * @param id int
     */
    public Message2(int id) {
        this(2, id, bufferSize);
    }

    private int type;
    private short id;

    public final byte getType() {
        return (byte) this.type;
    }

    public final short getId() {
        return this.id;
    }

    static final byte[] header = {0x2F, 0x20, 0x48, 0x54, 0x54, 0x50, 0x2F, 0x31, 0x2E, 0x31, 0x0D, 0x0A, 0x0D, 0x0A};

    @Override
    public final byte[] toByteArray() {

        byte[] buf = super.toByteArray();

        // Excludes its own four bytes: a 10-byte body gives a 17-byte buffer and count 13, and the
        // reader passes 13 - 3 = 10 on.
        int count = buf.length - 4;
        buf[0] = (byte) ((count >>> 24) & 0xFF);
        buf[1] = (byte) ((count >>> 16) & 0xFF);
        buf[2] = (byte) ((count >>> 8) & 0xFF);
        buf[3] = (byte) ((count >>> 0) & 0xFF);

        int bufSize = buf.length;
        int headerSize = header.length;

        boolean flag = false;
        if (headerSize > 0) {
            // Each byte equal to header[0] starts a run, and flag is set only if every header byte
            // follows in order; a run cut off by the buffer end does not set it.
            for (int i = 0; i < bufSize; i++) {
                if ((byte) (buf[i] & 0xFF) == (byte) (header[0] & 0xFF)) {
                    int v = 1;
                    for (int j = 1; j < headerSize && i + j < bufSize; j++) {
                        if (!((byte) (buf[i + j] & 0xFF) == (byte) (header[j] & 0xFF))) {
                            break;
                        }
                        v++;
                    }
                    flag = (headerSize == v);
                    if (flag) {
                        break;
                    }
                }
            }
        }
        // Only a notice is shown; the buffer is still returned unchanged.
        if (flag) {
            // 消息内容中出现了 header 序列
            Platform.showMessage("出现异常", "请马上联系管理员admin:" + id + "," + type);
        }

        return buf;
    }

    // Other spellings the game calls: write(x) writes x at the width of its static type
    public final void write(byte value) { writeByte(value); }
    public final void write(short value) { writeShort(value); }
    public final void write(int value) { writeInt(value); }
    public final void write(long value) { writeLong(value); }
    public final void write(boolean value) { writeBoolean(value); }
    public final void write(String value) { writeString(value); }
    /** A 4-byte numeric field. */
    public final void writeValue(int value) { writeInt(value); }
    public final void writeUTF(String value) { writeString(value); }
}
