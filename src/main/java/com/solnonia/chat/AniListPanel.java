/*
 * Emoji picker for the chat screen. On its first show it builds a grid of AniSprite cells, one for
 * each entry of ChatScreen.offsetTable, with five 70 px cells to a row. Tapping a cell appends an
 * ani tag carrying that animation's id and its frame width and height to the owner's
 * messageBuffer. The buffer is then copied into the input box.
 */
package com.solnonia.chat;

import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.cache.Frame;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.TouchEvent;

final class AniListPanel extends BaseScreen {
	private boolean built;
	final ChatScreen owner;
	
	AniListPanel(ChatScreen owner) {
		this.owner = owner;
	}
	
	AniListPanel(ChatScreen owner, byte ignored) {
		this(owner);
	}
	
	@Override
	public final void onHit(Widget source, TouchEvent touch) {
		if (source instanceof AniSprite) {
			AniSprite sprite = (AniSprite)source;
			StringBuilder buffer = owner.messageBuffer;
			
			int aniId = sprite.getImageId();
			
			Frame frame = sprite.frame;
			
			int frameWidth = frame.getWidth();
			int frameHeight = frame.getHeight();
			buffer.append('<').append("ani id=").append(aniId).append(' ').append("width=").append(frameWidth).append(' ').append("height=").append(frameHeight).append('>');
			owner.populateMessageBuffer();
		}
		// Tapping any child closes the panel, but touches on the panel itself leave it open. The
		// input box is refreshed in both cases.
		if (source != this) {
			setShown(false);
		}
		owner.inputBox.setText(owner.messageBuffer.toString());
	}
	
	@Override
	public final void onShow() {
		if (!built) {
			SimpleWidget grid = new SimpleWidget();
			for (int i = 0; i < ChatScreen.offsetTable.length; ++i) {
				int aniId = ChatScreen.offsetTable[i];
				AniSprite sprite = new AniSprite((byte)0);
				sprite.setImageId(aniId);
				sprite.setSize(70, 70);
				// Cells are square, so width is used for both axes. Index 7, for example, lands in
				// column 2 of row 1, at (140, 70).
				sprite.setPosition(sprite.getWidth() * (i % 5), sprite.getWidth() * (i / 5));
				grid.add(sprite);
			}
			CampMatcher.decorate(grid);
			grid.setPosition(35, 35);
			this.add(grid);
			// The grid is placed at (35, 35), and the panel adds 30 + 35 px to its size in each
			// direction.
			this.setSize(grid.getWidth() + 30 + 35, grid.getHeight() + 30 + 35);
			built = true;
			
		}
		this.center();
		// After centring, the panel is shifted right by a third of its centred x.
		this.setPosition(posX + posX / 3, posY);
	}
	
	@Override
	public final void onHide() {
	}
}
