/*
 * A button that, while selected, draws one frame of a strip image over its normal look, picking
 * the frame by the index fixed at construction.
 */
package com.solnonia.companion;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class IndexedButton extends PartButton {
	final int index;

	IndexedButton(int idx) {
		this.index = idx;
	}

	@Override
	public final void paintSelf(Renderer g, int x, int y, int key) {
		super.paintSelf(g, x, y, key);
		if (isSelected()) {
			ImageCache.prepare();
			SpriteImage frames = ImageCache.getImage(2799);
			if (frames != null) {
				frames.drawFrame(g, x, y, this.index, 0);
			}
		}
	}
}
