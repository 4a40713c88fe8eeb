/*
 * Quick-phrase picker for chat. On its first show it builds a single-column scrolling list of
 * labels from SupportMessages.chatPhrases. Tapping a label appends its phrase, coloured, to the
 * owner's messageBuffer, copies the buffer into the input box and closes the panel.
 */
package com.solnonia.chat;

import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.SupportMessages;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

final class MenuPanel extends BaseScreen {
	private boolean built;
	final ChatScreen owner;
	private GridListView menuList;
	
	MenuPanel(ChatScreen owner) {
		this.menuList = new GridListView();
		this.owner = owner;
	}
	
	MenuPanel(ChatScreen owner, byte ignored) {
		this(owner);
	}

	@Override
	public final void onHit(Widget source, TouchEvent touch) {
		// Only label taps act; other touches leave the panel open.
		if (source instanceof TextLabel) {
			TextLabel label = (TextLabel)source;
			HtmlTags.appendColored(this.owner.messageBuffer, label.getText(), "ffffff");
			this.owner.inputBox.setText(this.owner.messageBuffer.toString());
			setShown(false);
		}
	}

	@Override
	public final void onShow() {
		if (!this.built) {
			this.menuList.setPosition(25, 25);
			int maxWidth = 0;
			for (int i = 0; i < SupportMessages.chatPhrases.length; ++i) {
				String phrase = SupportMessages.chatPhrases[i];
				TextLabel label = new TextLabel(phrase);
				label.setEnabled(true);
				this.menuList.add(label);
				maxWidth = Math.max(maxWidth, label.getWidth());
			}

			// The widest phrase sets the list width. The list is 13 rows of 25 px tall, and the
			// panel is 50 px wider and 15 rows of 25 px tall, leaving margins around the list at
			// (25, 25).
			this.menuList.setSize(maxWidth, 13 * 25);
			this.setSize(maxWidth + 50, 15 * 25);
			this.menuList.setScrollDirection(1);
			this.menuList.arrangeGrid(Integer.MAX_VALUE, 1, 0, 20);
			this.add(this.menuList);
			this.built = true;
		}

		this.center();
	}

	@Override
	public final void onHide() {
	}
}
