package com.solnonia.enhance;

import com.cyvolia.kvm.engine.event.ClickAdapter;
import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Click handler that forwards to the owning GemInlayScreen.
 */
final class CloseHandler extends ClickAdapter {
	final GemInlayScreen owner;

	private CloseHandler(final GemInlayScreen owner) {
		this.owner = owner;
	}

	/**
	 * The byte argument is ignored. This constructor only delegates to the private one.
	 */
	CloseHandler(final GemInlayScreen owner, final byte b) {
		this(owner);
	}

	@Override
	public final void onClick(final Component source, final TouchEvent touchEvent) {
		GemInlayScreen.access$800(this.owner);
	}
}
