/*
 * Collects big-endian values into a growing byte array: the body of an outgoing network message
 * (net.Message2 extends it) or a record being saved. Strings use the format owned by
 * DataInputStream (int32 byte length, then UTF-8), so what one writes the other reads.
 *
 * It deliberately does not extend java.io.ByteArrayOutputStream: that class's write(int) writes a
 * single byte, and a message call such as write(count) meant as an int would then compile and
 * silently send one byte.
 */
package com.cyvolia.io.stream;

import com.cyvolia.io.DataBuffer;

public class ByteArrayOutputStream2 implements DataBuffer {
    private byte[] buffer;
    private int count;

    /** Starts with room for size bytes (at least 1) and grows as needed. */
    public ByteArrayOutputStream2(int size) {
        buffer = new byte[Math.max(1, size)];
        count = 0;
    }

    /** Writes the low 8 bits of value. */
    public void writeByte(int value) {
        ensure(1);
        buffer[count++] = (byte) value;
    }

    /** Writes the low 16 bits of value. */
    @Override
    public void writeShort(int value) {
        ensure(2);
        buffer[count++] = (byte) (value >>> 8);
        buffer[count++] = (byte) value;
    }

    @Override
    public void writeInt(int value) {
        ensure(4);
        buffer[count++] = (byte) (value >>> 24);
        buffer[count++] = (byte) (value >>> 16);
        buffer[count++] = (byte) (value >>> 8);
        buffer[count++] = (byte) value;
    }

    @Override
    public void writeLong(long value) {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    /** One byte, 1 for true and 0 for false. */
    @Override
    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    /** Writes value in the string format of DataInputStream.readString; null is written as "". */
    public void writeString(String value) {
        DataInputStream.encodeString(this, value);
    }

    /** The DataBuffer name for writeString. */
    @Override
    public void writeUtf(String value) {
        writeString(value);
    }

    /** Number of bytes written so far. */
    public int size() {
        return count;
    }

    /** A copy of the bytes written so far. Subclasses may finish the copy, as Message2 does. */
    public byte[] toByteArray() {
        byte[] copy = new byte[count];
        System.arraycopy(buffer, 0, copy, 0, count);
        return copy;
    }

    /** The DataBuffer name for toByteArray; it returns whatever toByteArray returns. */
    @Override
    public byte[] toBytes() {
        return toByteArray();
    }

    /** Forgets everything written, keeping the allocated room. */
    @Override
    public void clear() {
        count = 0;
    }

    /** Raw bytes, for DataInputStream.encodeString. */
    void append(byte[] bytes, int offset, int length) {
        ensure(length);
        System.arraycopy(bytes, offset, buffer, count, length);
        count += length;
    }

    private void ensure(int extra) {
        int needed = count + extra;
        if (needed > buffer.length) {
            int size = buffer.length;
            while (size < needed) {
                size = size > (Integer.MAX_VALUE >> 1) ? Integer.MAX_VALUE : size << 1;
            }
            byte[] grown = new byte[size];
            System.arraycopy(buffer, 0, grown, 0, count);
            buffer = grown;
        }
    }
}
