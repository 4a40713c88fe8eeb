/*
 * Card picker dialog with a column of quality buttons on the left and a paged grid of up to
 * fifteen ItemCellWidgets per page. setAllCards stores the full list. filterByType shows all cards
 * for type −1, or only those whose frame equals the type. showCards rebuilds the pages and pager
 * row and sets emptyHint, so paintSelf draws a notice when nothing matches. Tapping a card hands
 * it with selectedType to GameScreen.soulPanel.onSoulSelected and hides the dialog.
 */
package com.solnonia.audio;
import com.cyvolia.kvm.engine.widget.PagedListView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.Widget;

import com.solnonia.network.GameScreen;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.IconRow;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.List;

public final class SoulSelectDialog extends com.cyvolia.kvm.engine.WidgetNode
{

	/**
	 * Filled by setAllCards, which copies the caller's elements into this separate list.
	 */
	private List allCards = new ArrayList();
	com.cyvolia.kvm.engine.widget.PagedListView cardPages = null;
	com.cyvolia.kvm.engine.widget.GridListView groupList = null;
	/**
	 * −1 means no quality filter, and hiding the dialog resets it to this value.
	 */
	private byte selectedType = -1;
	boolean emptyHint;
	IconRow pageNav;
	/**
	 * Static, so every instance shares one selection group.
	 */
	static final com.cyvolia.kvm.engine.widget.PartButtonGroup buttonGroup = new com.cyvolia.kvm.engine.widget.PartButtonGroup();

	public SoulSelectDialog(ArrayList buttons)
	{
		setSize(750, 350);
		// Centred horizontally; vertically it is offset 106 from a 480-high layout, e.g. a 480
		// screen gives y 106 and a 600 screen gives y 166.
		setPosition((EngineDispatcher.getScreenWidth() - width) / 2, 106 + (EngineDispatcher.getScreenHeight() - 480) / 2);
		groupList = new com.cyvolia.kvm.engine.widget.GridListView();
		groupList.setSize(132, 305);
		groupList.setPosition(23, 34);
		groupList.setOrientation(1);
		groupList.arrangeGrid(2147483647, 1, 102, 14);
		add(groupList);

		pageNav = new IconRow();
		pageNav.setDirection((byte)2);
		add(pageNav);

		cardPages = new com.cyvolia.kvm.engine.widget.PagedListView((byte)2);
		cardPages.setSize(450, 264);
		cardPages.setPosition(210, 40);
		add(cardPages);
		buildTypeButtons(buttons);
	}

	private void buildTypeButtons(ArrayList buttons)
	{
		if (buttons != null) {
			groupList.removeAll();
			if (!buttons.isEmpty()) {
				for (int i = 0; i < buttons.size(); i++) {
					// New ItemButtons are built from each source's name and kind, so the caller's
					// buttons are never added to this grid.
					String str = ((ItemButton)buttons.get(i)).name;
					byte type = ((ItemButton)buttons.get(i)).getKind();
					ItemButton s = new ItemButton(str, type);
					s.setGroup(buttonGroup);
					groupList.add(s);
					// The first button starts selected.
					if (i == 0) {
						s.setSelected(true);
					}
				}
				System.err.println("button_Group size :" + buttonGroup.size());
			}
			groupList.arrangeGrid(2147483647, 1, 102, 14);
		}
	}

	public final void filterByType(byte type)
	{
		selectedType = type;
		// Only a button whose kind matches is marked; with no match, e.g. type −1, none is changed
		// here.
		for (int i = 0; i < buttonGroup.size(); i++) {
			ItemButton s = (ItemButton)buttonGroup.get(i);
			if (selectedType == s.getKind()) {
				s.setSelected(true);
			}
		}
		List filtered = new ArrayList();
		if (!filtered.isEmpty()) {
			filtered.clear();
		}
		if (!allCards.isEmpty()) {
			// Type −1 shows every stored card and returns early.
			if (type == -1) {
				showCards(allCards);
				return;
			}
			// Cards are matched by frame number against the type byte.
			for (int i = 0; i < allCards.size(); i++) {
				if (((ItemCellWidget)allCards.get(i)).getFrame() == type)
					filtered.add(allCards.get(i));
			}
		}
		// With no stored cards this passes an empty list, which turns on emptyHint.
		showCards(filtered);
		// Clearing the temporary list leaves the cards already placed on pages in place.
		filtered.clear();
	}

