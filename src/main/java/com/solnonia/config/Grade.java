/*
 * Immutable grade definitions holding a level threshold, a title, display values and six stat
 * bonuses, collected in the static list all. byIndex and byLevel look grades up in that list and
 * return null on a miss. Each grade is both Comparable and a Comparator over one shared ordering,
 * so any instance can act as the sorter for the list.
 */
package com.solnonia.config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class Grade implements Comparable, Comparator {
    public final byte minLevel;
    public final String title;
    public final int weight;
    public final int maxCount;
    public final byte colorCode;
    public final byte sortRank;
    public final int bonusValue;
    public final short attackBonus;
    public final short defenseBonus;
    public final short speedBonus;
    public final short luckBonus;
    public final short charmBonus;
    public final short wisdomBonus;
    public final byte extra;
    public static final List all = new ArrayList();
    /**
     * Built by the private constructor and never added to all, so the lookups never return it.
     */
    public static final Grade defaultGrade = new Grade();

    private Grade() {
        // Defaults are level 0, an empty title, colorCode 3 and sortRank 1, with every other value
        // zero.
        this((byte) 0, "", 0, 0, (byte) 3, (byte) 1, 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (byte) 0);
    }

    public Grade(final byte minLevel, final String title, final int weight, final int maxCount, final byte colorCode, final byte sortRank, final int bonusValue, final short attackBonus, final short defenseBonus, final short speedBonus, final short luckBonus, final short charmBonus, final short wisdomBonus, final byte extra) {
        this.minLevel = minLevel;
        this.title = title;
        this.weight = weight;
        this.maxCount = maxCount;
        this.colorCode = colorCode;
        this.sortRank = sortRank;
        this.bonusValue = bonusValue;
        this.attackBonus = attackBonus;
        this.defenseBonus = defenseBonus;
        this.speedBonus = speedBonus;
        this.luckBonus = luckBonus;
        this.charmBonus = charmBonus;
        this.wisdomBonus = wisdomBonus;
        this.extra = extra;
    }

    public static Grade byIndex(final int index) {
        Grade found = null;
        // Negative or too-large indexes give null instead of an exception.
        if (index >= 0 && index < all.size()) {
            found = (Grade) all.get(index);
        }
        return found;
    }

    // Ascending by minimum level; on equal levels a grade without title sorts first.
    private static int compareLevel(final Grade first, final Grade second) {
        // On equal levels both titles are checked. Two grades that are both untitled or
        // both titled compare as equal.
        byte result = 0;
        // Example: levels 4 and 6 give -1. A null title throws NullPointerException, but only when
        // the levels are equal. Ties return 0, so a stable sort keeps tied grades in list order.
        if (first.minLevel < second.minLevel) {
            result = -1;
        } else if (first.minLevel <= second.minLevel) {
            if (first.title.equals("") == second.title.equals("")) {
                result = 0;
            } else if (first.title.equals("")) {
                result = -1;
            } else {
                result = 1;
            }
        } else {
            result = 1;
        }
        return result;
    }

    @Override
    public final int compare(final Object first, final Object second) {
        return compareLevel((Grade) first, (Grade) second);
    }

    @Override
    public final int compareTo(final Object other) {
        return compareLevel(this, (Grade) other);
    }

    @Override
    public final String toString() {
        return com.solnonia.widget.TextUtil.dumpFields(this, false);
    }

    /**
     * The grade whose minLevel (its rank id) is the given value, or null.
     */
    public static Grade byLevel(final int level) {
        // The int argument is compared with the byte minLevel, so levels outside -128 to 127 never
        // match; the first match in list order wins.
        for (int i = 0; i < all.size(); i++) {
            final Grade grade = (Grade) all.get(i);
            if (grade.minLevel == level) {
                return grade;
            }
        }
        return null;
    }
}
