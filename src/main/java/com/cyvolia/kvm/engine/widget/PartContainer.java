/*
 * Builds a form of widgets from a stream and holds them as children. readParts reads a count and,
 * unless compact, the size. For each part it reads a type and, unless compact, an id, then creates
 * the matching widget, lets it read its own state and adds it. The first text field gets focus,
 * and mode 2 sprite buttons are sorted into PartButtonGroups by their extra value. The child count
 * at the end marks where trimParts cuts back to.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.Renderer;

import java.util.ArrayList;

/**
 * 用于容纳各种 Part 的容器。
 */
public final class PartContainer extends Widget {
    public PartContainer() {
        super();
        this.panels = null;
        this.groups = null;
        this.compact = false;
        this.focus = null;
        this.offset = 0;
    }

    public int layer;

    /**
     * Text fields in read order.
     */
    ArrayList panels = null;
    ArrayList groups = null; // 按钮组

    /**
     * Compact data has no width, height or part ids.
     */
    public boolean compact = false;

    TextField focus = null;
    /**
     * Child count right after readParts.
     */
    private int minIndex;

    public int offset = 0;

    /**
     * Finds the group whose number equals i; returns null when none matches or no list has been
     * made.
     */
    private PartButtonGroup findGroup(int i) {
        if (groups != null) {
            for (int k = 0; k < groups.size(); k++) {
                PartButtonGroup g = (PartButtonGroup) groups.get(k);
                if (g.selectedIndex == i) {
                    return g;
                }
            }
            return null;
        }
        else {
            return null;
        }
    }

    public final void readParts(DataReader dis) {

        // Signed byte: a count byte of 0x80 reads as -128, and no parts are read.
        byte count = dis.readByte();
        if (!compact) {
            width = dis.readShort();
            height = dis.readShort();
        }
        int maxId = 0;
        for (int i = 0; i < count; i++) {
            byte type = dis.readByte();
            // In compact mode every part keeps id -1.
            short id = -1;
            if (!compact) {
                id = dis.readShort();
            }

            SimpleWidget part;

            if (type == 82) {
                // 跳过这个类型附带的数据
                dis.readShort();
                dis.readShort();
                dis.readShort();
                dis.readShort();
                dis.readByte();

                part = EngineDispatcher.getApp().createCharmatePart();
                if (part == null)
                    continue;
            }
            else {
                switch (type) {
                    case 0:
                        part = new ImageView();
                        break;
                    case 1:
                        part = new ImageView();
                        break;
                    case 5:
                        part = new ImageItem();
                        break;
                    case 20:
                        part = new RectView();
                        break;
                    case 23:
                        part = new ColorBox();
                        break;
                    case 24:
                        part = new TextLabel();
                        break;
                    case 50:
                        part = new ComponentWidget();
                        break;
                    case 51:
                        part = new AnimatedWidget();
                        break;
                    case 80:
                        part = new TextField();
                        break;
                    case 81:
                        part = new SpriteWidget();
                        break;
                    default:
                        part = null;
                        break;
                }

                // Types outside the switch are logged and skipped.
                if (part == null) {
                    KnightLog.log("创建Part失败：" + type);
                    continue;
                }
            }
            part.setId(id);

            // The part must read exactly its own bytes, since the next part's type follows
            // directly.
            part.readState(dis);

            // 添加失败时换一个 ID 重试，最多 100 次
            int k = 0;
            // Each failure raises the id by 100; after 101 failures the part is left out but still
            // goes through the steps below.
            while (true) {
                try {
                    super.addChild(part);
                    break;
                }
                catch (Exception ex) {
                    part.setId(part.getId() + 100);
                    k++;
                    if (k > 100)
                        break;
                }
            }

            if (part.getType() == 80) {
                // 收集 TextField
                if (panels == null) {
                    panels = new ArrayList(5);

                    // 默认设置第一个为焦点
                    setFocus((TextField) part);
                }
                panels.add((TextField) part);
            }
            else if (part.getType() == 81) {
                SpriteWidget sp = (SpriteWidget) part;
                // Only mode 2 sprites are grouped; SpriteWidget is a PartButton, since group.add
                // accepts it.
                if (sp.mode == 2) {
                    // 分组按钮
                    if (groups == null) {
                        groups = new ArrayList();
                    }

                    PartButtonGroup group = findGroup(sp.extraValue);
                    if (group == null) {
                        group = new PartButtonGroup();
                        groups.add(group);
                        group.selectedIndex = sp.extraValue;
                    }
                    group.add(sp);
                    // The first button of a group becomes selected unless the group already has a
                    // selected button.
                    if (group.selected == null) {
                        group.selectButton(sp, true);
                    }
                }
            }

            // In compact mode maxId stays 0, so nextId becomes 1.
            if (!compact) {
                maxId = Math.max(part.getId(), maxId);
            }
        }
        nextId = maxId + 1;
        minIndex = getChildCount();
    }

    /**
     * The old field loses its focused flag; null leaves no field focused.
     */
    public final void setFocus(TextField focus) {
        if (this.focus != null) {
            this.focus.focused = false;
            this.focus = null;
        }
        this.focus = focus;
        if (this.focus != null) {
            this.focus.focused = true;
        }
    }

    /**
     * Draws nothing itself; children are painted by paintChildren.
     */
    @Override
    protected final void paintSelf(Renderer g, int cx, int cy, int anchor) {
    }

    @Override
    protected final void onUpdate(int tick) {
    }

    @Override
    protected final void paintChildren(Renderer g, int cx, int cy, int anchor) {
        super.paintChildren(g, cx, cy, anchor);
    }

    public final void allocateId() {
        // Calls release on each child but keeps the children attached.
        for (int i = 0; i < getChildCount(); i++) {

            SimpleWidget part = (SimpleWidget) getChild(i);

            part.release();
        }
    }

    /**
     * Removes children from the end down to minIndex, then detaches this container: with 5 parts
     * read and 7 children, indices 6 and 5 go.
     */
    public final void trimParts() {
        int i = getChildCount();
        while (--i >= minIndex) {
            removeChildAt(i);
        }
        removeFromParent();
    }

    public final void resetAll() {
        // Calls load on each child in order.
        for (int i = 0; i < getChildCount(); i++) {
            SimpleWidget part = (SimpleWidget) getChild(i);
            part.load();
        }
    }

    // Other spellings the game calls
    public final void release() { allocateId(); }
    /**
     * close, clear, dispose and release all delegate to allocateId.
     */
    public final void close() { allocateId(); }
    public final void clear() { allocateId(); }
    @Override
    public final void dispose() { allocateId(); }
    public final void reset() { resetAll(); }
    /** Gives the focus to the form's first text field. */
    public final void requestFocus() { if (panels != null && panels.size() > 0) setFocus((TextField) panels.get(0)); }
}
