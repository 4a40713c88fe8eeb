package com.solnonia.companion;

import com.solnonia.config.ItemStack;
import com.cyvolia.kvm.engine.resource.Images;
import com.cyvolia.kvm.engine.resource.UiResources;
import com.cyvolia.kvm.engine.ui.Tile;
import com.cyvolia.kvm.platform.Graphics;
import com.cyvolia.kvm.platform.Image;

class DetailPopup extends Tile {
	final RankSlot owner; 
	int pageIndex;
	long timestamp;
	ItemStack stats;
	SortEntry[] entries;
	String[] lines;
	
	/**
	 * A non-null owner is marked selected. A popup without one cannot be touched.
	 */
	public DetailPopup(RankSlot owner){
		this.lines = new String[4];
		this.owner = owner;
		if (owner != null) {
			owner.selected = true;
		} else {
			setTouchable(false);
		}
		Image sprite = Images.get(2979);
		setSize(sprite.getWidth(), sprite.getHeight());
		setAnchor((byte) 2);
	}

	@Override
	protected final void paint(Graphics g, int x, int y, int flags) {
		Image sprite = Images.get(2979);
		sprite.draw(g, x, y, 0);
		if (this.owner != null) {
			this.owner.paint(g, x, y, flags);
		}
		// 选中时绘制外框
		if (isFocused()) {
			UiResources.prepare();
			UiResources.getImage(3617).drawStretched(g,x-5,y-5,width+10,height+10);
		}
	}
}
