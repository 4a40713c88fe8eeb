/*
 * A panel sized to background image 2440 that holds a list of SelectedItemCell entries above a
 * centred confirm button. itemList and sellList refer to the same list, and sellButton and
 * confirmButton to the same button. clearSelection unmarks each listed cell's slot, empties the
 * list, and resets it to a single vertical column; clearItems does the same.
 */
package com.solnonia.inventory;

import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class SellDialog extends SimpleWidget {
	final GridListView sellList;
	final TextLabel2 confirmButton;
	// Other names the bag screen uses for the same two widgets
	final GridListView itemList;
	final TextLabel2 sellButton;

	public SellDialog() {
		this.itemList = this.sellList = new SellItemList(this);
		this.sellButton = this.confirmButton = new TextLabel2();
		// loadImage is used so the size is known at construction. paintSelf later draws the image
		// only if getImage returns it.
		final SpriteImage background = ImageCache.loadImage(2440, true);
		this.setSize(background.getImageWidth(), background.getImageHeight());
		this.confirmButton.setImages(2593, 3268);
		this.confirmButton.setText("\u786e\u5b9a\u51fa\u552e");
		this.confirmButton.setSize(110, this.confirmButton.getHeight());
		this.confirmButton.setPosition((this.width - this.confirmButton.getWidth()) / 2, this.height - this.confirmButton.getHeight() - 15);
		this.add(this.confirmButton);
		this.sellList.setPosition(20, 40);
		this.sellList.setSize(this.width - 30, 285);
		this.add(this.sellList);
	}

	@Override
	public final void paintSelf(final Renderer renderer, final int x, final int y, final int time) {
		final SpriteImage background = ImageCache.getImage(2440);
		if (background != null) {
			background.drawFrame(renderer, x, y, 0);
		}
	}

	final SelectedItemCell itemAt(final int index) {
		return (SelectedItemCell) this.sellList.getChildAt(index);
	}

	final void clearSelection() {
		// Slots are unmarked before removeAll, while the cells can still be reached. The cast
		// relies on every child being a SelectedItemCell, which SellItemList enforces.
		for (int i = this.sellList.getChildCount() - 1; i >= 0; --i) {
			((SelectedItemCell) this.sellList.getChildAt(i)).slot.selected = false;
		}
		this.sellList.removeAll();
		this.sellList.setDirection(1);
		this.sellList.setGridLayout(32767, 1, 0, 10);
	}

	final void clearItems() {
		clearSelection();
	}
}
