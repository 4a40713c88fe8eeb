package com.solnonia.companion;

import com.solnonia.inventory.RankedPlayer;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.resource.Images;
import com.cyvolia.kvm.engine.ui.Button;
import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.platform.Graphics;
import com.cyvolia.kvm.platform.Image;

final class RankOverlay extends Button {
	/**
	 * The overlay registers itself on the given widget's parent at the same position, so the
	 * widget must already have a parent.
	 */
	public RankOverlay(Component parentWidget) {
		setPosition(parentWidget.getX(), parentWidget.getY());
		parentWidget.getParent().add(this);
	}

	@Override
	public final void paint(Graphics g, int x, int y, int flags) {
		super.paint(g, x, y, flags);
		// The mark is shown only for rank levels with flag 32, drawn 5px in from the bottom-right
		// corner.
		if (this.data != null && CampMatcher.hasFlag(((RankedPlayer)this.data).rankLevel, (byte)32)) {
			Image bg = Images.get(2880);
			bg.draw(g, width + x - bg.getWidth() - 5, height + y - bg.getHeight() - 5, 0);
		}
	}
}
