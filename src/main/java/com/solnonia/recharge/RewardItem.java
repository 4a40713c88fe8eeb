/*
 * Data holder for a gift reward; GiftPanel.updateStatus rewrites status.
 */
package com.solnonia.recharge;

final class RewardItem {
    int giftId;
    String name;
    byte status;
    String description;

    public RewardItem() {
        super();
        this.description = "";
    }
}
