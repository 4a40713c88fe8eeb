/*
 * Implements DataReader over a DataInputStream, with each read method calling the matching stream
 * method. Every failure is printed and swallowed, so the caller gets 0, false or an empty string
 * and can't tell a failed read from a real zero. A string is read as an int byte length followed
 * by that many UTF-8 bytes.
 */
package com.cyvolia.io.stream;

import com.cyvolia.io.DataReader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class DataStreamReader implements DataReader {

	private DataInputStream stream = null;

	public DataStreamReader(DataInputStream stream) {
		this.stream = stream;
	}

	/**
	 * When set to true, each primitive value read is printed to standard error; it starts as false
	 * and is package-visible.
	 */
	boolean debug = false;

	@Override
	public final byte readByte() {
		byte value = 0;
		try {
			value = stream.readByte();
			if (debug)
				System.err.println("readByte=" + value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public final void readBytes(final byte[] data) {
		try {
			stream.readFully(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final short readShort() {
		short value = 0;
		try {
			value = stream.readShort();
			if (debug)
				System.err.println("readShort=" + value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public final int readInt() {
		int value = 0;
		try {
			value = stream.readInt();
			if (debug)
				System.err.println("readInt=" + value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public final long readLong() {
		long value = 0;
		try {
			value = stream.readLong();
			if (debug)
				System.err.println("readLong=" + value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public final boolean readBoolean() {
		boolean value = false;
		try {
			value = stream.readBoolean();
			if (debug)
				System.err.println("readBoolean=" + value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public final String readUtf() {
		int length = 0;
		try {
			length = stream.readInt();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		String value = "";
		// A negative length is logged and gives an empty string; a zero length gives an empty byte
		// array and so also an empty string.
		if (length < 0) {
			System.err.println(this.getClass().getName()
					+ " read utf error ... data size" + length);
			return value;
		}
		try {
			byte[] data = readExactly(length);
			value = new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(this.getClass().getName()
					+ " read utf error ... data size" + length);
		}

		return value;
	}

	/**
	 * Loops until exactly length bytes are read, because a single read may return fewer. The
	 * 8192-byte cap keeps a large length from allocating its whole buffer up front; for example,
	 * 20000 is read as 8192, 8192 and 3616. Reaching end of stream early throws EOFException,
	 * which readUtf catches.
	 */
	private byte[] readExactly(final int length) throws IOException {
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = stream.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@Override
	public final void close() {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing the field makes later reads fail with an exception that is caught, so they
		// return defaults.
		stream = null;
	}

	@Override
	public final void flush() {
		//not supported.
	}

	/**
	 * Bytes that can still be read without blocking.
	 */
	public final int available() throws IOException {
		return stream.available();
	}

	/**
	 * Fills data completely or throws EOFException.
	 */
	public final void readFully(final byte[] data) throws IOException {
		stream.readFully(data);
	}

}
