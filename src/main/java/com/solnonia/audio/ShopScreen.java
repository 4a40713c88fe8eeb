/*
 * An 800x480 shop screen, centred on the display, with a close button, a paged shelf of
 * ItemChoicePanels and an IconRow attached to the shelf. onShow builds these children on first
 * show only. setItems needs that to have happened, since shelf and list start null, and then fills
 * the shelf five panels per page. paintSelf draws the backdrop and the title and subtitle, and the
 * close button hides the screen.
 */
package com.solnonia.audio;

import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.PagedListView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

/**
 * "商店界面"
 */
public final class ShopScreen extends WidgetNode {
	private PartButton closeButton;
	com.solnonia.widget.IconRow list;
	PagedListView shelf;
	private String title;
	private boolean initialized;
	/**
	 * setItems and this field both use 5 panels per page.
	 */
	final int pageSize = 5;
	private String subtitle;
	boolean loading;

	public ShopScreen() {
		initialized = false;
		shelf = null;
		loading = false;
		title = "";
		subtitle = "";
	}

	@Override
	public final void onHit(Widget event, TouchEvent touch) {
		if (event == closeButton) {
			setShown(false);
		}
	}

	@Override
	public final void onHide() {

		ImageCache.release();
		ImageCache.release();
	}

	@Override
	public final void paintSelf(Renderer g, int x, int y, int flag) {

		SpriteImage img = ImageCache.get(4694);
		if (img != null)
			img.drawFrame(g, x, y, flag);
		g.setColor(16769044);
		for (int i = 0; i < 3; i++) {
			g.drawText(title, x + 325, y + 38, 0);
			g.drawText(subtitle, x + 242, y + 62, 0);
		}
	}

	public final void setTitles(String displayTitle, String displaySubtitle) {

		title = displayTitle;
		subtitle = displaySubtitle;
	}

	public final void setItems(ArrayList items) {

		// onShow must have run first, or shelf is null here.
		shelf.removeAll();
		// 12 items give 11/5 + 1 = 3 pages; for an empty list the loop below is skipped.
		int pageCount = (items.size() - 1) / 5 + 1;
		if (!items.isEmpty()) {
			for (int i = 0; i < pageCount; i++) {
				SimpleWidget page = new SimpleWidget();
				page.setSize(735, 272);
				// The last page gets whatever is left: with 12 items, page 2 holds 12 - 10 = 2.
				for (int j = 0; j < 5 && j < items.size() - i * 5; j++) {
					ItemChoicePanel itemChoicePanel = (ItemChoicePanel) items.get(i * 5 + j);
					// 142-wide panels land at x 0, 147, 294, 441 and 588, and the last ends at
					// 730, inside the 735-wide page.
					itemChoicePanel.setPosition((itemChoicePanel.getWidth() + 5) * j, 0);
					page.add(itemChoicePanel);
				}

				shelf.add(page);
			}
			if (shelf.getPageCount() > 0) {
				shelf.setCurrentPage(1);
			}
			shelf.refresh();
			list.attach(shelf);
			// The row is centred horizontally, 54 above the bottom edge.
			list.setPosition((width - list.getWidth()) / 2, height - 54);
		}
	}

	@Override
	public final void onShow() {

		// Size is set before centring on every show.
		setSize(800, 480);
		centerOnScreen();
		// Later shows only resize and recentre, so children are never added twice.
		if (!initialized) {
			if (closeButton == null) {
				closeButton = new PartButton();
				closeButton.setSize(60, 60);
				closeButton.setPosition(width - closeButton.getWidth(), 0);
				add(closeButton);
			}
			list = new com.solnonia.widget.IconRow();
			list.setDirection((byte) 1);
			add(list);

			shelf = new PagedListView((byte) 1);
			shelf.setPosition(30, 122);
			shelf.setSize(735, 272);
			add(shelf);

		}
		initialized = true;
	}

}
