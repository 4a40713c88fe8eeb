package com.solnonia.inventory;

import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.engine.ui.GridContainer;

/**
 * List that rejects any child other than SelectedItemCell, so SellDialog's casts cannot fail.
 */
final class SellItemList extends GridContainer {
	final SellDialog owner;

	SellItemList(final SellDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void add(final Component child) {
		if (!(child instanceof SelectedItemCell)) {
			throw new IllegalArgumentException();
		}
		super.add(child);
	}
}
