/*
 * Holds the last values shown for five counters so a caller can tell when one changed;
 * UpgradePanel compares against these before rewriting its labels. Each setter stores the value
 * and returns it as decimal text, e.g. setGold(1200) gives "1200"; all start at zero.
 */
package com.solnonia.activity;

public final class StatsRecord {
    private long coupons = 0;
    private long current = 0;
    private long gold = 0;
    private long limit = 0;
    private long points = 0;

    public final long getGold() {
        return this.gold;
    }

    public final String setGold(long gold2) {
        this.gold = gold2;
        return String.valueOf(this.gold);
    }

    public final long getCoupons() {
        return this.coupons;
    }

    public final String setCoupons(long coupons2) {
        this.coupons = coupons2;
        return String.valueOf(this.coupons);
    }

    public final long getCurrent() {
        return this.current;
    }

    public final String setCurrent(long current2) {
        this.current = current2;
        return String.valueOf(this.current);
    }

    public final long getLimit() {
        return this.limit;
    }

    public final String setLimit(long limit2) {
        this.limit = limit2;
        return String.valueOf(this.limit);
    }

    public final long getPoints() {
        return this.points;
    }

    public final String setPoints(long points2) {
        this.points = points2;
        return String.valueOf(this.points);
    }
}
