/*
 * Holds one VIP level's gift entry: level, amount range, optional reward and description; toString
 * dumps the fields via TextUtil.
 */
package com.solnonia.recharge;

import com.solnonia.widget.TextUtil;

final class GiftData {
    byte level;
    long minAmount;
    long maxAmount;
    RewardItem reward;
    String description;

    public GiftData() {
        super();
        this.description = "";
    }

    @Override
    public final String toString() {
        return TextUtil.dumpFields(this, false);
    }
}
