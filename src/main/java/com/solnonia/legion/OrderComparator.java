/*
 * Sorts ApplyEntry objects in descending order by subKind, then level, then count, then total,
 * returning 0 only when all four are equal. For example, with equal subKind, an entry at level 5
 * sorts before one at level 3.
 */
package com.solnonia.legion;

import com.solnonia.legion.apply.ApplyEntry;

import java.util.Comparator;

/**
 * 排序比较器，按四个字段依次降序排列
 */
final class OrderComparator implements Comparator {
	private OrderComparator() {
	}

	/**
	 * The byte argument is ignored; it only leads to the private constructor.
	 */
	OrderComparator(byte marker) {
		this();
	}

	@Override
	public final int compare(Object o1, Object o2) {
		ApplyEntry apply1 = (ApplyEntry) o1;
		ApplyEntry apply2 = (ApplyEntry) o2;
		byte position1 = apply1.getInfo().subKind;
		byte position2 = apply2.getInfo().subKind;
		if (position1 > position2) {
			return -1;
		} else if (position1 < position2) {
			return 1;
		}
		int level1 = apply1.getInfo().level;
		int level2 = apply2.getInfo().level;
		if (level1 > level2) {
			return -1;
		} else if (level1 < level2) {
			return 1;
		}
		int reputation1 = apply1.getInfo().count;
		int reputation2 = apply2.getInfo().count;
		if (reputation1 > reputation2) {
			return -1;
		} else if (reputation1 < reputation2) {
			return 1;
		}
		int priority1 = apply1.getInfo().total;
		int priority2 = apply2.getInfo().total;
		if (priority1 > priority2) {
			return -1;
		} else if (priority1 < priority2) {
			return 1;
		}
		return 0;
	}
}
