/*
 * Chat channel picker. On its first show it builds one label for each channel in
 * ChatScreen.channelTypes except the first entry, named and coloured from labelNames and
 * colorNames and stacked vertically. Tapping a label updates the owner's message placeholder and
 * tab selection, then closes the panel.
 */
package com.solnonia.chat;

import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

final class TextListPanel extends BaseScreen {
	private boolean built;
	final ChatScreen owner;
	
	TextListPanel(ChatScreen owner) {
		this.owner = owner;
	}
	
	TextListPanel(ChatScreen owner, byte ignored) {
		this(owner);
	}

	@Override
	public final void onHit(Widget source, TouchEvent touch) {
		for (int i = 0; i < getChildCount(); ++i) {
			if (getChild(i) == source) {
				// Child i stands for channelTypes[i + 1], because entry 0 was skipped when the
				// labels were built.
				int channel = ChatScreen.channelTypes[i + 1];
				owner.updateMessagePlaceholder(channel);
				// When the owner's first tab is selected, the placeholder is reset with -1.
				// Otherwise the tab at i + 1 is selected, but only if its index equals the chosen
				// channel.
				if (owner.channelTabs[0].isSelected()) {
					owner.updateMessagePlaceholder(-1);
				} else {
					IndexedTextEntry tab = owner.channelTabs[i + 1];
					if (channel == tab.index) {
						tab.setSelected(true);
					}
				}
				setShown(false);
			}
		}
	}

	@Override
	protected final void paintSelf(Renderer g, int x, int y, int anchor) {
		g.setColor(0);
		// Paints a black background with a rounded border of radius 10.
		g.fillRect((float)x, (float)y, this.width, this.height);
		g.setColor(8216921);
		g.drawRoundRect(x, y, this.width, this.height, 10, 10);
	}
	
	@Override
	public final void onShow() {
		if (!built) {
			width = 100;
			for (int i = 0; i < ChatScreen.channelTypes.length - 1; ++i) {
				int channel = ChatScreen.channelTypes[i + 1];
				TextLabel label = new TextLabel((String) ChatScreen.labelNames.get(channel), 18);
				label.color = Geometry.parseColor((String) ChatScreen.colorNames.get(channel), -1);
				// Each label is centred in the 100 px width. Rows are its height plus 20 px apart,
				// starting at y 20.
				label.setPosition((width - label.getWidth()) / 2, (label.getHeight() + 20) * i + 20);
				label.setEnabled(true);
				this.add(label);
			}
			CampMatcher.decorateScreen(this);
			// The size is set after decorateScreen, adding 20 px at the bottom.
			this.setSize(width, height + 20);
			built = true;
		}
		int left = owner.getX() + 85;
		int top = owner.getY() + owner.inputBox.getY();
		// Moves the owner's logPanel to 85 px right of the owner, with its bottom at the top of
		// the input box, using this panel's height.
		owner.logPanel.setPosition(left, top - height);
	}
}
