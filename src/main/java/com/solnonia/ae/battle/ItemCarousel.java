/*
 * Reveals a set of items one after another in order of priority. setItems rebuilds the items, lays
 * them out on a grid, sorts them and makes the first one visible. Each update advances the visible
 * items that are in view. CarouselItem.advance adds the next item when a fade-in completes and
 * removes one when a fade-out completes, so the two classes share visibleItems and selectedIndex.
 * The carousel finishes once every visible item has faded, and then update and draw do nothing.
 */
package com.solnonia.ae.battle;

import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.platform.Renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

final class ItemCarousel {

	/**
	 * Keyed by label. A duplicate label replaces the earlier entry.
	 */
	HashMap itemsByName;

	/**
	 * Grows one item at a time as fade-ins complete. This is the only list that update and draw
	 * walk.
	 */
	List visibleItems;
	/**
	 * Index in the sorted items of the item most recently made visible. CarouselItem moves it up
	 * and down.
	 */
	int selectedIndex;
	boolean finished;
	/**
	 * Base step for alpha and reveal growth, scaled by CampMatcher.scaleByFrame each frame.
	 */
	int speed;

	List items;

	ItemCarousel(){
		selectedIndex = 0;
		items = new ArrayList();
		itemsByName = new HashMap();
		visibleItems = new ArrayList();
	}

	final void update() {
		if (finished)
			return;

		boolean allFadedOut = true;
		for (int i = visibleItems.size() - 1; i >= 0; i--) {
			CarouselItem item = (CarouselItem) visibleItems.get(i);
			boolean inView = CampMatcher.isInView(item.x, item.y, 0, 0);

			if (!inView)
				continue;

			// a fading item only advances while it is the selected one
			if (item.phase == 1)
				if (i != selectedIndex)
					continue;
			item.advance();
		}
		// An empty visibleItems also counts as all faded and finishes the carousel.
		for (int i = 0; i < visibleItems.size(); i++)
			if (!((CarouselItem) visibleItems.get(i)).faded) {
				allFadedOut = false;
				break;
			}
		if (allFadedOut)
			finished = true;
	}

	final void draw(Renderer canvas, int frame) {
		if (finished) {
			return;
		}
		for (int i = visibleItems.size() - 1; i >= 0; i--)  {
			CarouselItem item = (CarouselItem) visibleItems.get(i);
			boolean inView = CampMatcher.isInView(item.x, item.y, 0, 0);

			if (!inView)
				continue;
			item.draw(canvas, frame);
		}

	}

	@SuppressWarnings("unchecked")
	final boolean setItems(int columns, int[] iconIds, int[] frameIds, String[] names, int[] priorities, int speed){
		finished = false;
		items.clear();
		itemsByName.clear();
		visibleItems.clear();

		// The other arrays must be at least this long, columns must be non-zero, and at least one
		// item is required or items.get below throws.
		int count = iconIds.length;
		List list = items;
		if(list == null) {
			throw new NullPointerException();
		}

		int size = list.size();
		while(true) {
			--size;
			if(size < count) {
				break;
			}

			list.remove(size);
		}

		selectedIndex = 0;
		for(int i = 0; i < count; ++i) {
			int iconId = iconIds[i];
			int frameId = frameIds[i];
			int displayOrder = priorities[i];
			String name = names[i];

			CarouselItem item;
			if(i >= items.size()) {
				item = new CarouselItem(this, iconId, frameId, name);
				items.add(item);
				itemsByName.put(name, item);
			} else {
				item = (CarouselItem)items.get(i);
			}

			item.fullyShown = false;
			item.faded = false;
			// With the phase just set to 0, alpha always starts at 5.
			item.phase = 0;
			item.priority = displayOrder;
			if(item.phase != 0 && item.phase != 3) {
				if(item.phase == 1 || item.phase == 4) {
					item.alpha = 250;
				}
			}
			else {
				item.alpha = 5;
			}

			// Grid cells follow input order. For example, with 3 columns, i = 4 gives x =
			// itemWidth and y = 465. Sorting comes later, so the reveal order follows priority,
			// not position.
			item.setPosition(0 + i % columns * item.itemWidth, 0 + i / columns * item.targetWidth);
		}

		// Sorts by ascending priority (see CarouselItem.compareTo).
		Collections.sort(items);
		visibleItems.add(items.get(selectedIndex));
		this.speed = speed;
		return true;
	}
}
