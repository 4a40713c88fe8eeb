/*
 * A popup with a 3×3 grid of number buttons from 1 to 9. Tapping one sends that number, hides the
 * popup and requests guild info. The widgets are created and placed once, on the first onShow. The
 * info text is reset and centred on every show.
 */
package com.solnonia.legion;

import com.solnonia.ui.BaseScreen;
import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

final class SignInScreen extends BaseScreen {
	private TextLabel2[] numberButtons;
	private SimpleWidget buttonGrid;
	private RichTextView infoLabel;
	private RichTextView hintLabel;
	private boolean initialized;

	public SignInScreen() {
		super();
		numberButtons = new TextLabel2[9];
		buttonGrid = new SimpleWidget();
		infoLabel = new RichTextView();
		hintLabel = new RichTextView();
	}

	@Override
	public final void onHit(Widget component, TouchEvent point) {
		for (int i = 0; i < numberButtons.length; i++) {
			TextLabel2 button = numberButtons[i];
			if (button == component) {
				// Button index i maps to number i + 1, so the top-left button sends 1 and the
				// bottom-right button sends 9; the break stops at the first match.
				LegionPacketHandler.selectNumber(i + 1);
				this.setVisible(false);
				LegionPacketHandler.requestGuildInfo();
				break;
			}
		}
	}

	@Override
	public final void onShow() {
		if (!initialized) {
			setSize(450, 300);
			for (int i = 0; i < numberButtons.length; i++) {
				numberButtons[i] = new TextLabel2(String.valueOf(i + 1));
				// The column is i % 3 and the row is i / 3: the button with i = 4 (number 5) sits
				// at (120, 60).
				numberButtons[i].setLocation(i % 3 * 120, i / 3 * 60);
				buttonGrid.add(numberButtons[i]);
			}

			// The grid is packed after the loop so that its width fits the buttons and it can be
			// centred horizontally.
			CampMatcher.pack(buttonGrid);
			buttonGrid.setLocation((width - buttonGrid.getWidth()) / 2, 100);
			add(buttonGrid);
			infoLabel.setLocation(45, 30);
			add(infoLabel);
			hintLabel.setLocation(45, 60);
			add(hintLabel);
			initialized = true;
		}
		center();
		String string = HtmlTags.parse("选择一个签到数字，与幸运数字相同则得到奖励");
		infoLabel.setText(string);
		// Re-centred after setText because the label's width follows its text.
		infoLabel.setLocation((width - infoLabel.getWidth()) / 2, 30);
	}

	@Override
	public final void onHide() {
	}
}
