package com.solnonia.task;

/**
 * 任务数据基类
 * 作为 {@link TaskDetail} 的基础类型
 */
public class TaskData {

    /** Id of the task, which is also the id of the function it opens. */
    public int amount;
    public String title;
    public byte state;
    /**
     * Defaults to 1; TaskDetail sets 2.
     */
    public byte type = 1;
}
