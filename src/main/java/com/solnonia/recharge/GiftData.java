package com.solnonia.recharge;

import com.solnonia.widget.TextUtil;

/**
 * One entry of gift data; description starts empty instead of null.
 */
final class GiftData {
    byte status;
    long amount;
    long bonus;
    RewardItem gift;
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
