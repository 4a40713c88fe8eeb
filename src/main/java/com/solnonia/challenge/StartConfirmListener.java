/*
 * When the dialog returns selection -1, tells the owner's refresh panel to perform the refresh.
 */
package com.solnonia.challenge;

import com.solnonia.widget.SelectionListener;

final class StartConfirmListener implements SelectionListener {
	final DungeonScreen owner;
	
	StartConfirmListener(DungeonScreen owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onSelect(int i) {
		if (i == -1) {
			owner.controls.doRefresh();
		}
	}
}
