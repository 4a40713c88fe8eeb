/*
 * Groups the widgets of a reminder popup: two rich text panels, three buttons sharing frame ids
 * 2593 and 3268, and a menu item label laid out in mode 1.
 */
package com.solnonia.widget;

import com.cyvolia.kvm.engine.widget.RichTextView;

final class ReminderPanels {

    final RichTextView firstPanel = new EntryListBase();
    final RichTextView secondPanel = new EntryListBase();
    final TextLabel2 pressBox = new TextLabel2();
    final TextLabel2 hoverBox = new TextLabel2();
    final TextLabel2 focusBox = new TextLabel2();
    final MenuItem noRemindLabel;

    private ReminderPanels() {
        this.pressBox.setFrameIds(2593, 3268);
        this.hoverBox.setFrameIds(2593, 3268);
        this.focusBox.setFrameIds(2593, 3268);
        this.noRemindLabel = new MenuItem("\u4e0d\u518d\u63d0\u9192");
        this.noRemindLabel.setLayoutMode((byte) 1);
    }

    /**
     * The marker byte is ignored. This is the only constructor that code outside the class can
     * call.
     */
    ReminderPanels(byte marker) {
        this();
    }
}
