/*
 * An icon slot showing a DetailPopup's general: setGeneral puts the owner's portrait over a fixed
 * frame and marks the slot selected, or clears both for null, and painting adds the owner's name
 * centred 3 pixels below.
 */
package com.solnonia.companion;

import com.solnonia.widget.IconPanel;
import com.cyvolia.kvm.platform.Renderer;

final class RankBadgeItem extends IconPanel {
	private DetailPopup rank;

	public RankBadgeItem() {
		setAlignment((byte)2);
	}

	final void setGeneral(DetailPopup rank) {
		this.rank = rank;
		// A non-null popup must carry an owner, since its image id and name are read.
		if (rank != null) {
			setIcon(2104, rank.owner.getImageId());
			setSelected(true);
		} else {
			setIcon(2104, -1);
			setSelected(false);
		}
	}

	@Override
	public final void paintSelf(Renderer g, int v, int x, int y) {
		super.paintSelf(g, v, x, y);
		if (this.rank != null) {
			g.setColor(44783);
			g.drawString(this.rank.owner.name, width / 2 + v, height + x + 3, 1);
		}
	}

	/**
	 * Shows the slot frame frameId with the general's portrait iconId drawn over it; -1 leaves
	 * the slot empty.
	 */
	private void setIcon(int frameId, int iconId) {
		setDefaultIcons(frameId, frameId);
		setOverlay(iconId, -1, iconId, -1);
	}

	final DetailPopup getGeneral() {
		return this.rank;
	}
}
