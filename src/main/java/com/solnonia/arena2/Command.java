/*
 * Holds one queued command id and a consumed flag that marks its slot reusable.
 */
package com.solnonia.arena2;

// 命令数据对象
public final class Command {

    // 命令类型ID
    int command;
    // 是否已消耗（纯标记）
    boolean consumed = false;

    // 设置命令类型，重置消耗标记
    public final void setCommand(int commandId) {
        command = commandId;
        consumed = false;
    }
}
