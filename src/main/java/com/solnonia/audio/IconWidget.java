/*
 * A 40x40 widget that draws one cached image, centred in its bounds, once the image is loaded.
 */
package com.solnonia.audio;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * 图像控件
 */
final class IconWidget extends SimpleWidget {
	private int iconId;

	public IconWidget(int iconFrame) {
		iconId = iconFrame;
		setSize(40, 40);
	}

	@Override
	protected final void paintSelf(Renderer g, int x, int y, int flag) {

		SpriteImage heroImage = ImageCache.get(iconId);
		if (heroImage != null) {
			// A 30-pixel-wide image in the 40-wide widget starts at x + 5.
			heroImage.drawFrame(g, x + ((width - heroImage.getImageWidth()) / 2),
					y + ((height - heroImage.getImageHeight()) / 2), flag);
		}
	}
}
