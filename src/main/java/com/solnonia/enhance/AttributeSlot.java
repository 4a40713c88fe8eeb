/*
 * Holds one attribute line (kind, tier, value and maxValue), which WashPanel shows as
 * value(maxValue) coloured by tier.
 */
package com.solnonia.enhance;

import com.solnonia.widget.TextUtil;

final class AttributeSlot {
	byte kind;
	byte tier;
	int value;
	int maxValue;

	@Override
	public final String toString() {
		return TextUtil.dumpFields(this, false);
	}
}
