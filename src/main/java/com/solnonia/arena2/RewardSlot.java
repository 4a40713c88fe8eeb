/*
 * One reward record; kind -1 means none, and posX/posY place chest rewards.
 */
package com.solnonia.arena2;

final class RewardSlot {
    int kind;
    int itemId;
    String itemName;
    String description;
    int nameWidth;
    int amount;
    int posX;
    int posY;
    final ResultScreen owner;

    RewardSlot(ResultScreen var1) {
        this.owner = var1;
    }
}
