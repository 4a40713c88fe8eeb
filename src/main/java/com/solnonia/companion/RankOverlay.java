/*
 * A sprite widget that places itself at another widget's position inside that widget's parent and,
 * when its userData is a RankedPlayer whose rank level has flag 32, draws an extra sprite in its
 * bottom-right corner inset 5 pixels.
 */
package com.solnonia.companion;

import com.solnonia.inventory.RankedPlayer;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class RankOverlay extends SpriteWidget {
	public RankOverlay(Widget parentWidget) {
		setPosition(parentWidget.getX(), parentWidget.getY());
		parentWidget.getParent().add(this);
	}

	@Override
	public final void paintSelf(Renderer g, int x, int y, int flags) {
		super.paintSelf(g, x, y, flags);
		if (this.userData != null && CampMatcher.hasFlag(((RankedPlayer)this.userData).rankLevel, (byte)32)) {
			SpriteImage bg = ImageCache.get(2880);
			if (bg != null) {
				bg.draw(g, width + x - bg.getWidth() - 5, height + y - bg.getHeight() - 5, 0);
			}
		}
	}
}
