/*
 * Holds a type-2 task's title, a list of sub-items (kind, value, name) read from a stream, an
 * optional extra text, a mode byte and a cursor over the sub-items. readFrom replaces all three
 * lists and rewinds the cursor. getCurrentName and getCurrentValue read at the cursor, advance
 * moves it forward until the last item, and reset rewinds it.
 */
package com.solnonia.task;

import com.cyvolia.io.DataReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务详情
 * 包含任务类型(type=2)的具体信息：任务名称、子项名/类型/值、模式
 * 继承 {@link TaskData}
 */
public final class TaskDetail extends TaskData {

    /** 模式 */
    private byte mode;
    /** 限制值 */
    private int limit;
    /** 额外文本 */
    private String extraText;
    /** 子项名称列表 */
    private List names = new ArrayList(5);
    /** 子项类型列表 */
    private List kinds = new ArrayList(5);
    /** 子项值列表 */
    private List values = new ArrayList(5);
    /** 当前子项索引 */
    private int index = 0;

    /**
     * Marks instances as type 2 in place of the TaskData default of 1.
     */
    public TaskDetail() {
        type = 2;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final byte getMode() {
        return mode;
    }

    public final int getLimit() {
        return limit;
    }

    public final String getExtraText() {
        return extraText;
    }

    public final String getCurrentName() {
        // The index is reset in readFrom, so get stays within the current list.
        return names.size() <= 0 ? null : (String) names.get(index);
    }

    public final int getCurrentValue() {
        return values.size() <= 0 ? -1 : ((Integer) values.get(index)).intValue();
    }

    public final void readFrom(DataReader dataReader, byte protocolType) {
        kinds.clear();
        names.clear();
        values.clear();
        index = 0;

        title = dataReader.readString();

        // The three lists grow in step, one entry per item, so one index addresses the same item
        // in each; a count of zero or below leaves them empty.
        int count = dataReader.readInt();
        for (int i = 0; i < count; i++) {
            byte kind = dataReader.readByte();
            kinds.add(Byte.valueOf(kind));

            int value = dataReader.readInt();
            values.add(Integer.valueOf(value));

            String name = dataReader.readString();
            names.add(name);
        }

        // 类型2多带一个文本字段
        if (protocolType == 2) {
            extraText = dataReader.readString();
        }

        mode = dataReader.readByte();
    }

    public final boolean advance() {
        // With three items the cursor stops at 2; with no items size minus 1 is -1, so advance
        // returns false and the cursor stays at 0.
        if (index >= names.size() - 1) {
            return false;
        }
        index++;
        return true;
    }

    public final void reset() {
        index = 0;
    }
}
