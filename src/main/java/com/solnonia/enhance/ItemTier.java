/*
 * Pairs a kind byte with its attribute slot entries; toString dumps all fields.
 */
package com.solnonia.enhance;

import com.solnonia.widget.TextUtil;

final class ItemTier
{
	byte kind;
	AttributeSlot[] entries;

	@Override
	public final String toString()
	{
		return TextUtil.dumpFields(this, false);
	}
}
