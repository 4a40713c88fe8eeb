/*
 * One row of the rank list: a 50-pixel-high entry that shows a Grade's title in that grade's
 * colour over a stretched background, with all rows joined to one static button group.
 */
package com.solnonia.companion;

import com.solnonia.config.Grade;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.Renderer;

final class PeerageItem extends SpriteWidget {
	private static final PartButtonGroup sharedPanel = new PartButtonGroup();
	int iconColor;
	String label;
	final Grade rank;

	public PeerageItem(Grade info, int width) {
		this.iconColor = 0;
		this.label = null;
		this.rank = info;
		setAlignment((byte) 2);
		setBackground(3617, PartButton.FILL_MODE);
		setGroup(sharedPanel);
		setSize(width, 50);
		// The colour is looked up by the grade's extra key and unboxed by the cast, so the table
		// needs an entry for every grade given a row.
		this.iconColor =  (Integer) ProtocolHandler.intTable.get(info.extra);
		this.label = info.title;
	}

	@Override
	public final void paintSelf(Renderer g, int x, int y, int attrs) {
		int savedColor = g.getAlpha();
		g.setAlpha(255);
		super.paintSelf(g, x, y, attrs);
		g.setColor(this.iconColor);
		g.setFont(TextMetrics.get(22));
		g.drawString(this.label, width / 2 + x, y+10, 1);
		g.setAlpha(savedColor);
	}
}
