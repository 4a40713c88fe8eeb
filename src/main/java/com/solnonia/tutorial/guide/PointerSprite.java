/*
 * Draws the pointer graphic for a SpeechBubble. setFrame2 receives the bubble's direction, 0 to 5,
 * and paintSelf picks a sprite and a small offset for it, skipping the draw while peekSprite
 * returns null.
 */
package com.solnonia.tutorial.guide;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class PointerSprite extends ImageView {
	private int frame2;
	
	public PointerSprite() {
		frame2 = 0;
		setSize(37, 35);
		setEnabled(false);
	}
	
	@Override
	public final void paintSelf(Renderer g, int x, int y, int flags) {
		SpriteImage sprite;
	
		// Frames 0 and 1 shift 8 px sideways in opposite directions, 2 and 4 shift down 9 px, and
		// 3 and 5 shift up 9 px.
		switch(frame2) {
		case 0:
			sprite = ResourceManager.getInstance().peekSprite(2033);
			if (sprite != null) {
				sprite.drawFrame(g, x + 8, y, 0);
			}
			break;
		case 1:
			sprite = ResourceManager.getInstance().peekSprite(2579);
			if (sprite != null) {
				sprite.drawFrame(g, x - 8, y, 0);
			}
			break;
		case 2:
		case 4:
			sprite = ResourceManager.getInstance().peekSprite(4675);
			if (sprite != null) {
				sprite.drawFrame(g, x, y + 9, 0);
			}
			break;
		case 3:
			sprite = ResourceManager.getInstance().peekSprite(4948);
			if (sprite != null) {
				sprite.drawFrame(g, x, y - 9, 0);
			}
			break;
		case 5:
			sprite = ResourceManager.getInstance().peekSprite(4948);
			if (sprite != null) {
				sprite.drawFrame(g, x, y - 9, 0);
			}
			break;
		}
	}
	
	public final void setFrame2(int i) {
		frame2 = i;
	}
	
	/**
	 * The reported size comes from sprite 2579, or from the constructor's setSize while that sprite
	 * isn't cached; SpeechBubble.show uses it for all of its layout arithmetic.
	 */
	@Override
	final public int getWidth() {
		SpriteImage sprite = ImageCache.getSprite(2579);
		return sprite != null ? sprite.getImageWidth() : super.getWidth();
	}
	
	public final int getFrame() {
		return frame2;
	}
	
	@Override
	final public int getHeight() {
		SpriteImage sprite = ImageCache.getSprite(2579);
		return sprite != null ? sprite.getImageHeight() : super.getHeight();
	}

	public final void moveTo(int x, int y) {
		setPosition(x, y);
	}
}
