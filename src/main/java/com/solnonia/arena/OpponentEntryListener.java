/*
 * Touch listener installed on every OpponentEntry. A hit forwards only the touch x to the entry's
 * onTap, and onStop resets the entry's cooldown to 0.
 */
package com.solnonia.arena;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class OpponentEntryListener extends EmptyEventListener
{
	final ArenaScene scene;

	OpponentEntryListener(ArenaScene paramArenaScene)
	{
		this.scene = paramArenaScene;
	}

	@Override
	public final void onHit(Widget paramAo, TouchEvent paramTouchEvent) {
		OpponentEntry localReviewListItem = (OpponentEntry)paramAo;
		int i = (int)paramTouchEvent.x;
		float f = paramTouchEvent.y;
		localReviewListItem.onTap(i);
	}

	@Override
	public final void onStop(Widget paramAo) {
		((OpponentEntry)paramAo).cooldown = 0;
	}
}
