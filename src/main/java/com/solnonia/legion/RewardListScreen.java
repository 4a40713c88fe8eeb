/*
 * A 450×300 popup with a title, a message line, a close button and a vertical reward list. The
 * layout is built on the first onShow, and the popup is re-centred on every show.
 */
package com.solnonia.legion;

import com.solnonia.ui.BaseScreen;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.TouchEvent;

final class RewardListScreen extends BaseScreen {
	/**
	 * Left package-visible so other code can fill it; onShow gives it Integer.MAX_VALUE and 1 as
	 * its first two grid arguments.
	 */
	GridListView rewardList;
	private TextLabel rewardTitle;
	private RichTextView messageLabel;
	private SpriteWidget closeButton;
	private boolean initialized;

	public RewardListScreen() {
		super();
		rewardTitle = new TextLabel("获奖列表");
		rewardList = new GridListView();
		messageLabel = new RichTextView();
		closeButton = new SpriteWidget();
	}

	@Override
	public final void onHit(Widget component, TouchEvent point) {
		if (closeButton == component) {
			setVisible(false);
		}
	}

	final void setMessage(String message) {
		messageLabel.setText(message);
		// The popup is re-centred horizontally after the text is set because the label's width
		// depends on the text. Before the first onShow, the 450 width is not yet applied.
		messageLabel.setLocation((width - messageLabel.getWidth()) / 2, 40);
	}

	@Override
	public final void onShow() {
		// The flag stops widgets from being added twice over repeated shows.
		if (!initialized) {
			setSize(450, 300);
			closeButton.setImage(3467, SpriteWidget.NORMAL);
			closeButton.setLocation(width - closeButton.getWidth() - 5, 5);
			add(closeButton);
			rewardTitle.setLocation((width - rewardTitle.getWidth()) / 2, 10);
			add(rewardTitle);
			rewardList.setSize(width - 50, height - 90);
			rewardList.setLocation((width - rewardList.getWidth()) / 2, 75);
			rewardList.setDirection(1);
			// Uses the same grid settings as the follower list in WorshipScreen.
			rewardList.setGrid(2147483647, 1, 0, 10);
			add(rewardList);
			messageLabel.setLocation(45, 40);
			add(messageLabel);
			initialized = true;
		}
		center();
	}

	@Override
	public final void onHide() {
	}
}
