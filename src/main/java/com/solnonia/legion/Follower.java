/*
 * A list entry button that paints a follower's icon, two lines of text, an optional marker and a
 * checked or shaded state, and orders itself for sorting. WorshipScreen fills the fields from a
 * packet, calls layoutIcon, sets a group, and sorts a list of these with compareTo before adding
 * them to its follower list.
 */
package com.solnonia.legion;

import com.solnonia.Painter;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * 信徒
 */
class Follower extends PartButton implements Comparable {
	String name;
	String title;
	int faith;
	int maxFaith;
	short level;
	/**
	 * Chooses which text is shown and whether an unchecked entry is shaded; it is also the first
	 * sort key in compareTo.
	 */
	boolean dormant;
	boolean showMarker;
	int iconId;
	String description;
	short order;

	public Follower() {
		super();
		this.name = "";
		this.title = "";
		this.showMarker = true;
		setStyle((byte) 2);
		setSize(210, 80);
	}

	@Override
	public final void paintSelf(Renderer g, int i, int j, int k) {
		SpriteImage icon = ImageCache.get(this.iconId);
		if (icon != null) {
			icon.draw(g, i, j, 0);
		}

		int lineHeight = TextMetrics.getDefault().getLineHeight();
		// Centres the two text lines vertically: with height 80 and a line height of 20, y2 = j +
		// (80 - 40) / 2 = j + 20.
		int y2 = j + (this.height - lineHeight * 2) / 2;

		g.setFont(TextMetrics.getDefault());
		if (this.dormant) {
			g.setColor(16755247);
			g.drawString(this.name + " Lv" + this.level, i + 80, y2, 0);
			g.setColor(48648);
			g.drawString(this.faith + "/" + this.maxFaith, i + 80, y2 + lineHeight, 0);
		} else {
			g.setColor(16755247);
			g.drawString(this.name, i + 80, y2, 0);
			g.setColor(48648);
			g.drawString(this.title, i + 80, y2 + lineHeight, 0);
		}

		if (this.showMarker) {
			SpriteImage marker = ImageCache.get(3066);
			marker.draw(g, i + (this.width - marker.getWidth()) / 2, j - 5, 0);
		}

		// The checked highlight returns early, so a checked entry is never shaded, even when it is
		// not dormant.
		if (this.isChecked()) {
			CampMatcher.drawHighlight(g, i, j, this.width, this.height);
			return;
		}

		if (!this.dormant) {
			Painter.drawShade(g, 160, i, j, this.width, this.height, 0);
		}
	}

	@Override
	public int compareTo(Object obj) {
		Follower follower = (Follower) obj;
		if (this.dormant && !follower.dormant) {
			return -1;
		}

		if (!this.dormant && follower.dormant) {
			return 1;
		}

		if (this.level > follower.level) {
			return -1;
		}

		if (this.level < follower.level) {
			return 1;
		}

		if (this.order < follower.order) {
			return -1;
		}

		if (this.order > follower.order) {
			return 1;
		}
		return 0;
	}

	/**
	 * Laying out 图标
	 */
	final void layoutIcon() {
		// Matches the button height to the icon height and keeps the width; if the icon is not
		// cached, the constructor's height of 80 stays.
		SpriteImage icon = ImageCache.get(iconId);
		if (icon != null) {
			setSize(width, icon.getHeight());
		}
	}
}
