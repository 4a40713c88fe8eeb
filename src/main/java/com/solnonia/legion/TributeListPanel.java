/*
 * A panel holding two tribute lists that are refilled from packets. Each read method takes a count
 * followed by records, reuses item objects by position and drops any surplus. While the legion
 * screen is active and the list is not empty, it also rebuilds the matching list view with
 * alternating selection. Both list view fields start null, so they must be assigned before a read
 * reaches the rebuild step. Each read ends by hiding the tip.
 */
package com.solnonia.legion;

import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.solnonia.legion.model.TributeItem;
import com.solnonia.legion.model.TributeSecondaryItem;
import com.solnonia.widget.TextUtil;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

import java.util.ArrayList;

public final class TributeListPanel extends SimpleWidget {
	GridListView primaryList;
	GridListView secondaryList;
	ArrayList primaryItems;
	ArrayList secondaryItems;
	GridListView scrollLayout;

	public TributeListPanel() {
		super();
		this.primaryList = null;
		this.secondaryList = null;
		this.primaryItems = new ArrayList();
		this.secondaryItems = new ArrayList();
		this.scrollLayout = new GridListView();
	}

	public final void readPrimaryItems(DataReader packet) {
		// The count is a signed byte; a negative count reads no records, and the trimming loop
		// then empties the list.
		byte size = packet.readByte();
		for (int i = 0; i < size; i++) {
			int itemId = packet.readInt();
			String itemName = packet.readString();
			String itemText = packet.readString();
			int itemValue = packet.readInt();
			TributeItem item;
			// Existing objects are reused by index, so the list keeps its instances and only extra
			// items are created.
			if (i < this.primaryItems.size()) {
				item = (TributeItem) this.primaryItems.get(i);
			} else {
				item = new TributeItem();
				this.primaryItems.add(item);
			}

			item.id = itemId;
			item.name = itemName;
			item.text = itemText;
			item.value = itemValue;
		}

		if (this.primaryItems.size() > size) {
			// Removes from the end back to index size, so a list of 5 refilled with 3 records
			// drops index 4 and then index 3.
			for (int i = this.primaryItems.size(); --i >= size;) {
				this.primaryItems.remove(i);
			}
		}

		if (GameScreen.legionScreen.isActive() && !TextUtil.isEmpty(this.primaryItems)) {
			this.primaryList.removeAll();
			// even is toggled before setSelected, so the first item gets true, the second false,
			// and so on.
			boolean even = false;
			for (TributeItem item : (ArrayList<TributeItem>) this.primaryItems) {
				item.setIcons(4571, 3151);
				this.primaryList.add(item);
				if (!even) {
					even = true;
				} else {
					even = false;
				}

				item.setSelected(even);
			}

			// Placement and scroll settings are applied again on every rebuild.
			this.primaryList.setLocation(10, 80);
			this.primaryList.setSize(450, 265);
			this.primaryList.setDirection(1);
			this.primaryList.setScrollStep(100);
		}

		TipDialog.hideTip();
	}

	@Override
	public final void paintSelf(Renderer g, int i, int j, int k) {
		ImageCache loader = ImageCache.getInstance();
		SpriteImage titleSprite = loader.getSprite(2028);
		if (titleSprite != null) {
			titleSprite.draw(g, i, j, 0);
		}
	}

	/**
	 * Follows the same flow as readPrimaryItems, but each record has no value field, and the items
	 * use different icons and placement.
	 */
	public final void readSecondaryItems(DataReader packet) {
		byte size = packet.readByte();
		for (int i = 0; i < size; i++) {
			int id = packet.readInt();
			String name = packet.readString();
			String text = packet.readString();
			TributeSecondaryItem item;
			if (i < this.secondaryItems.size()) {
				item = (TributeSecondaryItem) this.secondaryItems.get(i);
			} else {
				item = new TributeSecondaryItem();
				this.secondaryItems.add(item);
			}

			item.id = id;
			item.name = name;
			item.text = text;
		}

		if (this.secondaryItems.size() > size) {
			for (int i = this.secondaryItems.size(); --i >= size;) {
				this.secondaryItems.remove(i);
			}
		}

		if (GameScreen.legionScreen.isActive() && !TextUtil.isEmpty(this.secondaryItems)) {
			this.secondaryList.removeAll();
			boolean even = false;
			for (TributeSecondaryItem item : (ArrayList<TributeSecondaryItem>) this.secondaryItems) {
				// The toggle runs before add here, but the first item still gets true, the same as
				// in the primary list.
				if (!even) {
					even = true;
				} else {
					even = false;
				}

				item.setIcons(3720, 5002);
				this.secondaryList.add(item);
				item.setSelected(even);
			}

			this.secondaryList.setLocation(480, 45);
			this.secondaryList.setSize(270, 290);
			this.secondaryList.setDirection(1);
			this.secondaryList.setScrollStep(100);
		}

		TipDialog.hideTip();
	}
}
