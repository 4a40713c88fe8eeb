package com.solnonia.activity;

import com.solnonia.KnightGameLogic;
import com.solnonia.config.CountdownTimer;
import com.solnonia.network.GameScreen;
import com.solnonia.guide.TaskManager;
import com.solnonia.widget.TextUtil;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.Renderer;

import java.util.ArrayList;

public final class StatusOverlay extends FeatureButton {

    private IntMap entryMap = new IntMap(5);

    private ArrayList entries;

    // Reads entry updates until an id of -1 is met.
    public static void applyUpdates(DataReader gs) {
        // When the world, its tipPanel or that panel's map is missing, nothing is read.
        if (!(GameScreen.world == null || GameScreen.world.tipPanel == null || GameScreen.world.tipPanel.entryMap == null)) {
            while (true) {
                // Per entry the stream holds an id byte and a show flag, then for shown entries a
                // string, a byte and, when that byte is 1, a seconds count.
                byte id = gs.readByte();
                if (id == -1) {
                    break;
                }
                StatusEntry statusEntry;
                if (gs.readBoolean()) {
                    statusEntry = (StatusEntry) GameScreen.world.tipPanel.entryMap.get(id);
                    if (statusEntry == null) {
                        // An unseen id gets a new entry, appended so it draws after the existing
                        // ones.
                        statusEntry = new StatusEntry();
                        GameScreen.world.tipPanel.entryMap.put(id, statusEntry);
                        GameScreen.world.tipPanel.entries.add(statusEntry);
                    }
                    String text = gs.readString();
                    if (gs.readByte() == 1) {
                        int duration = gs.readInt();
                        // The timer is created once per entry and restarted by later updates.
                        if (statusEntry.timer == null) {
                            statusEntry.timer = new CountdownTimer(false, true);
                        }
                        statusEntry.timer.startSeconds(duration);
                    }
                    // Shown entries from the stream use color 16777215 (0xFFFFFF).
                    statusEntry.setState(id, true, text, 16777215);
                } else {
                    statusEntry = (StatusEntry) GameScreen.world.tipPanel.entryMap.get(id);
                    if (statusEntry == null) {
                        KnightLog.log("MapLeftInfo ..... 错误的ID：");
                    } else {
                        statusEntry.visible = false;
                    }
                }
            }
        }
    }

    public StatusOverlay() {
        this.entries = new ArrayList(4);
        // Types 0 to 7 exist from the start, so setEntry works for them before any update.
        for (int i = 0; i < 8; i++) {
            StatusEntry statusEntry = new StatusEntry();
            this.entryMap.put(i, statusEntry);
            this.entries.add(statusEntry);
        }
    }

    public final void setEntry(int type, boolean visible, String text, int color) {
        StatusEntry statusEntry = (StatusEntry) this.entryMap.get(type);
        if (statusEntry != null) {
            statusEntry.setState(type, visible, text, color);
        }
    }

    /**
     * Only entries of type 4 and 6 are touched. This reads GameScreen.world.tipPanel without
     * a null check.
     */
    public static void setTypeVisible(boolean v) {
        for (StatusEntry entry : (ArrayList<StatusEntry>) GameScreen.world.tipPanel.entries) {
            if (entry.type == 4 || entry.type == 6) {
                entry.visible = v;
            }
        }
    }

    @Override
    public final void paint(Renderer gc, int i) {
        if (TaskManager.tasks.isEnabled((short) 146)) {
            CountdownTimer c = GameScreen.enhancePanel.cooldown;
            boolean isReady = GameScreen.enhancePanel.isReady();
            String sb;
            int i3;
            // Entry 0 shows a ready label in 65280 once the cooldown finishes, otherwise the
            // cooldown text in -1 when isReady holds and -65536 when not.
            if (c.isFinished()) {
                sb = "可强化";
                i3 = 65280;
            } else {
                sb = "强化冷却：" + c.toString();
                i3 = isReady ? -1 : -65536;
            }

            setEntry(0, true, sb, i3);
        } else {
            setEntry(0, false, (String) null, 0);
        }
        if (TaskManager.tasks.isEnabled((short) 143)) {
            // Entry 2 is shown only while difficulty is positive; its text carries the count
            // either way.
            if (GameScreen.difficulty > 0) {
                setEntry(2, true, "免费培养:" + (int) GameScreen.difficulty + "次", 65280);
            } else {
                setEntry(2, false, "免费培养:" + (int) GameScreen.difficulty + "次", 65280);
            }
        } else {
            setEntry(2, false, null, 0xff0000);
        }
        GameScreen.bonusPanel.refresh();
        int y = GameScreen.world.mapPanel.getY() + 50;
        for (StatusEntry e : (ArrayList<StatusEntry>) this.entries) {
            boolean flag = false;
            // Hidden, null and empty-text entries take no row; each drawn line moves the next down
            // 30 px, so three lines sit at y, y+30 and y+60.
            if (e == null || !e.visible) {
                flag = true;
            } else if (e.timer != null) {
                // A timed line shows its text followed by the timer's string even when the text is
                // empty, and is still drawn on the frame its timer finishes before being hidden.
                KnightGameLogic.drawTextOutline(gc, e.text + e.timer, 10, y, 0, 0, 0xffffff);
                if (e.timer.isFinished()) {
                    e.visible = false;
                }
            } else if (TextUtil.isEmpty(e.text)) {
                flag = true;
            } else {
                KnightGameLogic.drawTextOutline(gc, e.text, 10, y, 0, 0, e.color);
            }

            if (!flag) {
                y = y + 30;
            }
        }
    }

    @Override
    public final void reset() {
        for (int i = 0; i < this.entries.size(); i++) {
            StatusEntry statusEntry = (StatusEntry) entries.get(i);
            // Type is reset to the list position, which equals the map key for the eight initial
            // entries.
            statusEntry.setState(i, false, "", 65280);
        }
    }

    /**
     * Reads the status-line block that follows a task tip (7816).
     */
    public final void load(DataReader gs) {
        applyUpdates(gs);
    }

    public final void setTipEnabled(boolean enabled) {
        // Acts on GameScreen.world.tipPanel, not necessarily on this instance.
        setTypeVisible(enabled);
    }
}
