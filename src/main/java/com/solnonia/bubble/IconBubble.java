/*
 * Pairs a fixed-width BubbleBox with an icon sprite drawn next to it at the same anchor.
 * withBubble lays out the bubble text and records the icon id. draw paints the bubble first and
 * then the icon, so the icon lands on top.
 */
package com.solnonia.bubble;

import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * Composite widget combining a {@link BubbleBox} with a small decorative icon
 * placed to its left or at its lower right corner.
 */
public final class IconBubble {
	private BubbleBox bubble = new BubbleBox();
	private int direction;
	private int iconId;

	public final int getBubbleWidth() {
		BubbleBox box = this.bubble;
		// The width is fixed at 180, the same width that BubbleBox wraps its text to.
		return 180;
	}

	public final IconBubble withBubble(String content, int dir, int iconId) {
		// Returns null rather than this when the text is empty or the icon id is not positive, so
		// callers must check the result before chaining.
		if (TextUtil.isEmpty(content) || iconId <= 0) {
			return null;
		} else {
			this.bubble.setText(content, dir);
			this.iconId = iconId;
			return this;
		}
	}

	public final void draw(Renderer g, int x, int y, int anchor) {
		bubble.draw(g, x, y, anchor);
		if (this.iconId > 0) {
			SpriteImage icon = ImageCache.get(this.iconId);
			if (icon != null) {
				int offsetX;
				int offsetY;
				// Case 2 puts the icon past the bubble's right edge and drops it by the text
				// height. Every other value puts it immediately left of x, at the same y.
				switch(this.direction) {
				case 1:
					offsetX = -icon.getImageWidth();
					offsetY = 0;
					icon.drawFrame(g, offsetX + x, offsetY + y, anchor);
					break;
				case 2:
					offsetX = this.getBubbleWidth();
					offsetY = this.bubble.getTextHeight();
					icon.drawFrame(g, offsetX + x, offsetY + y, anchor);
					break;
				default:
					offsetX = -icon.getImageWidth();
					offsetY = 0;
					icon.drawFrame(g, offsetX + x, offsetY + y, anchor);
				}
			}
		}

	}

	public final int getBubbleHeight() {
		return this.bubble.getTextHeight();
	}
}
