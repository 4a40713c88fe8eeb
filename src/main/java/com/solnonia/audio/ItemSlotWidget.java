/*
 * An 80x80 slot in ItemDetailPanel's progress row, numbered from 1 by slotIndex. It compares its
 * number with the static ItemDetailPanel.selectedIndex + 1. Earlier slots draw their frame image,
 * and the current slot, unless the owner is locked, draws its frame with an oscillating stroke and
 * the owner's label in the matching colour. Later slots draw only the base image.
 */
package com.solnonia.audio;

import com.solnonia.widget.Oscillator;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * 道具槽控件：之前的槽显示边框，当前槽闪烁显示边框和文字
 */
final class ItemSlotWidget extends PartButton {
	final ItemDetailPanel owner;
	private Oscillator colorStack;
	final byte slotIndex;

	ItemSlotWidget(ItemDetailPanel manager, byte index) {
		colorStack = new Oscillator();
		owner = manager;
		slotIndex = index;
		setSize(80, 80);
	}

	@Override
	public final void paintSelf(Renderer g, int x, int y, int flag) {
		SpriteImage initialImage = ImageCache.get(4898);
		if (initialImage != null)

			initialImage.drawFrame(g, x + (width - initialImage.getImageWidth()) / 2,
					y + (height - initialImage.getImageHeight()) / 2, 0);
		// With selectedIndex 2, slot 3 is current, slots 1 and 2 show frames and slots 4 and up
		// show only the base. While the owner is locked, the current slot also shows only the
		// base.
		if (slotIndex == ItemDetailPanel.selectedIndex + 1 && !owner.locked) {
			int prevStroke = g.getStrokeWidth();
			int bounce = colorStack.advance(10);
			g.setStrokeWidth(bounce);
			// frameIds is read at slotIndex - 1, so slotIndex must be at least 1; labels and
			// colours are read at selectedIndex, which equals slotIndex - 1 here.
			SpriteImage frame = ImageCache.get(owner.frameIds[slotIndex - 1]);
			if (frame != null)
				frame.drawFrame(g, x + (width - initialImage.getImageWidth()) / 2,
						y + (height - initialImage.getImageHeight()) / 2, flag);
			// The stroke width is restored so the oscillation stays within this frame.
			g.setStrokeWidth(prevStroke);
			g.setColor(owner.colors[ItemDetailPanel.selectedIndex]);
			g.setPalette(TextMetrics.forSize(20));
			TextMetrics metrics = TextMetrics.getDefault();
			// The measured width centres the label horizontally.
			int textWidth = metrics.measureString(owner.labels[ItemDetailPanel.selectedIndex]);
			for (int wobble = 0; wobble < 5; wobble++) {
				g.drawText(owner.labels[ItemDetailPanel.selectedIndex], (x + (width - textWidth) / 2), y + 65, 0);
			}
		} else if (slotIndex < ItemDetailPanel.selectedIndex + 1) {
			SpriteImage img2 = ImageCache.get(owner.frameIds[slotIndex - 1]);
			if (img2 != null) {
				img2.drawFrame(g, (x + (width - initialImage.getImageWidth()) / 2),
						(y + (height - initialImage.getImageHeight()) / 2), flag);
			}
		}
	}

}
