/*
 * Data record for one goods entry, ordered by ascending rank, with equal ranks comparing as zero.
 * Prices and tags start as shared empty arrays, so their lengths can be read before any data is
 * filled in.
 */
package com.solnonia.shop;

final class ShopGoods implements Comparable {

    int quantity;
    String name = "";
    byte typeIcon;
    byte rank;
    int remaining;
    long expireTime;
    int level;
    int iconId;
    byte[] iconData;
    PriceRecord[] prices = emptyPrices;
    final static PriceRecord[] emptyPrices = new PriceRecord[0];
    String description = "";
    int maxStock;
    ItemTag[] tags = emptyTags;
    final static ItemTag[] emptyTags = new ItemTag[0];

    @Override
    public final int compareTo(Object obj) {
        ShopGoods other = (ShopGoods) obj;
        return rank < other.rank ? -1 : rank > other.rank ? 1 : 0;
    }
}
