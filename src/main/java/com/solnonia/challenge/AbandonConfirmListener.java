/*
 * When the prompt returns selection -1, sends a challenge-start request of type 2 for the owner's
 * current map and energy cost.
 */
package com.solnonia.challenge;

import com.solnonia.widget.SelectionListener;

final class AbandonConfirmListener implements SelectionListener {
	final DungeonScreen owner;

	AbandonConfirmListener(DungeonScreen owner) {
		this.owner = owner;
	}

	@Override
	public final void onSelect(int i) {
		if (i == -1) {
			owner.sendChallengeStart(owner.mapId, owner.controls.getEnergyCost(), (byte) 2);
		}
	}
}
