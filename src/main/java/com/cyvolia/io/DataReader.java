package com.cyvolia.io;

/**
 * 数据读取接口定义
 * 
 * <p>
 * 实现类务必清楚数据读取机制的弊端,以便加以规避
 * </p>
 * 
 * <ul>
 * 注意事项:
 * <li>调用read*后不要再操作其输入流读取数据，数据读取机制基于数据长度读取，会产生数据混乱</li>
 * <li>如果需要处理在read*读取数据前或后的一些数据内容，请添加自定义长度控制机制</li>
 * </ul>
 */
public interface DataReader {

	/**
	 * 读取1个字节
	 */
	public byte readByte();

	/**
	 * 读取多个字节(数据读取)
	 */
	public void readBytes(byte[] buffer);

	/**
	 * 读取2个字节
	 */
	public short readShort();

	/**
	 * 读取4个字节
	 */
	public int readInt();

	/**
	 * 读取8字节
	 */
	public long readLong();

	/**
	 * 读取1字节
	 */
	public boolean readBoolean();

	/**
	 * 读取字符串
	 * 
	 * <ul>
	 * 注意:
	 * <li>utf字符串长度使用int记录</li>
	 * </ul>
	 */
	public String readUtf();

	/**
	 * 关闭输入流
	 */
	public void close();

	/**
	 * 强制清空数据流
	 * 
	 * <ul>
	 * 注意:
	 * <li>清除数据内容基于数据读取机制，操作时请了解大概数据流程</li>
	 * </ul>
	 */
	public void flush();


	// Other spellings the game calls
	public default String readString() { return readUtf(); }
	public default String readUTF() { return readUtf(); }
	public default void release() { close(); }
	/** A time or duration in milliseconds, sent as 8 bytes. */
	public default long readTime() { return readLong(); }
	/** An entity id (the id half of a type/id key), sent as 8 bytes. */
	public default long readVariant() { return readLong(); }
	/** Goes back to the first byte; readers over a one-way stream cannot. */
	public default void rewind() { throw new UnsupportedOperationException("this reader cannot rewind"); }
}
