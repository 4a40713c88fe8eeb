/*
 * Persistent login record on the engine's RecordStore. It holds account, password, chosen server,
 * a timestamp, integer counters keyed by id, and four settings from SettingsScreen. readRecord and
 * writeRecord must keep the same field order. The accountValid and serverValid flags are derived
 * when reading and set by writeRecord and selectServer; isComplete needs both.
 */
package com.solnonia.session;

import com.solnonia.loading.ServerEntry;
import com.solnonia.options.SettingsScreen;
import com.cyvolia.io.DataReader;
import com.cyvolia.io.DataBuffer;
import com.cyvolia.kvm.engine.data.RecordStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SaveData extends RecordStore {
    public String account;
    public String password;
    public int serverId;
    public String serverName;
    public String serverIp;
    public int serverPortNum;
    public long timestamp;
    /**
     * Maps an Integer key to a Counter. Entries are created by increment or setCounter and are
     * never removed here.
     */
    private Map counters;
    private boolean accountValid;
    private boolean serverValid;

    public SaveData(final String s) {
        super(s);
        this.account = "";
        this.password = "";
        this.serverId = 0;
        this.serverName = "";
        this.serverIp = "";
        this.serverPortNum = 0;
        this.timestamp = 0L;
        this.counters = new HashMap();
        this.accountValid = false;
        this.serverValid = false;
        // Version 3 makes readRecord read the trailing settings values.
        this.version = 3;
        this.mode = 2;
    }

    /**
     * A missing key starts at 1, so three calls on a new id give 3.
     */
    public final void increment(final int n) {
        final Integer value = n;
        final Counter counter = (Counter)this.counters.get(value);
        if (counter == null) {
            final Counter counter2 = new Counter(this);
            counter2.count = 1;
            this.counters.put(value, counter2);
        }
        else {
            ++counter.count;
        }
    }

    /**
     * Creates the entry if needed, then overwrites its count.
     */
    public final void setCounter(final int n, final int count) {
        final Integer value = n;
        Counter counter = (Counter)this.counters.get(value);
        if (counter == null) {
            counter = new Counter(this);
            this.counters.put(value, counter);
        }
        counter.count = count;
    }

    /**
     * Server fields and the timestamp are cleared when no valid server is saved or the id differs;
     * saved 3 and new 7 resets the timestamp to 0. The entry is then copied in and the record
     * saved.
     */
    public final void selectServer(final ServerEntry serverEntry) {
        if (!this.serverValid || serverEntry.serverId != this.serverId) {
            this.clearServer();
        }
        this.serverIp = serverEntry.host;
        this.serverPortNum = serverEntry.port;
        this.serverName = serverEntry.serverName;
        this.serverId = serverEntry.serverId;
        this.serverValid = true;
        this.save();
    }

    @Override
    protected final void readRecord(final DataReader reader) {
        this.account = reader.readString();
        this.password = reader.readString();
        // An account counts only when both strings are non-empty; otherwise both are blanked.
        if (this.account.length() > 0 && this.password.length() > 0) {
            this.accountValid = true;
        }
        else {
            this.accountValid = false;
            this.account = "";
            this.password = "";
        }
        this.serverName = reader.readString();
        this.serverIp = reader.readString();
        this.serverPortNum = reader.readInt();
        this.serverId = reader.readInt();
        // A server counts only with a non-zero id and a non-empty ip. Otherwise name, ip and port
        // are blanked, but serverId keeps the value read.
        if (this.serverId != 0 && this.serverIp.length() > 0) {
            this.serverValid = true;
        }
        else {
            this.serverName = "";
            this.serverIp = "";
            this.serverPortNum = 0;
            this.serverValid = false;
        }
        this.timestamp = reader.readLong();
        // A count byte is followed by that many pairs of key and count ints.
        for (byte value = reader.readByte(), b = 0; b < value; ++b) {
            this.setCounter(reader.readInt(), reader.readInt());
        }
        // The settings values are read only for record version 3 or later.
        if (this.version >= 3) {
            try {
                SettingsScreen.blockPlayersIndex = reader.readByte();
            }
            catch (Exception ex) {}
            SettingsScreen.refusePrivateChatIndex = reader.readByte();
            SettingsScreen.refuseMailIndex = reader.readByte();
            SettingsScreen.musicOn = reader.readBoolean();
        }
    }

    @Override
    protected final void writeRecord(final DataBuffer writer) {
        writer.writeString(this.account);
        writer.writeString(this.password);
        writer.writeString(this.serverName);
        writer.writeString(this.serverIp);
        writer.writeInt(this.serverPortNum);
        writer.writeInt(this.serverId);
        writer.writeLong(this.timestamp);
        // The number of counters is written as a single byte, matching the byte readRecord reads.
        writer.writeByte(this.counters.size());
        for (final Map.Entry entry : (Set<Map.Entry>) this.counters.entrySet()) {
            final int intValue = (Integer) entry.getKey();
            final Counter counter = (Counter) entry.getValue();
            writer.writeInt(intValue);
            writer.writeInt(counter.count);
        }
        this.accountValid = true;
        // The settings are written every time, in the order readRecord reads them for version 3.
        writer.writeByte(SettingsScreen.blockPlayersIndex);
        writer.writeByte(SettingsScreen.refusePrivateChatIndex);
        writer.writeByte(SettingsScreen.refuseMailIndex);
        writer.writeBoolean(SettingsScreen.musicOn);
    }

    public final boolean isAccountValid() {
        return this.accountValid;
    }

    /**
     * Missing keys are ignored and counts stop at 0, so decrementing 0 leaves 0.
     */
    public final void decrement(final int n) {
        final Integer value = n;
        final Counter counter = (Counter)this.counters.get(value);
        if (counter != null) {
            --counter.count;
            if (counter.count < 0) {
                counter.count = 0;
            }
        }
    }

    public final boolean isComplete() {
        return this.serverValid && this.accountValid;
    }

    /**
     * Returns 0 for keys never set.
     */
    public final int getCounter(final int n) {
        final Counter counter = (Counter)this.counters.get(n);
        return (counter == null) ? 0 : counter.count;
    }

    /**
     * Clears the server fields and the timestamp, leaving serverValid and the account unchanged.
     */
    public final void clearServer() {
        this.serverIp = "";
        this.serverName = "";
        this.serverPortNum = 0;
        this.timestamp = 0L;
        this.serverId = 0;
    }

    // ===== Other spellings callers use =====

    public final void clear() {
        this.clearServer();
    }

    public final boolean hasSavedLogin() {
        return this.isAccountValid();
    }

    public final boolean hasValidServer() {
        return this.serverValid;
    }

    /**
     * The role count stored for that server (see setCounter).
     */
    public final int getServerStatus(final int serverId) {
        return this.getCounter(serverId);
    }
}
