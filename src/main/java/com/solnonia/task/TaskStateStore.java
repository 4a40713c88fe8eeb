/*
 * Keeps the latest task-state record for each type code (1 to 5) in a map, filled from packets by
 * readEntries and read by typed getters that return -1 or null when a type is absent. matchesEntry
 * and isGuideTarget compare a stored number with a given id, setState marks an entry inactive, and
 * removeEntry and clearLoopIfEquals drop entries. The constructor registers the store with
 * GameSession, whose start and stop callbacks empty the map.
 */
package com.solnonia.task;

import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.solnonia.session.SessionListener;
import com.cyvolia.kvm.engine.net.Packet;

import java.util.HashMap;

/**
 * 任务状态管理器
 * 管理当前任务状态数据：任务步骤、循环进度、任务进度、额外奖励等
 * 实现 {@link SessionListener} 接口，两个会话回调中都清空状态
 */
public final class TaskStateStore implements SessionListener {

    /**
     * Maps a Byte type code to its StateEntry; a newer record of the same code replaces the stored
     * one, so there is at most one per code.
     */
    private HashMap entries = new HashMap();

    public TaskStateStore() {
        GameSession.addListener(this);
    }

    // ── 私有内部方法 ───────────────────────────────────────────────────────

    private void putEntry(byte code, StateEntry entry) {
        if (entries.containsKey(code)) {
            entries.remove(Byte.valueOf(code));
        }
        entries.put(Byte.valueOf(code), entry);
    }

    // ── 公开查询方法 ───────────────────────────────────────────────────────

    public final boolean isActive(byte code) {
        StateEntry entry = (StateEntry) entries.get(Byte.valueOf(code));
        // A missing entry counts as inactive.
        return entry != null ? entry.active : false;
    }

    public final int getLoopCount() {
        StateEntry entry = (StateEntry) entries.get(Byte.valueOf((byte) 2));
        // Each getter reads one field of one type: 2 gives count, 3 gives progress and
        // progressText, 4 gives bonus and bonusText. -1 and null mark a missing entry, so a stored
        // value of -1 cannot be told apart from absence.
        return entry != null ? entry.count : -1;
    }

    public final int getProgress() {
        StateEntry entry = (StateEntry) entries.get(Byte.valueOf((byte) 3));
        return entry != null ? entry.progress : -1;
    }

    public final int getBonusCount() {
        StateEntry entry = (StateEntry) entries.get(Byte.valueOf((byte) 4));
        return entry != null ? entry.bonus : -1;
    }

    public final String getProgressText() {
        StateEntry entry = (StateEntry) entries.get(Byte.valueOf((byte) 3));
        return entry != null ? entry.progressText : null;
    }

    public final String getBonusText() {
        StateEntry entry = (StateEntry) entries.get(Byte.valueOf((byte) 4));
        return entry != null ? entry.bonusText : null;
    }

    public final boolean matchesEntry(byte entryType, int value) {
        // Type 1 compares index and types 2 to 4 use the getters above; type 5 and any other type
        // give false. A missing entry yields -1, so matchesEntry(2, -1) is true when no loop entry
        // exists.
        switch (entryType) {
            case 1:
                StateEntry entry1 = (StateEntry) entries.get(Byte.valueOf((byte) 1));
                return (entry1 != null ? entry1.index : -1) == value;
            case 2:
                return getLoopCount() == value;
            case 3:
                return getProgress() == value;
            case 4:
                return getBonusCount() == value;
            default:
                return false;
        }
    }

    /** True while the guide entry of that kind is active and points at that function id. */
    public final boolean isGuideTarget(byte kind, short featureId) {
        // A kind with no stored entry fails isActive and so is never a target, even for id -1;
        // kind 5 never matches.
        return isActive(kind) && matchesEntry(kind, featureId);
    }

    /** Text of the type-4 guide entry, the one that points at HUD icons; null when absent. */
    public final String getGuideText() {
        return getBonusText();
    }

