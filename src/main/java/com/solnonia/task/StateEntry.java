/*
 * Holds one parsed task-state record; TaskStateStore.readEntries fills only the fields its type
 * code reads and leaves the rest at their defaults.
 */
package com.solnonia.task;

/**
 * 任务状态条目数据
 * 存储 readEntries 解析出的单条状态数据
 */
final class StateEntry {
    boolean active;
    int index;
    String text;
    int count;
    int progress;
    String progressText;
    int bonus;
    String bonusText;
    int threshold;
    byte kindA;
    byte kindB;
    String label;
}
