/*
 * Holds one gem attribute's kind, value and range; toString dumps its fields.
 */
package com.solnonia.enhance;

import com.solnonia.widget.TextUtil;

class Attribute {
	byte kind;
	int value;
	int range;

	@Override
	public String toString() {
		return TextUtil.dumpFields(this, false);
	}
}
