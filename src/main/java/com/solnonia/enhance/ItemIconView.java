/*
 * A selectable button that draws an ingredient cell: a frame image, the item's icon centred inside
 * it, an owned/required count for some categories, and an overlay while selected. Its size is
 * fixed from the frame image at construction. When the icon image is not available, it draws a
 * crossed box labelled with the item id instead.
 */
package com.solnonia.enhance;

import com.solnonia.inventory.ItemSlot;
import com.solnonia.crafting.Ingredient;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

class ItemIconView extends PartButton {
	Ingredient item;

	public ItemIconView(final Ingredient item) {
		this.item = item;
		final SpriteImage frame = ImageCache.getImage(2104);
		this.setSize(frame.getImageWidth(), frame.getImageHeight());
	}

	@Override
	public final void paintSelf(final Renderer renderer, final int x, final int y, final int time) {
		final SpriteImage frame = ImageCache.getImage(2104);
		frame.drawFrame(renderer, x, y, 0);
		if (this.item != null && this.item.item != null) {
			final SpriteImage icon = ImageCache.getImage(this.item.item.index);
			if (icon != null) {
				icon.drawFrame(renderer, x + (this.width - icon.getImageWidth()) / 2,
						y + (this.height - icon.getImageHeight()) / 2, 0);
			} else {
				// missing icon: red crossed box with the item id
				final int boxX = x + 6;
				final int boxY = y + 6;
				final int boxWidth = this.width - 12;
				final int boxHeight = this.height - 12;
				renderer.setColor(16711680);
				renderer.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);
				renderer.fillRectPixels(boxX, boxY, boxX + boxWidth, boxY + boxHeight);
				renderer.fillRectPixels(boxX, boxY + boxHeight, boxX + boxWidth, boxY);
				ItemSlot.drawOutlinedText(renderer, "" + this.item.item.id, boxX, boxY, 0, 16777215);
			}
			// The count is drawn only when category is 0 or less, or above 20. For example,
			// category 5 shows no count, while category 25 shows owned/required near the
			// bottom-right corner.
			if (this.item.item.category <= 0 || this.item.item.category > 20) {
				ItemSlot.drawOutlinedText(renderer, this.item.owned + "/" + this.item.required, this.width
						+ x - 8, this.height + y - 10, 40, -1);
			}
		}
		if (this.isSelected()) {
			// ensureLoaded runs before the overlay lookup. Even so, the overlay is skipped if the
			// image is still not available.
			ImageCache.ensureLoaded();
			final SpriteImage overlay = ImageCache.getImage(5321);
			if (overlay != null) {
				overlay.drawFrame(renderer, x + (this.width - overlay.getImageWidth()) / 2,
						y + (this.height - overlay.getImageHeight()) / 2, 0);
			}
		}
	}
}
