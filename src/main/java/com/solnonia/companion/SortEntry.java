/*
 * Orders entries by priority alone, ascending; equal priorities compare as 0 and the value fields
 * play no part.
 */
package com.solnonia.companion;

final class SortEntry implements Comparable {
	byte type;
	int minValue;
	int maxValue;
	int stepValue;
	byte priority;

	@Override
	public final int compareTo(Object obj) {
		int i = 1;
		SortEntry sortEntry = (SortEntry)obj;
		if (priority < sortEntry.priority) {
			i = -1;
		} else if (priority == sortEntry.priority) {
			i = 0;
		}
		return i;
	}
}
