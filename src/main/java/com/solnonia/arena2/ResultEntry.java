/*
 * One header entry built by loadData, with a sprite id, a text label, a width of 98 px plus the
 * label width, and an index read from the stream.
 */
package com.solnonia.arena2;

import com.cyvolia.kvm.engine.widget.RichTextView;

final class ResultEntry {
    final ResultScreen owner;
    RichTextView label;
    int iconId;
    int width;
    int index;
    int spacing;
    boolean selected;

    ResultEntry(ResultScreen var1) {
        this.owner = var1;
        this.label = null;
        this.iconId = -1;
        this.width = 0;
        this.index = 0;
        this.spacing = 10;
        this.selected = false;
    }
}
