/*
 * Reads big-endian values from a byte array: the body of a network Packet, a cached resource
 * block, or a saved record. A null array reads as empty. Reading past the end throws
 * IndexOutOfBoundsException rather than inventing zeros, so a short packet or an old record fails
 * loudly where it is read (the packet task and RecordStore.load catch it).
 *
 * This file also owns the string format used on the wire and in records, for reading here and
 * for writing through ByteArrayOutputStream2.writeString: an int32 byte length, then that many
 * UTF-8 bytes. A length of 0 or less reads as "". Change it in encodeString and readString only.
 */
package com.cyvolia.io.stream;

import com.cyvolia.io.DataReader;

import java.nio.charset.Charset;

public class DataInputStream implements DataReader {
    private static final Charset STRING_CHARSET = Charset.forName("UTF-8");
    private static final byte[] EMPTY = new byte[0];

    private byte[] data;
    private int position;

    public DataInputStream(byte[] data) {
        this.data = data == null ? EMPTY : data;
        this.position = 0;
    }

    @Override
    public byte readByte() {
        require(1);
        return data[position++];
    }

    /** Fills the whole array from the next bytes. */
    @Override
    public void readBytes(byte[] buffer) {
        require(buffer.length);
        System.arraycopy(data, position, buffer, 0, buffer.length);
        position += buffer.length;
    }

    @Override
    public short readShort() {
        require(2);
        int value = ((data[position] & 0xFF) << 8) | (data[position + 1] & 0xFF);
        position += 2;
        return (short) value;
    }

    @Override
    public int readInt() {
        require(4);
        int value = ((data[position] & 0xFF) << 24) | ((data[position + 1] & 0xFF) << 16)
                | ((data[position + 2] & 0xFF) << 8) | (data[position + 3] & 0xFF);
        position += 4;
        return value;
    }

    @Override
    public long readLong() {
        long high = readInt() & 0xFFFFFFFFL;
        long low = readInt() & 0xFFFFFFFFL;
        return (high << 32) | low;
    }

    /** One byte; any value but 0 is true. */
    @Override
    public boolean readBoolean() {
        return readByte() != 0;
    }

    /** The string format described at the top of this file. */
    public String readString() {
        int length = readInt();
        if (length <= 0) {
            return "";
        }
        require(length);
        String value = new String(data, position, length, STRING_CHARSET);
        position += length;
        return value;
    }

    /** The DataReader name for readString. */
    @Override
    public String readUtf() {
        return readString();
    }

    /**
     * Reads a one-byte result flag, true meaning success; the failure branch of a reply then
     * carries a message string.
     */
    public boolean isSuccess() {
        return readBoolean();
    }

    /** True while unread bytes remain. */
    public boolean hasData() {
        return position < data.length;
    }

    /** Goes back to the first byte so the same data can be read again. */
    public void rewind() {
        position = 0;
    }

    /** Skips whatever is left unread. */
    @Override
    public void flush() {
        position = data.length;
    }

    /** Drops the data; later reads fail as at the end of the data. */
    @Override
    public void close() {
        data = EMPTY;
        position = 0;
    }

    /** Writes value in the string format described at the top of this file; null as "". */
    static void encodeString(ByteArrayOutputStream2 out, String value) {
        byte[] bytes = value == null ? EMPTY : value.getBytes(STRING_CHARSET);
        out.writeInt(bytes.length);
        out.append(bytes, 0, bytes.length);
    }

    private void require(int count) {
        if (count > data.length - position) {
            throw new IndexOutOfBoundsException("read of " + count + " bytes at " + position
                    + " passes the end of " + data.length + " bytes");
        }
    }
}
