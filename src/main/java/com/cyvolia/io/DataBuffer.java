/*
 * Interface for building a byte payload from ints, longs, shorts, booleans and strings. toBytes
 * takes out the collected bytes and clear resets the buffer.
 */
package com.cyvolia.io;

public interface DataBuffer {

	
	/**
	 * 向数据流写入Int值
	 * 
	 * <p>
	 * 写入32位int值
	 * </p>
	 * 
	 * @param value
	 */
	void writeInt(int value);

	/**
	 * 向数据流写入long值
	 * 
	 * @param value
	 */
	void writeLong(long value);

	/**
	 * 向数据流写入字符串信息
	 * 
	 * @param value
	 */
	void writeUtf(String value);

	/**
	 * 写入布尔值
	 * 
	 * @param value
	 */
	void writeBoolean(boolean value);

	/**
	 * 获取全部的byte数据
	 */
	public byte[] toBytes();


	/**
	 * 清空其包含的数据
	 */
	void clear();

	/**
	 * 向数据流写入short值
	 * 
	 * @param dwData
	 */
	void writeShort(int dwData);


	// Other spellings the game calls
	/** Writes the low 8 bits of value. */
	void writeByte(int value);

	default void writeString(String value) { writeUtf(value); }
}
