/*
 * A general's portrait slot that holds the general's fields, paints the portrait centred plus a
 * corner marker labelled by position 1, 2 or 3, and orders itself for sorting. reset sets every
 * field to -1 and clears the image; a slot with position -1 paints nothing.
 */
package com.solnonia.companion;

import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class RankSlot extends ImageView implements Comparable {
	public String name = "";
	public byte position = -1;
	public byte index = -1;
	public boolean showBadge = false;
	public long time = -1L;
	public byte state = -1;
	public int level = -1;
	public byte order = -1;
	boolean selected;

	public RankSlot() {
		setTouchable(true);
		reset();
	}

	@Override
	public final void paintSelf(Renderer g, int x, int v, int h) {
		if (this.position != -1) {
			SpriteImage bg = ImageCache.get(imageId);
			if (bg != null) {
				bg.draw(g, (width - bg.getWidth()) / 2 + x, (height - bg.getHeight()) / 2 + v, 0);
			}
			SpriteImage bmp = ImageCache.get(3035);
			int w = bmp.getWidth();
			int n = bmp.getHeight();
			bmp.draw(g, x, v, 0);

			// 绘制前中后文字
			g.setColor(-1);
			g.setFont(TextMetrics.get(14));
			if (this.position == 1) {
				g.drawString("前", w / 2 + x, n / 2 + v, 3);
			} else if (this.position == 2) {
				g.drawString("中", w / 2 + x, n / 2 + v, 3);
			} else if (this.position == 3) {
				g.drawString("后", w / 2 + x, n / 2 + v, 3);
			}
			// The badge needs both selected and showBadge; the last paint argument is passed on as
			// the badge's draw flags.
			if (this.selected) {
				drawBadge(g, x, v, h);
			}
		}
	}

	@Override
	public final int compareTo(Object o) {
		RankSlot bb = (RankSlot) o;
		int r = -1;
		if (!isUnlocked() || bb.isUnlocked()) {
			if (!isUnlocked() && bb.isUnlocked()) {
				r = 1;
			} else if (this.order <= bb.order) {
				if (this.order < bb.order) {
					r = 1;
				} else if (this.level < bb.level) {
					r = 1;
				} else if (this.level <= bb.level) {
					r = 0;
				}
			}
		}
		return r;
	}

	public final void reset() {
		this.position = -1;
		this.index = -1;
		this.showBadge = false;
		this.time = -1L;
		this.state = -1;
		this.level = -1;
		this.order = -1;
		clearContent();
		imageId = -1;
		setImageId(-1);
	}

	final void drawBadge(Renderer g, int x, int y, int flags) {
		if (this.showBadge) {
			SpriteImage badge = ImageCache.get(3728);
			badge.draw(g, getWidth() + x - badge.getWidth(), getHeight() + y
					- badge.getHeight(), flags);
		}
	}

	public final boolean isUnlocked() {
		return this.state == 1;
	}

	@Override
	public final void setImageId(int id) {
		super.setImageId(id);
		SpriteImage bg = ImageCache.get(2979);
		setSize(bg.getWidth(), bg.getHeight());
	}

	/** The portrait id read with a general, as FormationScreen spells it. */
	final void setCount(int id) {
		setImageId(id);
	}

	/** The portrait id read with a general, as PotentialPanel spells it. */
	final void setTemplateId(int id) {
		setImageId(id);
	}

	@Override
	public final String toString() {
		return TextUtil.dump(this, false);
	}
}
