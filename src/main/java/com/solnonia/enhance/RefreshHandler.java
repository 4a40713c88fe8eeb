/*
 * Forwards a hit to the owner's unequipCallback, but only while the owner has a selectedSlot; with
 * none selected, the hit is ignored.
 */
package com.solnonia.enhance;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class RefreshHandler extends EmptyEventListener {
	final GemInlayScreen owner;

	RefreshHandler(final GemInlayScreen owner) {
		this.owner = owner;
	}

	@Override
	public final void onHit(final Widget source, final TouchEvent touchEvent) {
		if (this.owner.selectedSlot != null) {
			this.owner.unequipCallback
					.onHit(source, touchEvent);
		}
	}
}