	@Override
	public final void onHit(com.cyvolia.kvm.engine.widget.Widget component, TouchEvent event)
	{
		if ((component instanceof ItemCellWidget)) {
			ItemCellWidget s = (ItemCellWidget)component;
			System.out.println("sp itemID :" + s.getItemId());
			// selectedType is passed before setShown(false) resets it to −1, so this order must
			// stay.
			GameScreen.soulPanel.onSoulSelected((ItemCellWidget)component, selectedType);
			setShown(false);
		} else if ((component instanceof ItemButton)) {
			ItemButton type = (ItemButton)component;
			// filterByType sets selectedType again from the same kind.
			selectedType = type.getKind();
			filterByType(((ItemButton)component).getKind());
			System.out.println("s.colorType   " + (int) type.kind);
		} else if (CampMatcher.isCloseHit(event, this, 38)) {
			setShown(false);
			GameScreen.soulPanel.showLoading = false;
		}
	}

	@Override
	public final void paintSelf(Renderer canvas, int offsetX, int offsetY, int alpha)
	{
		SpriteImage background = ImageCache.getImage(2888);
		if (background != null) {
			background.drawStretched(canvas, offsetX, offsetY, width, height, 20, 20);
		}

		SpriteImage closeButton = ImageCache.getImage(3467);
		if (closeButton != null) {
			closeButton.draw(canvas, width + offsetX - closeButton.getWidth() - 8, offsetY + 8, alpha);
		}

		if (emptyHint) {
			canvas.setColor(16769044);
			canvas.drawString("没有对应品质的魂卡,请选择其它品质魂卡！", offsetX + 240, offsetY + 156, 0);
		}
	}

	public final void showCards(List items)
	{
		cardPages.removeAll();
		// The hint is cleared on every rebuild and turned back on only for an empty list.
		emptyHint = false;
		remove(pageNav);
		if (items.isEmpty()) {
			emptyHint = true;
		} else {
			// Ceiling division: 16 cards gives 15/15+1 = 2 pages.
			int totalPages = (items.size() - 1) / 15 + 1;
			int index = 0;
			// As in SoulAbsorbPanel, the inner loop builds every page, so the outer loop runs
			// once.
			while (index < totalPages) {
				int pageCount = 0;
				while (pageCount < items.size()) {
					com.cyvolia.kvm.engine.widget.SimpleWidget panel = new com.cyvolia.kvm.engine.widget.SimpleWidget();
					panel.setSize(450, 264);
					int slotCount = 0;
					// up to 15 cards per page, five per row
					while ((slotCount < 15) && (pageCount < items.size())) {
						ItemCellWidget card = (ItemCellWidget)items.get(pageCount);
						// Five columns with a 10-pixel horizontal and an 8-pixel vertical gap;
						// slot 7 lands in column 2, row 1.
						card.setPosition(slotCount % 5 * (card.getWidth() + 10), slotCount / 5 * (card.getHeight() + 8));
						panel.add(card);
						slotCount++;
						pageCount++;
					}
					System.err.println("park.getComponentCount()  :" + panel.getComponentCount());
					cardPages.add(panel);
					index++;
				}
			}
			System.err.println("   ___getNowPage " + cardPages.getCurrentPage());
			if (cardPages.getCurrentPage() > 0) {
				cardPages.setCurrentPage(1);
			}
			cardPages.refresh();

			pageNav.setPager(cardPages);
			// Centred against the dialog height; e.g. 350, pager height 20 and 2 pages give
			// (350−40)/2 = 155.
			pageNav.setPosition(700, (height - pageNav.getHeight() * totalPages) / 2);
			add(pageNav);
		}
	}

	@Override
	public final void onShow()
	{
	}

	@Override
	public final void setShown(boolean visible)
	{
		super.setShown(visible);
		// Only hiding resets the filter; showing keeps the last one.
		if (!visible)
			selectedType = -1;
	}

	@Override
	protected final void paintChildren(Renderer canvas, int offsetX, int offsetY, int alpha)
	{
		super.paintChildren(canvas, offsetX, offsetY, alpha);
	}

	public final void setAllCards(List cards)
	{
		// The old contents are replaced rather than appended to.
		if (!allCards.isEmpty())
			allCards.clear();
		allCards.addAll(cards);
	}

	@Override
	public final void onHide()
	{
	}
}
