/*
 * Tab button for one quest category. It holds the category id, its position among the tabs and a
 * claimed flag, plus its own group and detail panels that QuestScreen fills and sends clicks to.
 */
package com.solnonia.quest.ui;

import com.solnonia.throttle.UpdateThrottle;
import com.solnonia.widget.TextButton;

public final class TaskEntry extends TextButton {
    final short taskId;
    final int index;
    boolean claimed;
    TaskListPanel taskPanel = new TaskListPanel();
    TaskDetailPanel detailPanel = new TaskDetailPanel();
    UpdateThrottle effect;

    TaskEntry(short taskId, String displayText, int index) {
        super(displayText);
        this.effect = new UpdateThrottle();
        this.taskId = taskId;
        this.index = index;
    }
}
