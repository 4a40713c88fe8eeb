/*
 * Emoji cell that records its animation id and current frame, and draws the animation centred in
 * its own box.
 */
package com.solnonia.chat;

import com.cyvolia.kvm.engine.cache.Frame;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;
import com.cyvolia.kvm.platform.Renderer;

final class AniSprite extends AnimatedWidget {
	Frame frame;
	/** Id of the animation shown, which the emoji panel writes into the message tag. */
	private int imageId = -1;

	private AniSprite() {
	}

	AniSprite(byte ignored) {
		this();
	}

	@Override
	public final void paintSelf(Renderer g, int x, int y, int anchor) {
		// Centring offsets come from the frame stored by setAnimation. A 70 px cell with a 40 px
		// frame, for example, is drawn 15 px in.
		super.paintSelf(g, x + (width - frame.getWidth()) / 2, y + (height - frame.getHeight()) / 2, anchor);
	}

	@Override
	public final void setAnimation(int imageId) {
		super.setAnimation(imageId);
		this.imageId = imageId;
		// The frame is captured only when the animation is set, so setAnimation must run before
		// paintSelf or before the panel reads the frame's size.
		frame = getAnimation().getCurrentFrame();
	}

	final void setImageId(int imageId) {
		setAnimation(imageId);
	}

	final int getImageId() {
		return imageId;
	}
}
