package com.solnonia.chat;

import com.cyvolia.kvm.engine.gfx.Frame;
import com.cyvolia.kvm.engine.widget.AnimationView;
import com.cyvolia.kvm.platform.Renderer;

/**
 * Animation cell that centres its current frame inside its own bounds.
 */
final class AniSprite extends AnimationView {
	Frame frame;

	private AniSprite() {
	}

	AniSprite(byte ignored) {
		this();
	}

	@Override
	public final void paint(Renderer g, int x, int y, int anchor) {
		super.paint(g, x + (width - frame.width) / 2, y + (height - frame.height) / 2, anchor);
	}

	@Override
	public final void setImageId(int imageId) {
		super.setImageId(imageId);
		// Caches the current frame after each image change; paint and AniListPanel read its size,
		// so paint fails until this has run.
		frame = getAnimation().getCurrentFrame();
	}
}
