/*
 * On any hit, asks the owning GemInlayScreen to inlay its selected gem. The byte constructor
 * ignores its argument and delegates to the private one.
 */
package com.solnonia.enhance;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class CloseHandler extends EmptyEventListener {
	final GemInlayScreen owner;

	private CloseHandler(final GemInlayScreen owner) {
		this.owner = owner;
	}

	CloseHandler(final GemInlayScreen owner, final byte b) {
		this(owner);
	}

	@Override
	public final void onHit(final Widget source, final TouchEvent touchEvent) {
		this.owner.inlaySelectedGem();
	}
}
