/*
 * Plain data holder with public fields and no behaviour of its own.
 */
package com.solnonia.inventory;

import java.util.ArrayList;

public final class ItemBatch {
    public long itemId;
    public boolean flagged;
    public int count;
    public long timestamp;
    public ArrayList items;
}
