package com.solnonia.audio;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.widget.SpriteWidget;

/**
 * Sprite button of a lieutenant row (the minus and plus buttons of the point allocation dialog).
 * The sprite is loaded first so the button takes its frame size.
 */
final class ImageButton extends SpriteWidget {
	ImageButton(int spriteId) {
		ImageCache.getSpriteOrLoad(spriteId, true);
		setSprite(spriteId, MODE_AUTO);
	}

	final void enableClick() {
		setEnabled(true);
	}

	final void setButtonListener(EventListener listener) {
		addEventListener(listener);
	}
}
