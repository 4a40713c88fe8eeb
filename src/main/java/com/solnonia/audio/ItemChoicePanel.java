/*
 * A 142x282 shop cell with an icon button and a "选择" button that share one ItemChoiceHandler.
 * paintSelf draws the backdrop, a highlight while focused, the item image chosen by index, and one
 * or two dividers. setOptions positions both buttons and adds one text label per string, and more
 * than two strings switch the layout to two dividers.
 */
package com.solnonia.audio;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * "商店界面" 中可选择的道具单元
 */
public final class ItemChoicePanel extends SimpleWidget {
	/**
	 * The id the handler passes to selectItem, select or use.
	 */
	int itemId;
	String name;
	/**
	 * Cache id of the item picture drawn at y+65.
	 */
	int index;
	int extra;
	int price;
	boolean focused;
	int offset;
	/**
	 * 1 or 2; setOptions raises it to 2 and nothing sets it back.
	 */
	int columns;
	PartButton icon;
	private EmptyEventListener handler;
	com.solnonia.widget.TextLabel2 confirmButton;
	/**
	 * Shared by all panels; each constructor overwrites it.
	 */
	static byte kind = 1;

	@Override
	protected final void onUpdate(int deltaTime) {

	}

	public ItemChoicePanel(byte cellKind) {
		focused = false;
		offset = 0;
		columns = 1;
		icon = new PartButton();
		handler = new ItemChoiceHandler(this);
		setSize(142, 282);
		kind = cellKind;
		icon.setSize(120, 75);
		icon.setHandler(handler);
		add(icon);
		confirmButton = new com.solnonia.widget.TextLabel2();
		confirmButton.setFrameIds(3704, 2142);
		confirmButton.setText("选择");
		confirmButton.setHandler(handler);
		add(confirmButton);
	}

	@Override
	public final void paintSelf(Renderer g, int x, int y, int flag) {

		SpriteImage backdrop = ImageCache.get(4066);
		SpriteImage itemImage = ImageCache.get(index);
		SpriteImage highlight = ImageCache.get(3617);
		SpriteImage divider = ImageCache.get(2773);

		if (backdrop != null) {
			backdrop.drawFrame(g, x, y, flag);
			if (focused) {
				// The highlight is drawn only once its image is loaded.
				if (highlight != null) {
					// The highlight is stretched to the cell width and the backdrop's height.
					highlight.drawFrameBasic(g, x, y, width, backdrop.getImageHeight());
				}
			}
		}
		if (itemImage != null) {
			itemImage.drawFrame(g, x + ((width - itemImage.getImageWidth()) / 2), y + 65, flag);
		}

		if (divider != null) {
			// The two-divider layout adds one at y+32, next to the extra labels placed from y+6.
			if (columns == 1) {
				divider.drawFrame(g, (x + (width - divider.getImageWidth()) / 2), y + 166, flag);
			} else {
				divider.drawFrame(g, (x + (width - divider.getImageWidth()) / 2), y + 32, flag);
				divider.drawFrame(g, (x + (width - divider.getImageWidth()) / 2), y + 166, flag);
			}
		}

	}

	/**
	 * 设定道具的 name
	 * 
	 * @param itemName
	 */
	public final void setName(String itemName) {
		name = itemName;
	}

	public final void setOptions(String title[]) {

		// Once columns is 2, a later call with fewer strings keeps it.
		if (title.length > 2) {
			columns = 2;
		}
		// Button positions use their sizes at the time of this call.
		icon.setPosition((width - icon.getWidth()) / 2, 56);
		confirmButton.setPosition((width - confirmButton.getWidth()) / 2, 230);
		for (int i = 0; i < title.length; i++) {
			TextLabel label = new TextLabel();
			label.setRichText(title[i]);
			int labelWidth = label.getTextWidth();
			if (i < 2) {
				// The first two strings go at y 140 and 168; from the third on they go at 6, 34
				// and so on. Each call adds new labels and keeps the earlier ones.
				label.setPosition((width - labelWidth) / 2, 84 + (i + 2) * 28);
			} else {
				label.setPosition((width - labelWidth) / 2, 6 + (i - 2) * 28);
			}

			add(label);
		}
	}

	public final void setItemId(int outItemId) {
		itemId = outItemId;

	}

	public final void setIndex(int itemIndex) {
		index = itemIndex;
	}

}
