/*
 * Holds one general's stats, texts and rewards as read by GeneralScreen.onDetailLoaded; showDetail
 * writes them into the shared panel and divides each interval by 1000 for display.
 */
package com.solnonia.bonus;

import com.solnonia.widget.TextUtil;

final class GeneralDetail {

    int attack;
    short attackInterval;
    int defense;
    short defenseInterval;
    int speed;
    short speedInterval;
    int hp;
    short hpInterval;
    String skillName = "";
    byte type;
    String summary = "";
    String description = "";
    String portrait = "";
    String remark = "";
    Reward[] rewards;
    String effect;

    @Override
    public final String toString() {
        return TextUtil.dumpFields(this, false);
    }
}
