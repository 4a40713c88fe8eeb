/*
 * A fixed-slot button in the idol strip. It paints a framed portrait and a pulsing overlay on the
 * slot whose index equals the shared selectedIndex. It also paints a checked overlay or a shade, a
 * label coloured by tier below the button, and an arrow at its left edge on each slot after the
 * first.
 */
package com.solnonia.legion;

import com.solnonia.Painter;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.Oscillator;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * 供奉
 */
class Idol extends PartButton {
	byte tier;
	String label = "";
	int portraitId;
	int rankIndex;
	boolean notFirst;
	String detail = "";
	/**
	 * Shared by all instances: WorshipScreen sets it to the selected slot, and paintSelf compares
	 * it with this button's slot.
	 */
	static int selectedIndex;
	private static final Oscillator palette = new Oscillator();
	final int slot;

	public Idol(int slotIndex) {
		super();
		slot = slotIndex;
		setStyle((byte) 2);
		setSize(100, 68);
	}

	@Override
	protected final void paintSelf(Renderer g, int i, int j, int k) {
		SpriteImage border = ImageCache.get(2979);
		SpriteImage portrait = ImageCache.get(portraitId);
		// The label sits below the button's own bounds, 5 pixels past its height.
		int labelY = j + height + 5;
		// 68×68 is the overlay size used when the portrait is not cached; the border is drawn only
		// when the portrait exists.
		int iconWidth = 68;
		int iconHeight = 68;
		if (portrait != null) {
			iconWidth = portrait.getWidth();
			iconHeight = portrait.getHeight();
			border.draw(g, i + (width - border.getWidth()) / 2, j, 0);
			portrait.draw(g, i + (width - iconWidth) / 2, j + (border.getHeight() - iconHeight) / 2, 0);
		}

		int saved;
		if (slot == selectedIndex) {
			saved = g.getAlpha();
			// Alpha is saved and restored around the pulsing overlay so later drawing is not
			// faded.
			g.setAlpha(palette.advance(CampMatcher.tick(10)));
			CampMatcher.drawImage(g, 5321, i + (width - iconWidth) / 2, j, iconWidth, iconHeight);
			g.setAlpha(saved);
		} else if (!isChecked()) {
			Painter.drawShade(g, 160, i, j, width, height + 2, 0);
		}

		if (isChecked()) {
			CampMatcher.drawImage(g, 2954, i + (width - iconWidth) / 2, j, iconWidth, iconHeight);
		}

		g.setFont(TextMetrics.getDefault());
		// The label colour is looked up by tier in a shared table.
		g.setColor(((Integer) ProtocolHandler.intTable.get(tier)).intValue());
		g.drawString(label, i + width / 2, labelY, 1);

		if (notFirst) {
			SpriteImage arrowSprite = ImageCache.get(3244);
			arrowSprite.draw(g, i - arrowSprite.getWidth() / 2, j + (border.getHeight() - arrowSprite.getHeight()) / 2, 0);
		}

	}

	/**
	 * Only resets the width to 100 and keeps the height, and only when the portrait is cached.
	 */
	final void resizeToContent() {
		SpriteImage portrait = ImageCache.get(portraitId);
		if (portrait != null) {
			setSize(100, height);
		}
	}
}
