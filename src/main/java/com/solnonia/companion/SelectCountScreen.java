/*
 * A 300x200 dialog with one button per value in counts, laid out in a grid. Tapping a button
 * stores its value as the selected count and calls onSelected on every listener in list order;
 * taps on other widgets are ignored.
 */
package com.solnonia.companion;

import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

final class SelectCountScreen extends BaseScreen {
	private TextLabel titleLabel = new TextLabel("选择次数");
	private GridListView countPanel = new GridListView();
	/**
	 * Holds SelectListener objects; any other type fails the cast when a count is tapped.
	 */
	public final ArrayList listeners = new ArrayList();
	private final int[] counts;
	private int selectedCount;
	private TextLabel2[] countButtons;

	public SelectCountScreen(int[] counts) {
		this.counts = counts;
		setSize(300, 200);
		add(this.titleLabel);
		// Centres the title: a 120-pixel title in the 300-wide dialog starts at x = 90.
		this.titleLabel.setPosition((width - this.titleLabel.getWidth()) / 2, 5);
		this.countButtons = new TextLabel2[counts.length];
		this.countPanel.setSize(270, 150);
		this.countPanel.setPosition(40, 60);
		for (int i = 0; i < this.countButtons.length; i++) {
			TextLabel2 countLabel = new TextLabel2(String.valueOf(counts[i]));
			this.countButtons[i] = countLabel;
			countLabel.setImages(3704, 2142);
			this.countPanel.add(countLabel);
		}
		this.countPanel.setLayoutMode(1);
		this.countPanel.layoutGrid(32767, 2, 50, 30);
		add(this.countPanel);
	}

	@Override
	public final void onShow() {
		super.onShow();
		centerOnScreen();
	}

	public final int getSelectedCount() {
		return this.selectedCount;
	}
	
	@Override
	public final void onHide() {
	}
	
	@Override
	public final void onHit(Widget e, TouchEvent event) {
		for (int i = 0; i < this.countButtons.length; i++) {
			if (this.countButtons[i] == e) {
				// The button's index maps straight to counts because both arrays were built in the
				// same order.
				this.selectedCount = this.counts[i];
                for (int j = 0; j < this.listeners.size(); j++) {
                    ((SelectListener)this.listeners.get(j)).onSelected(this);
                }
                return;
			}
		}
	}
}
