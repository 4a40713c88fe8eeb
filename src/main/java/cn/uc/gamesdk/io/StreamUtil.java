/*
 * Stream helpers: reading a whole byte or character stream into a String or byte array, buffered
 * copying between streams, closing while ignoring errors, and wrapping an OutputStream so its
 * writes run under a lock. The readToString and copy overloads funnel into their three-argument
 * forms, where -1 selects the default buffer size. None of the read or copy methods close the
 * streams passed in. toByteArray goes through copyCapped and copyCount, and SyncOutputStream
 * forwards every call to the wrapped stream inside a synchronized block.
 */
package cn.uc.gamesdk.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamUtil {

    /**
     * Default of 8192 bytes for byte copies; character copies default to half of this, 4096 chars.
     */
    private static final int BUFFER_SIZE = 1024 * 8;// 缓存

    /**
     * Adds synchronizing to an output stream to prevent simultaneous writes,keeping mindful of
     * possible performance issues.
     * 
     * @param stream the output stream to synchronize
     * @return an output stream with writes that are synchronized
     */
    public static OutputStream synchronizedStream(OutputStream stream) {
        // Uses the stream itself as the lock, so other code that synchronizes on the same stream
        // object is serialised with these writes.
        return new SyncOutputStream(stream);
    }

    /**
     * Adds synchronization of writes (using the specified lock) to an output stream
     * 
     * @param stream the output stream to synchronize
     * @param lock the object whose lock to use in synchronizing writes
     * @return an output stream with writes that are synchronized on the specified lock object
     */
    public static OutputStream synchronizedStream(OutputStream stream, Object lock) {
        // Sharing one lock object across several wrapped streams serialises writes to all of them.
        return new SyncOutputStream(stream, lock);
    }

    /**
     * 读取InputStream的全部内容为字符串，使用默认编码
     * 
     * @param in
     * @return
     * @throws IOException
     */
    public static String readToString(final InputStream in) throws IOException  {
        // A null encoding selects the platform default charset in the three-argument form.
        return readToString(in, (String)null, -1);
    }

    /**
     * 读取InputStream的全部内容为字符串
     * <p>
     * 该方法不负责关闭流
     * 
     * @param in
     * @param encoding
     * @return
     * @throws IOException
     */
    public static String readToString(final InputStream in, final String encoding)
            throws IOException {
        return readToString(in, encoding, -1);
    }

    /**
     * 读取InputStream的全部内容为字符串
     * <p>
     * 该方法不负责关闭流
     * 
     * @param in
     * @param encoding 编码，为null时使用默认编码
     * @param size 缓存大小，-1将取默认值
     * @return
     * @throws IOException
     */
    public static String readToString(final InputStream in, final String encoding, final int size)
            throws IOException  {
        // An unknown encoding name makes InputStreamReader throw UnsupportedEncodingException,
        // which is an IOException.
        return readToString(encoding == null ? new InputStreamReader(in) : new InputStreamReader(in,
            encoding), size);
    }

    /**
     * 读取Reader的全部内容为字符串
     * 
     * @param reader
     * @throws IOException
     * @return
     */
    public static String readToString(final Reader reader) throws IOException {
        return readToString(reader, -1);
    }

    /**
     * 读取Reader的全部内容为字符串
     * 
     * @param reader
     * @param size 缓存大小，-1将取默认值
     * @throws IOException
     * @return
     */
    public static String readToString(final Reader reader, final int size) throws IOException  {
        // StringWriter holds every character in memory, so the whole stream must fit in memory.
        final StringWriter sw = new StringWriter();
        copy(reader, sw, size);
        return sw.toString();
    }

    /**
     * 关闭流，并忽略异常
     * 
     * @param closeable
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Errors from close are only printed, never passed to the caller.
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制流, 请注意流关闭相关问题
     * 
     * @param in
     * @param out
     * @throws IOException
     */
    public static void copy(final InputStream in, final OutputStream out) throws IOException {
        copy(in, out, -1);
    }

    /**
     * 复制流, 请注意流关闭相关问题
     * 
     * @param in
     * @param out
     * @param bufferSize 缓存大小，-1将取默认值BUFFER_SIZE
     * @throws IOException
     */
    public static void copy(final InputStream in, final OutputStream out, final int bufferSize)
            throws IOException {
        int count = -1;
        // Any value other than -1 is used as the buffer length as given.
        final byte[] buffer = new byte[bufferSize == -1 ? BUFFER_SIZE : bufferSize];
        // Continues while read returns zero or more bytes and stops only at the -1 end of stream.
        while ((count = in.read(buffer)) >= 0) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * 复制流, 请注意流关闭相关问题
     * 
     * @param reader
     * @param writer
     * @throws IOException
     */
    public static void copy(final Reader reader, final Writer writer) throws IOException {
        copy(reader, writer, -1);
    }

    /**
     * 复制流, 请注意流关闭相关问题
     * 
     * @param reader
     * @param writer
     * @param bufferSize 缓存大小，-1将取默认值BUFFER_SIZE / 2
     * @throws IOException
     */
    public static void copy(final Reader reader, final Writer writer, final int bufferSize)
            throws IOException {
        int count = -1;
        // -1 gives 8192 / 2 = 4096 chars.
        final char[] buffer = new char[bufferSize == -1 ? BUFFER_SIZE / 2 : bufferSize];
        while ((count = reader.read(buffer)) >= 0) {
            writer.write(buffer, 0, count);
        }
    }

    /**
     * 复制流，复制字节数超过Integer.MAX_VALUE时返回-1
     * 
     * @param in
     * @param out
     * @throws IOException
     */
    public static int copyCapped(final InputStream in, final OutputStream out) throws IOException {
        final long size = copyCount(in, out);
        // Example: copying 3,000,000,000 bytes gives a long above Integer.MAX_VALUE
        // (2,147,483,647) and returns -1, although every byte has already been written.
        return size > Integer.MAX_VALUE ? -1 : (int)size;
    }

    /**
     * 读取InputStream内容返回byte数组
     * 
     * @param in
     * @return
     * @throws IOException
     */
    public static byte[] toByteArray(final InputStream in) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The capped count is discarded; only the bytes collected in bos are returned.
        copyCapped(in, bos);
        return bos.toByteArray();
    }

    /**
     * 复制流, 请注意流关闭相关问题
     * 
     * @param in
     * @param out
     * @return 实际复制字节
     * @throws IOException
     */
    public static long copyCount(final InputStream in, final OutputStream out) throws IOException {
        int count = -1;
        long size = 0;
        final byte[] buffer = new byte[BUFFER_SIZE];
        // Adds up the length of each chunk; reads of 8192 and 1808 bytes give 10000.
        while (-1 != (count = in.read(buffer))) {
            out.write(buffer, 0, count);
            size += count;
        }
        return size;
    }

    /*
     * Inner class to provide synchronous writing of data
     */
    static class SyncOutputStream extends OutputStream {

        /**
         * Receives every call after the lock has been taken.
         */
        private OutputStream delegate;
        /**
         * Monitor held for every write, flush and close; it is the wrapped stream unless another
         * lock is given.
         */
        private Object       lock;

        SyncOutputStream(OutputStream streamToWrap) {
            // The wrapped stream serves as its own lock object.
            this(streamToWrap, streamToWrap);
        }

        SyncOutputStream(OutputStream streamToWrap, Object lockToUse) {
            delegate = streamToWrap;
            lock = lockToUse;
        }

        @Override
        public void close() throws IOException {
            // close is locked as well, so it cannot interleave with a write that is still in
            // progress.
            synchronized (lock) {
                delegate.close();
            }
        }

        @Override
        public void flush() throws IOException {
            synchronized (lock) {
                delegate.flush();
            }
        }

        @Override
        public void write(byte[] toWrite) throws IOException {
            synchronized (lock) {
                delegate.write(toWrite);
            }
        }

        @Override
        public void write(byte[] toWrite, int offset, int length) throws IOException {
            synchronized (lock) {
                delegate.write(toWrite, offset, length);
            }
        }

        @Override
        public void write(int toWrite) throws IOException {
            synchronized (lock) {
                delegate.write(toWrite);
            }
        }
    }
}
