/*
 * A grid list that recomputes its row and column counts from its own size whenever the grid layout
 * is set. The counts use 75-pixel cells with gaps enlarged by 2, and are never reported below 1.
 * PartButton children are added to and removed from a selection group in step with the list. Each
 * new instance marks both static shared widgets as shared.
 */
package com.solnonia.inventory;

import com.solnonia.ui.CloseDialogAction;
import com.solnonia.widget.ItemSaleDialog;
import com.solnonia.widget.MessagePanel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;

import java.util.List;

/**
 * Grid of fixed 75-pixel cells. Any PartButton child also joins a shared PartButtonGroup, so
 * selecting one cell clears the others.
 */
public final class ItemGridPanel extends GridListView {
	public static final ItemSaleDialog cellTemplate = new ItemSaleDialog(
			CloseDialogAction.INSTANCE);
	public static final MessagePanel scrollHelper = new MessagePanel();
	/** Another name the game uses for cellTemplate. */
	public static final ItemSaleDialog instance = cellTemplate;

	List items;
	boolean horizontal;

	private int columnCount;
	private int rowCount;
	private PartButtonGroup selectionTracker = new PartButtonGroup();

	public ItemGridPanel() {
		ItemGridPanel.cellTemplate.setShared(true);
		ItemGridPanel.scrollHelper.setShared(true);
	}

	@Override
	public final void setGridLayout(final int maxRows, final int maxColumns, int hGap, int vGap) {
		super.setGridLayout(maxRows, maxColumns, hGap, vGap);
		// The extra 2 pixels per gap apply only to these counts; the superclass receives the gaps
		// as passed.
		hGap += 2;
		vGap += 2;
		// a partly visible last row or column along the scrolling axis counts as one
		if (this.horizontal) {
			// The counts use the current size and direction, so both must be set before
			// setGridLayout. Horizontal example: height 160 with vGap 8 gives 160 / 85 = 1 row,
			// and since 85 < 160, rowCount becomes 2.
			this.columnCount = this.width / (hGap + 75);
			final int rows = this.height / (vGap + 75);
			this.rowCount = rows + ((rows * (vGap + 75) >= this.height) ? 0 : 1);
			return;
		}
		final int columns = this.width / (hGap + 75);
		this.columnCount = columns + ((columns * (hGap + 75) >= this.width) ? 0 : 1);
		this.rowCount = this.height / (vGap + 75);
	}

	@Override
	public final void add(final Widget child) {
		super.add(child);
		if (child instanceof PartButton) {
			this.selectionTracker.add((PartButton) child);
		}
	}

	@Override
	public final void setDirection(final int direction) {
		super.setDirection(direction);
		// Only direction 1 counts as horizontal. The flag affects the counts only at the next
		// setGridLayout call.
		this.horizontal = (direction == 1);
	}

	@Override
	public final int getRowCount() {
		return (this.rowCount > 0) ? this.rowCount : 1;
	}

	@Override
	public final int getColumnCount() {
		return (this.columnCount > 0) ? this.columnCount : 1;
	}

	@Override
	public final Widget removeChildAt(final int index) {
		final Widget removed = super.removeChildAt(index);
		if (removed instanceof PartButton) {
			this.selectionTracker.remove((PartButton) removed);
		}
		return removed;
	}

	@Override
	public final void removeAll() {
		// The group is emptied before the children are removed, so it refers to none of them
		// afterwards.
		this.selectionTracker.clear();
		super.removeAll();
	}
}
