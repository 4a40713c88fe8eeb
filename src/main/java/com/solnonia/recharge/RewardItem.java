package com.solnonia.recharge;

/**
 * Reward part of a gift; text starts empty instead of null.
 */
final class RewardItem {
    int level;
    String title;
    byte state;
    String text;

    public RewardItem() {
        super();
        this.text = "";
    }
}
