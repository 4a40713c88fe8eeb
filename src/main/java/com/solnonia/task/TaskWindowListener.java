/*
 * Bridges ConfirmDialog to TaskWindow's fee prompt: confirming sends the accept-task message,
 * while deny and cancel do nothing and leave the window as it was.
 */
package com.solnonia.task;

import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

/**
 * TaskWindow的确认对话框监听器，用于确认接受任务
 */
final class TaskWindowListener implements ConfirmCallback {

    /** 外部类引用 */
    final TaskWindow owner;

    TaskWindowListener(TaskWindow owner) {
        this.owner = owner;
    }

    /** 确认 — 发送接受任务协议 */
    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        TaskWindow.sendAcceptTask();
    }

    /** 拒绝 — 不做任何事 */
    @Override
    public final void onDeny() {
    }

    /** 取消 — 不做任何事 */
    @Override
    public final void onCancel() {
    }
}
