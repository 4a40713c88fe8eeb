package com.solnonia.companion;

import com.cyvolia.kvm.engine.resource.UiResources;
import com.cyvolia.kvm.engine.ui.Button;
import com.cyvolia.kvm.platform.Graphics;
import com.cyvolia.kvm.platform.Image;

final class IndexedButton extends Button {
	final int index;

	IndexedButton(int idx) {
		this.index = idx;
	}

	@Override
	public final void paint(Graphics g, int x, int y, int key) {
		// When selected, frame number index of image 2799 is drawn as an overlay. Nothing is drawn
		// if the image is missing.
		super.paint(g, x, y, key);
		if (isSelected()) {
			UiResources.prepare();
			Image frames = UiResources.getImage(2799);
			if (frames != null) {
				frames.drawFrame(g, x, y, this.index, 0);
			}
		}
	}
}
