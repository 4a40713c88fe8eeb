/*
 * A comparator over RankedPlayer objects, shared through one static instance. It casts both
 * arguments, so any other element type fails with ClassCastException.
 */
package com.solnonia.inventory;

import java.util.Comparator;

final class ItemOrderComparator implements Comparator {
	static final ItemOrderComparator instance;

	static {
		instance = new ItemOrderComparator();
	}

	private ItemOrderComparator() {
	}

	// tier ascending, then power, sub-tier and stars descending
	@Override
	public final int compare(final Object o, final Object o2) {
		final RankedPlayer item = (RankedPlayer) o;
		final RankedPlayer item2 = (RankedPlayer) o2;
		int result;
		// Returns 0 only when tier, power, subTier and stars all match. For example, equal tiers
		// with powers 50 and 80 return 1, which puts the entry with 80 first.
		if (item.tier >= item2.tier) {
			if (item.tier > item2.tier) {
				result = 1;
			} else if (item.power <= item2.power) {
				if (item.power < item2.power) {
					result = 1;
				} else if (item.subTier <= item2.subTier) {
					if (item.subTier < item2.subTier) {
						result = 1;
					} else if (item.stars <= item2.stars) {
						result = item.stars < item2.stars ? 1 : 0;
					} else {
						result = -1;
					}
				} else {
					result = -1;
				}
			} else {
				result = -1;
			}
		} else {
			result = -1;
		}
		return result;
	}
}
