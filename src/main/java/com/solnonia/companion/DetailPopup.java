/*
 * Draws a general's RankSlot on a button sized to a background sprite; creating it marks the slot
 * selected, or with no slot makes the button untouchable, and focus adds an outer frame.
 */
package com.solnonia.companion;

import com.solnonia.config.ItemStack;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

class DetailPopup extends PartButton {
	final RankSlot owner; 
	int potential;
	long resetCost;
	ItemStack item;
	SortEntry[] entries;
	String[] activateTips;
	
	public DetailPopup(RankSlot owner){
		this.activateTips = new String[4];
		this.owner = owner;
		if (owner != null) {
			owner.selected = true;
		} else {
			setTouchable(false);
		}
		SpriteImage sprite = ImageCache.get(2979);
		if (sprite != null) {
			setSize(sprite.getWidth(), sprite.getHeight());
		}
		setAlignment((byte) 2);
	}

	@Override
	protected final void paintSelf(Renderer g, int x, int y, int flags) {
		SpriteImage sprite = ImageCache.get(2979);
		if (sprite != null) {
			sprite.draw(g, x, y, 0);
		}
		if (this.owner != null) {
			this.owner.draw(g, x, y, flags);
		}
		// 选中时绘制外框
		if (isFocused()) {
			ImageCache.prepare();
			SpriteImage frame = ImageCache.getImage(3617);
			if (frame != null) {
				// The frame reaches 5 pixels past every edge, so a 100x60 button gets a 110x70
				// frame drawn from (x-5, y-5).
				frame.drawStretched(g,x-5,y-5,width+10,height+10);
			}
		}
	}
}
