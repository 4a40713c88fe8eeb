/*
 * Data record for one shop item, ordered by ascending rank, with equal ranks comparing as zero.
 * stateCodes stays null until assigned. toString builds its text through TextUtil.dumpFields.
 */
package com.solnonia.shop;

final class ShopItem implements Comparable {

    byte type;
    byte rank;
    int level;
    String name = "";
    int cost;
    long basePrice;
    long price;
    byte stateCodes[];
    int attribute1;
    int attribute2;

    @Override
    public final int compareTo(Object obj) {
        ShopItem other = (ShopItem) obj;
        return rank < other.rank ? -1 : rank > other.rank ? 1 : 0;
    }

    @Override
    public final String toString() {
        return com.solnonia.widget.TextUtil.dumpFields(this, false);
    }
}
