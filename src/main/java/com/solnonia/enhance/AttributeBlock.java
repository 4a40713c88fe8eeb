/*
 * Pairs a count byte with an array of Attribute gems; toString dumps its fields.
 */
package com.solnonia.enhance;

import com.solnonia.widget.TextUtil;

final class AttributeBlock {
	byte count;
	Attribute[] gems;

	@Override
	public final String toString() {
		return TextUtil.dumpFields(this, false);
	}
}
