/*
 * Single-method callback taking a player id plus x, y and id ints.
 */
package com.solnonia.ui;

public interface ItemCallback {
    void onGiftUpdate(long playerId, int x, int y, int id);
}
