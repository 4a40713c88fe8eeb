/*
 * A named record saved as one file through FileStorage. A subclass writes its fields in
 * writeRecord and reads them back in the same order in readRecord. The file holds the record
 * version as an int, then the subclass's fields in the DataInputStream / ByteArrayOutputStream2
 * format (big-endian, strings as int length plus UTF-8).
 *
 * version is the layout the subclass writes now. While readRecord runs it holds the version found
 * in the file, so a subclass can skip fields an older file lacks; afterwards it is set back, so
 * the next save writes the current layout. mode picks the storage, numbered as in
 * FileStorage.openResourceStream: 1 the SD resource folder, 2 the app's private storage (the
 * default), 0 the packed assets, which can be read but not saved.
 */
package com.cyvolia.kvm.engine.data;

import com.cyvolia.io.DataBuffer;
import com.cyvolia.io.DataReader;
import com.cyvolia.io.stream.ByteArrayOutputStream2;
import com.cyvolia.io.stream.DataInputStream;
import com.cyvolia.kvm.platform.FileStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class RecordStore {
    private static final int MODE_ASSETS = 0;
    private static final int MODE_SD = 1;
    private static final int MODE_INTERNAL = 2;

    private final String name;
    protected int version;
    protected int mode;

    protected RecordStore(String name) {
        this.name = name;
        this.version = 0;
        this.mode = MODE_INTERNAL;
    }

    /** Reads the fields written by writeRecord, in the same order. */
    protected abstract void readRecord(DataReader reader);

    /** Writes every field that readRecord reads. */
    protected abstract void writeRecord(DataBuffer writer);

    /**
     * Reads the saved record into the fields. Returns false, leaving the fields as the constructor
     * set them, when nothing has been saved yet; also false when the file is cut short or
     * unreadable, in which case the fields read before the fault keep their new values.
     */
    public boolean load() {
        byte[] bytes = readFile();
        if (bytes == null) {
            return false;
        }
        int currentVersion = version;
        DataInputStream reader = new DataInputStream(bytes);
        try {
            version = reader.readInt();
            readRecord(reader);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            version = currentVersion;
            reader.close();
        }
    }

    /** Writes the record, replacing any earlier one; false when it could not be written. */
    public boolean save() {
        ByteArrayOutputStream2 out = new ByteArrayOutputStream2(256);
        out.writeInt(version);
        writeRecord(out);
        switch (mode) {
            case MODE_SD: {
                String folder = FileStorage.getSdPath();
                return folder != null && FileStorage.saveToFile(out, folder + File.separator + name);
            }
            case MODE_ASSETS:
                return false;
            default:
                return FileStorage.saveToInternal(out, name);
        }
    }

    /** The whole saved file, or null when there is none. */
    private byte[] readFile() {
        InputStream in;
        switch (mode) {
            case MODE_SD:
                in = FileStorage.openDataStream(name);
                break;
            case MODE_ASSETS:
                in = FileStorage.openResourceStream(name, 0);
                break;
            default:
                in = FileStorage.openInternalStream(name);
                break;
        }
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) != -1) {
                bytes.write(chunk, 0, n);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
