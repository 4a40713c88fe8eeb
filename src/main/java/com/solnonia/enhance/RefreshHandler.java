package com.solnonia.enhance;

import com.cyvolia.kvm.engine.event.ClickAdapter;
import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Re-runs the screen action for the currently selected slot. Does nothing while no slot is
 * selected.
 */
final class RefreshHandler extends ClickAdapter {
	final GemInlayScreen owner;

	RefreshHandler(final GemInlayScreen owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final Component source, final TouchEvent touchEvent) {
		// Checking for null first stops the slot index from being read when there is no selection.
		if (this.owner.selectedSlot != null) {
			GemInlayScreen
					.access$1100(this.owner, this.owner.selectedSlot.index);
		}
	}
}
