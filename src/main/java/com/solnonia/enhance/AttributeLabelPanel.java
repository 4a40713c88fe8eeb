/*
 * A grid list that paints a vertical placeholder caption whenever it has no children. The caption
 * has one character per line and is centred on the panel's width. When fiveSlots is set, five
 * characters are drawn 70 pixels apart. Otherwise three characters fall 105, 210 and 315 pixels
 * below the top.
 */
package com.solnonia.enhance;

import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

final class AttributeLabelPanel extends GridListView {
	boolean fiveSlots;
	private int halfWidth;

	@Override
	public final void setSize(final int newWidth, final int newHeight) {
		super.setSize(newWidth, newHeight);
		this.halfWidth = newWidth / 2;
	}

	@Override
	public final void paintSelf(final Renderer renderer, final int x, final int y, final int time) {
		super.paintSelf(renderer, x, y, time);
		// placeholder text drawn vertically when the list is empty
		if (this.children.isEmpty()) {
			renderer.setPalette(TextMetrics.forSize(24));
			renderer.setColor(6250335);
			// This is recomputed from the paint origin on every frame, so the value that setSize
			// stored is replaced before any text is drawn.
			this.halfWidth = x + this.width / 2;
			if (this.fiveSlots) {
				renderer.drawText("无", this.halfWidth, y + 70, 33);
				renderer.drawText("升", this.halfWidth, y + 70 * 2, 33);
				renderer.drawText("级", this.halfWidth, y + 70 * 3, 33);
				renderer.drawText("装", this.halfWidth, y + 70 * 4, 33);
				renderer.drawText("备", this.halfWidth, y + 70 * 5, 33);
			} else {
				renderer.drawText("无", this.halfWidth, y + 105, 33);
				renderer.drawText("装", this.halfWidth, y + 70 * 3, 33);
				renderer.drawText("备", this.halfWidth, y + 70 * 5 - 35, 33);
			}
		}
	}
}
