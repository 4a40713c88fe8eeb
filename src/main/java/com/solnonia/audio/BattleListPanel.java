/*
 * A 264x325 panel that lists one PowerCellWidget per SoulGroup in a single-column scrolling grid.
 * setCells, or setSouls, rebuilds the cells list and the grid from the given groups. Releasing a
 * cell moves the highlight to it, onStop clears it, and a hit hides the panel and hands the cell's
 * power value to GameScreen.soulPanel. The panel is drawn over one cached background image.
 */
package com.solnonia.audio;

import com.solnonia.network.GameScreen;
import com.solnonia.ui.BaseScreen;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 战斗单元列表面板，点选一项后关闭并交给 soulPanel
 */
public final class BattleListPanel extends BaseScreen {
	/**
	 * Mirrors the widgets in list; after any non-null setCells call both hold the same cells in
	 * the same order.
	 */
	public List cells;
	GridListView list;
	/**
	 * The last cell touched; onRelease uses it to clear the previous highlight, so at most one
	 * cell stays highlighted.
	 */
	PowerCellWidget selectedCell;

	public BattleListPanel() {
		list = null;
		selectedCell = null;
		cells = new ArrayList();
		setSize(264, 325);
		// x centres the panel horizontally, then shifts it 240 right; y works from a fixed 480
		// height. For an 800x480 screen: x = 240 + (800-264)/2 = 508, y = 76 + 0 = 76.
		setPosition(240 + (EngineDispatcher.getScreenWidth() - width) / 2, 76 + (EngineDispatcher.getScreenHeight() - 480) / 2);
		list = new GridListView();
		list.setSize(244, 305);
		list.setScrollMode(1);
		list.setPosition(10, 10);
		// setCells repeats this same arrange call after it refills the grid.
		list.arrange(0x7fffffff, 1, 235, 6);
		add(list);
	}

	@Override
	public final void onHit(Widget event, TouchEvent touch) {

		if (event instanceof PowerCellWidget) {
			selectedCell = (PowerCellWidget) event;
			// Clicking clears the highlight, hides the panel and passes the cell's power value,
			// the group slot, to soulPanel, then unlocks it.
			selectedCell.highlighted = false;
			setShown(false);
			// GameScreen.soulPanel must already exist when a cell is hit, or this line throws.
			GameScreen.soulPanel.setSelected(selectedCell.getPower());
			GameScreen.soulPanel.locked = false;
		}
	}

	@Override
	public final void onHide() {

	}

	@Override
	protected final void paintSelf(Renderer g, int x, int y, int flag) {

		SpriteImage sprite = ImageCache.get(2888);
		// Nothing is drawn until the cache returns the image.
		if (sprite != null) {
			sprite.drawRegion(g, x, y, 264, 325, 20, 20);
		}
	}

	public final void setCells(List groups) {

		// A null list leaves both cells and the grid as they were.
		if (groups != null) {
			if (!cells.isEmpty()) {
				cells.clear();
			}
			// Each SoulGroup gives label, quota (shown as combat power), rank (shown as "Lv") and
			// slot, which becomes the cell's power and its bar image id.
			for (int i = 0; i < groups.size(); i++) {
				PowerCellWidget cell = new PowerCellWidget(((SoulGroup) groups.get(i)).label,
						((SoulGroup) groups.get(i)).quota, ((SoulGroup) groups.get(i)).rank,
						((SoulGroup) groups.get(i)).slot);

				cells.add(cell);
			}
			// Old widgets are removed first, so an empty groups list leaves the grid empty rather
			// than stale.
			list.removeAll();
			if (!cells.isEmpty()) {
				System.err.println("battleCells  size " + cells.size());
				for (int j = 0; j < cells.size(); j++) {
					list.add((Widget) cells.get(j));
				}

			}
			list.arrange(0x7fffffff, 1, 235, 6);
		}
	}

	@Override
	public final void onStop(Widget event) {

		if (event instanceof PowerCellWidget) {
			selectedCell = (PowerCellWidget) event;
			selectedCell.highlighted = false;
		}
	}

	@Override
	public final void onRelease(Widget widget, TouchEvent event) {

		// Releasing A and then B turns A's highlight off and B's on.
		if (widget instanceof PowerCellWidget) {
			if (selectedCell != null)
				selectedCell.highlighted = false;
			selectedCell = (PowerCellWidget) widget;
			selectedCell.highlighted = true;
		}
	}

	/** PartyReadyListener's name for setCells. */
	public final void setSouls(List groups) {
		setCells(groups);
	}
}
