/*
 * Draws sprite 1848 as a frame stretched to the widget's size, which SpeechBubble resizes to fit
 * its text.
 */
package com.solnonia.tutorial.guide;

import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final public class FadingSprite extends SimpleWidget {
	int alpha;
	
	public FadingSprite() {
		setSize(180, 65);
		setEnabled(false);
	}
	@Override
	public final void paintSelf(Renderer g, int x, int y, int flags) {
		SpriteImage sprite = ResourceManager.getInstance().peekSprite(1848);
		if (sprite == null) {
			return;
		}
		// A positive alpha is set as the renderer's stroke width for this one draw, and the
		// previous width is restored afterwards so other drawing is unaffected.
		if (alpha > 0) {
			int strokeWidth = g.getStrokeWidth();
			g.setStrokeWidth(alpha);
			sprite.drawFrameBasic(g, x, y, width, height);
			g.setStrokeWidth(strokeWidth);
		}
		else {
			sprite.drawFrameBasic(g, x, y, width, height);
		}
	}
	public final void makeOpaque() {
		alpha = 255;
	}
}
