/*
 * Keeps an ordered list of PartButtons and remembers which one is selected. Buttons join through
 * add, which rejects a button that already has a group. Selection goes through the buttons'
 * setSelected, which in mode 2 calls back into selectButton, and that callback clears the previous
 * button's flag.
 */
package com.cyvolia.kvm.engine.widget;

import java.util.ArrayList;

public final class PartButtonGroup {
    ArrayList buttons = null;
    PartButton selected = null;

    /**
     * A group number, matched by PartContainer.findGroup, not a position in the list.
     */
    int selectedIndex = 0; // 按钮组的编号

    public PartButtonGroup() {
        this.buttons = new ArrayList();
    }

    public final int getCount() {
        return buttons.size();
    }

    public final PartButton getButton(int i) {
        return (PartButton) buttons.get(i);
    }

    public final void add(PartButton button) {
        if (button.group != null)
            throw new IllegalArgumentException("重复添加，一个 PartButton 只能被添加进一个 PartButtonGroup");
        // A button that arrives selected takes over and the previous one is deselected, so at most
        // one stays marked.
        if (button.isSelected()) {
            if (this.selected == null)
                this.selected = button;
            else {
                this.selected.setSelected(false);
                this.selected = button;
            }
        }
        button.group = this;
        buttons.add(button);
    }

    /**
     * With b false, pb is still stored as selected while its flag is cleared; clearSelection nulls
     * the field afterwards.
     */
    protected final void selectButton(PartButton pb, boolean b) {
        if (this.selected != null)
            if (b)
                this.selected.selected = false;
        this.selected = pb;
        this.selected.selected = b;
    }

    public final void clear() {
        this.selected = null;
        // The buttons' selected flags are left as they are.
        for (int i = 0; i < this.buttons.size(); i++) {
            PartButton b = (PartButton) buttons.get(i);
            b.group = null;
        }
        this.buttons.clear();
    }

    public final void removeAt(int index) {
        // An index out of range throws from ArrayList.remove.
        PartButton b = (PartButton) buttons.remove(index);
        if (b != null) {
            b.group = null;
            if (b.isSelected() && b == selected) {
                selected = null;
            }
        }
    }

    public final void remove(PartButton button) {
        // The group link is cleared even when the button was not in this list.
        button.group = null;
        if (buttons.remove(button)) {
            if (button.isSelected() && button == selected) {
                selected = null;
            }
        }
    }

    public final PartButton getSelected() {
        return selected;
    }

    public final void select(int index) {
        if (selected != null) {
            selected.setSelected(false);
        }
        // A bad index is ignored, but only after the previous selection was cleared. A button not
        // in mode 2 gets its flag set without this group recording it.
        try {
            PartButton b = (PartButton) buttons.get(index);
            b.setSelected(true);
        }
        catch (Exception ex2) {
        }
    }

    public final void clearSelection() {
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = null;
    }

    // Other spellings the game calls
    public final PartButton get(int i) { return getButton(i); }
    public final PartButton getItem(int i) { return getButton(i); }
    public final int size() { return getCount(); }
    public final void reset() { clearSelection(); }
    public final void stop() { clearSelection(); }
    public final void setSelectedIndex(int index) { select(index); }
}
