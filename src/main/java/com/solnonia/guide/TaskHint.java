/*
 * Holds one task hint: a function id and a target id that are fixed by the constructor, plus a
 * done flag that starts false and changes only through setDone.
 */
package com.solnonia.guide;

/**
 * 任务提示：提示执行的功能ID、目标ID以及是否已完成。
 */
public final class TaskHint {

    private final short functionId;

    private final short targetId;

    private boolean done;

    public TaskHint(final short functionId, final short targetId) {
        this.functionId = functionId;
        this.targetId = targetId;
    }

    public final short getFunctionId() {
        return functionId;
    }

    public final short getTargetId() {
        return targetId;
    }

    public final boolean isDone() {
        return done;
    }

    public final void setDone(final boolean done) {
        this.done = done;
    }
}
