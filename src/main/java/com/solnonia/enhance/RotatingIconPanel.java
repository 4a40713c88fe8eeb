/*
 * Animates sprite 5051 centred on the paint origin rather than at its top-left corner, and draws
 * nothing until the image is available.
 */
package com.solnonia.enhance;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class RotatingIconPanel extends SimpleWidget {
	final EnhancePanel owner;

	RotatingIconPanel(final EnhancePanel owner) {
		this.owner = owner;
	}

	@Override
	public final void paintSelf(final Renderer renderer, final int x, final int y, final int time) {
		final SpriteImage image = ImageCache.getImage(5051);
		if (image != null) {
			// advance one animation frame every four ticks, centred on (x, y)
			final int frame = (time / 4) % image.getFrameCount();
			// The offsets use each frame's own size, so frames of different sizes stay centred.
			int frameX = x + -image.getFrameWidth(frame) / 2;
			int frameY = y + -image.getFrameHeight(frame) / 2;
			image.drawFrameFlipped(renderer, frameX, frameY, frame, 0);
		}
	}
}
