/*
 * A text label that stands for one general in the list; GeneralScreen fills its fields from server
 * replies and GeneralPage sorts, colours and groups the labels, while detail stays null until that
 * general's stats arrive.
 */
package com.solnonia.bonus;

import com.solnonia.widget.TextLabel2;
import com.solnonia.widget.TextUtil;

class General
    extends TextLabel2
    implements Comparable {

    String name = "";

    int slot;
    long experience;
    int cost;
    byte rank;

    byte count;
    boolean hired;
    boolean locked;

    String title = "";

    int position;

    GeneralDetail detail;

    @Override
    public int compareTo(Object other) {
        General g = (General)other;
        // Lower rank sorts first, and Arrays.sort on objects is stable, so generals of equal rank
        // keep the order the page reply gave them.
        return rank < g.rank ? -1 : rank > g.rank ? 1 : 0;

    }

    @Override
    public String toString() {
        return TextUtil.dumpFields(this, false);
    }

    final void setColoredText(String text, int color) {
        setTextWithColor(text, color);
    }
}
