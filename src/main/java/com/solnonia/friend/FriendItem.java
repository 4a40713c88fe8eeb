/*
 * A list label for one friend. It paints its text centred in white, sprite 3066 centred along its
 * top edge, and sprite 3617 as a frame around the whole item while focused.
 */
package com.solnonia.friend;

import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class FriendItem extends TextLabel2 {
	String level;
	String friendName;

	private FriendItem() {
	}

	/**
	 * The byte argument is ignored; this only runs the private no-argument constructor.
	 */
	FriendItem(byte b) {
		this();
	}

	final void setClickable(boolean clickable) {
		setEnabled(clickable);
	}

	@Override
	public final void paintSelf(Renderer g, int x, int y, int transform) {
		g.setColor(16777215);
		// Centring: with a 200 px wide item and 80 px of text, the text starts at x + 60.
		g.drawText(this.text,
				x + (this.width - g.getFont().measureString(this.text)) / 2,
				y + (this.height - g.getFont().getLineHeight()) / 2,
				0);
		ImageCache.getInstance();
		SpriteImage allianceFrame;
		if ((allianceFrame = ImageCache.getSprite(3066)) != null) {
			allianceFrame.draw(g, x + (this.width - allianceFrame.getWidth()) / 2, y, 0);
		}

		if (this.isFocused()) {
			ImageCache.getInstance();
			if ((allianceFrame = ImageCache.getSprite(3617)) != null) {
				allianceFrame.drawFrameBasic(g, x, y, this.width, this.height);
			}
		}
	}
}
