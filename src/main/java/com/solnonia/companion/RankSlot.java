package com.solnonia.companion;

import com.solnonia.widget.ObjectDumper;
import com.cyvolia.kvm.engine.resource.Images;
import com.cyvolia.kvm.engine.ui.ImageView;
import com.cyvolia.kvm.platform.Font;
import com.cyvolia.kvm.platform.Graphics;
import com.cyvolia.kvm.platform.Image;

/**
 * position -1 marks an empty slot, which paints nothing.
 */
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
	public final void paint(Graphics g, int x, int v, int h) {
		if (this.position != -1) {
			Image bg = Images.get(imageId);
			if (bg != null) {
				bg.draw(g, (width - bg.getWidth()) / 2 + x, (height - bg.getHeight()) / 2 + v, 0);
			}
			Image bmp = Images.get(3035);
			int w = bmp.getWidth();
			int n = bmp.getHeight();
			bmp.draw(g, x, v, 0);

			// 绘制前中后文字
			g.setColor(-1);
			g.setFont(Font.get(14));
			// position values 1, 2 and 3 select the front, middle and back caption. Other values
			// draw no text.
			if (this.position == 1) {
				g.drawString("前", w / 2 + x, n / 2 + v, 3);
			} else if (this.position == 2) {
				g.drawString("中", w / 2 + x, n / 2 + v, 3);
			} else if (this.position == 3) {
				g.drawString("后", w / 2 + x, n / 2 + v, 3);
			}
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
		// imageId is cleared directly as well as through setImageId.
		imageId = -1;
		setImageId(-1);
	}

	final void drawBadge(Graphics g, int x, int y, int flags) {
		if (this.showBadge) {
			Image badge = Images.get(3728);
			badge.draw(g, getWidth() + x - badge.getWidth(), getHeight() + y
					- badge.getHeight(), flags);
		}
	}

	public final boolean isUnlocked() {
		return this.state == 1;
	}

	@Override
	public final void setImageId(int id) {
		// The size always comes from the frame image 2979, whatever the id, so all slots stay
		// equal-sized.
		super.setImageId(id);
		Image bg = Images.get(2979);
		setSize(bg.getWidth(), bg.getHeight());
	}

	@Override
	public final String toString() {
		return ObjectDumper.dump(this, false);
	}
}
