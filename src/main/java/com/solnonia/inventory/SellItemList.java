/*
 * Accepts only SelectedItemCell children and throws IllegalArgumentException for any other widget
 * before it is added, which lets SellDialog cast its children without checking.
 */
package com.solnonia.inventory;

import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;

final class SellItemList extends GridListView {
	final SellDialog owner;

	SellItemList(final SellDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void add(final Widget child) {
		if (!(child instanceof SelectedItemCell)) {
			throw new IllegalArgumentException();
		}
		super.add(child);
	}
}
