package com.solnonia.activity;

import com.solnonia.guide.TaskHint;
import com.solnonia.guide.TaskManager;

import java.util.ArrayList;

/**
 * The task hints of the HUD (TaskManager.hints): a hint marked done leaves the list on refresh.
 */
public final class HintBar {

    public final void refresh() {
        ArrayList<TaskHint> hints = TaskManager.instance.hints;
        for (int i = hints.size() - 1; i >= 0; i--) {
            if (hints.get(i).isDone()) {
                hints.remove(i);
            }
        }
    }

    /** Adds the hint that points at feature id, unless it is already listed. */
    public final void show(int id) {
        ArrayList<TaskHint> hints = TaskManager.instance.hints;
        for (int i = 0; i < hints.size(); i++) {
            if (hints.get(i).getFunctionId() == id) {
                return;
            }
        }
        hints.add(new TaskHint((short) id, (short) 0));
    }

    /** A HUD notice that is either on or off. */
    public static final class Notice {
        public boolean active;
    }
}
