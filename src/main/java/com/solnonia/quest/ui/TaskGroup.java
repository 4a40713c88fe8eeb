/*
 * Group tab in TaskListPanel's left column, 165 wide. It holds the TaskEntryItem objects that
 * showGroup casts back out of its untyped list.
 */
package com.solnonia.quest.ui;

import com.solnonia.widget.TextLabel2;

import java.util.ArrayList;

final class TaskGroup extends TextLabel2 {
    ArrayList entries;
    
    {
        this.entries = new ArrayList<>();
    }
    
    TaskGroup(final String label) {
        super(label);
        this.setImages(2593, 3268);
        this.setSize(165, this.height);
    }
}
