/*
 * Extends an attribute with a stage byte; reset zeroes value, range and stage together.
 */
package com.solnonia.enhance;

import com.solnonia.widget.TextUtil;

final class SlotState extends Attribute
{
	byte stage;

	public final void reset()
	{
		value = 0;
		range = 0;
		stage = 0;
	}

	@Override
	public final String toString()
	{
		return TextUtil.dumpFields(this, true);
	}
}