    /** Target id of the running task step (type 3 entry); -1 when there is none. */
    public final int getCurrentId() {
        return getProgress();
    }

    /** Target id of the guide entry that points at a HUD icon (type 4); -1 when there is none. */
    public final int getNextId() {
        return getBonusCount();
    }

    /** The guide entry of that type (3 to 5) has been carried out: it is no longer active. */
    public final void setState(byte type) {
        StateEntry entry = (StateEntry) entries.get(Byte.valueOf(type));
        // Absent types are ignored. The entry stays in the map and its numbers stay readable; only
        // isActive and isGuideTarget change.
        if (entry != null) {
            entry.active = false;
        }
    }

    // ── 状态解析 ───────────────────────────────────────────────────────────

    /** 从数据包中读取多条任务状态项 */
    public final void readEntries(Packet packetReader) {
        // Each record is a type byte followed by that type's fields. The count byte bounds the
        // loop, type -1 stops reading at once, and an unknown type reads no fields.
        byte count = packetReader.readByte();
        for (int i = 0; i < count; i++) {
            StateEntry entry = new StateEntry();
            byte type = packetReader.readByte();
            switch (type) {
                case 1: // 任务步骤: 读int/string/bool
                    entry.index = packetReader.readInt();
                    entry.text = packetReader.readString();
                    entry.active = packetReader.readBoolean();
                    // Each of types 1 to 4 pushes its active flag to the world's text panel, so
                    // the last such record in a packet decides the panel's active state.
                    GameScreen.world.textPanel.setActive(entry.active);
                    putEntry((byte) 1, entry);
                    break;
                case 2: // 循环次数: 读int/bool
                    entry.count = packetReader.readInt();
                    entry.active = packetReader.readBoolean();
                    GameScreen.world.textPanel.setActive(entry.active);
                    putEntry((byte) 2, entry);
                    break;
                case 3: // 任务进度: 读int/string/bool
                    entry.progress = packetReader.readInt();
                    entry.progressText = packetReader.readString();
                    entry.active = packetReader.readBoolean();
                    GameScreen.world.textPanel.setActive(entry.active);
                    putEntry((byte) 3, entry);
                    break;
                case 4: // 额外奖励: 读int/string/bool
                    entry.bonus = packetReader.readInt();
                    entry.bonusText = packetReader.readString();
                    entry.active = packetReader.readBoolean();
                    GameScreen.world.textPanel.setActive(entry.active);
                    putEntry((byte) 4, entry);
                    break;
                case 5: // 世界事件: 读int/byte/byte/string
                    entry.threshold = packetReader.readInt();
                    entry.kindA = packetReader.readByte();
                    entry.kindB = packetReader.readByte();
                    entry.label = packetReader.readString();
                    putEntry((byte) 5, entry);
                    // The event is forwarded from the entry just stored, so the text panel gets
                    // the values read above.
                    StateEntry entry5 = (StateEntry) entries.get(Byte.valueOf((byte) 5));
                    if (entry5 != null) {
                        GameScreen.world.textPanel.setEvent(entry5.threshold, entry5.kindA, entry5.kindB, entry5.label);
                    }
                    break;
                case -1:
                    return;
                default:
                    break;
            }
        }
    }

    // ── 公开操作方法 ───────────────────────────────────────────────────────

    public final void removeEntry(byte key) {
        entries.remove(Byte.valueOf(key));
    }

    /**
     * Drops the loop entry only when its count equals value; with no entry getLoopCount is -1, so
     * a value of -1 removes nothing.
     */
    public final void clearLoopIfEquals(int value) {
        if (getLoopCount() == value) {
            removeEntry((byte) 2);
        }
    }

    // ── SessionListener 实现 ──────────────────────────────────────────────

    @Override
    public final void onSessionStart() {
        // Both session callbacks empty the map, so no state carries over between sessions.
        entries.clear();
    }

    @Override
    public final void onSessionStop() {
        entries.clear();
    }
}
