/*
 * Lays out the entries of GameSession.serverList, cast to ServerEntry, as pages of a fixed-size
 * cell grid inside a paged list view. buildGrid creates and sizes the view only on its first call.
 * Every call then recomputes how many cells fit and rebuilds all the pages, and refresh just calls
 * it.
 */
package com.solnonia.loading;

import com.solnonia.session.GameSession;
import com.solnonia.widget.IconRow;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.PagedListView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

import java.util.ArrayList;

public final class ItemGridPage extends Widget {
	PagedListView          container   = null;
	private IconRow scrollPanel = new IconRow();

	final int marginX=20,marginY=20,cellWidth=199,cellHeight=57;

	public ItemGridPage() {
	}

	@Override
	protected final void paintSelf(Renderer renderer, int x, int y, int mode) {
		SpriteImage image = ImageCache.get(2422);
		if (image != null) {
			image.drawStretched(renderer, x, y, this.width, this.height);
		}
	}

	@Override
	protected final void onUpdate(int event) {
	}

	public final void buildGrid() {
		if (this.container == null) {
	        // Own size must be set before the container is sized from it; with the position set
	        // below, this leaves 50 pixels at each side and 110 above and below.
	        this.setSize(EngineDispatcher.getScreenWidth() - 100, EngineDispatcher.getScreenHeight() - 220);
			this.container = new PagedListView();

			this.add(this.container);
			this.container.setPosition(22, 20);
			this.container.setSize(this.width - 44, this.height - 40);
			this.container.enablePaging();
	        this.setPosition(50, 110);

	        this.add(this.scrollPanel);
		}

		int usableWidth = this.width - 20;
		int usableHeight = this.height - 20;
		// Example: width 700 gives a usable 680 and 680 / 219 = 3 columns; height 380 gives 360 /
		// 77 = 4 rows, so a page holds 12 entries on a 637 by 288 panel.
		int targetColumns = Math.max(1, usableWidth / (cellWidth + marginX));
		int rowsPerPage = Math.max(1, usableHeight / (cellHeight + marginY));
		int pageCellWidth = targetColumns * (cellWidth + marginX) - 20;
		int pageCellHeight = rowsPerPage * (cellHeight + marginY) - 20;
		// Old pages are dropped before the entries are regrouped into new panels.
		this.container.removeAll();
		ArrayList accounts = GameSession.serverList;
		
		// With an empty list the view stays empty, and scrollPanel is neither attached nor
		// repositioned.
		if (accounts.size() > 0) {
			// If the area is smaller than one cell, this is still 1, one cell per page.
			int i = targetColumns * rowsPerPage;

			// one panel per page, each holding up to i entries
			int entry = 0;
			while (entry < accounts.size()) {
				SimpleWidget panel = new SimpleWidget();
				int cell = 0;
				for (; cell < i && entry < accounts.size(); entry++, cell++) {
					ServerEntry serverEntry = (ServerEntry) accounts.get(entry);
					// With 3 columns, cell 5 lands at column 2, row 1, which is (438, 77).
					serverEntry.setPosition(cell % targetColumns * (cellWidth + marginX), cell / targetColumns * (cellHeight + marginY));
					panel.add(serverEntry);
				}
				panel.setSize(pageCellWidth, pageCellHeight);
				this.container.add(panel);
	        }
			
			this.scrollPanel.attach(container);
			this.scrollPanel.setPosition((this.width - this.scrollPanel.getWidth())/2, this.height - 16);
			
		}
	}

	// ===== Other spellings callers use =====

	public final void refresh() {
		buildGrid();
	}
}
