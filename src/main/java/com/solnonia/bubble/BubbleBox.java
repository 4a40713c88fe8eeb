package com.solnonia.bubble;

import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.text.HtmlTags;

/**
 * Rich-text tooltip-style balloon with a directional arrow anchor.
 *
 * Call {@link #setText(String, int)} to lay out the body text and specify
 * the arrow direction, then {@link #draw(Renderer, int, int, int)} to paint.
 */
public final class BubbleBox {
	/** Side of the arrow: 2 puts it on the right, anything else on the left. */
	private int direction;
	/** The already-wrapped rich-text content. */
	private RichTextView text = new RichTextView();

	public final int getTextHeight() {
		return this.text.getTextHeight();
	}

	/**
	 * Text is formatted at size 18 and wrapped to 180 px; empty content throws.
	 */
	public final BubbleBox setText(String content, int dir) {
		if (TextUtil.isEmpty(content)) {
			throw new NullPointerException("图片解说内容为空 :" + content + ",方向dir :" + dir);
		} else {
			this.direction = dir;
			this.text.setText(HtmlTags.format(18, content, "5c3c3a"), 180);
			return this;
		}
	}

	/**
	 * Paints the bubble with its anchor corner at {@code (x, y)}.
	 */
	public final void draw(Renderer g, int x, int y, int anchor) {
		SpriteImage background = ImageCache.get(1848);
		// The frame starts 15 px up-left of the anchor point to give padding.
		int baseX = x - 15;
		int baseY = y - 15;
		if (background != null) {
			// Keeps the bubble on screen: with a screen 800 wide, a baseX of 700 becomes 800 - 180
			// - 30 = 590.
			if (baseX + 180 + 30 >= EngineDispatcher.getScreenWidth()) {
				baseX = EngineDispatcher.getScreenWidth() - 180 - 30;
			}

			// Frame is 210 wide (180 text plus 15 each side) and text height plus 30 tall.
			background.drawFrameBasic(g, baseX, baseY, 210, this.text.getTextHeight() + 30);
			this.text.setAnchor(anchor);
			this.text.drawAt(g, baseX + 15 + (180 - this.text.getTextWidth()) / 2, y, anchor);
		}

		SpriteImage arrow;
		switch(this.direction) {
		case 1:
			arrow = ImageCache.get(4344);
			if (arrow != null) {
				arrow.drawFrame(g, baseX + arrow.getImageWidth() - 15, baseY + 15 + this.text.getTextHeight() + 9, 0);
			}
			break;
		// Direction 2 puts the arrow at the right edge with the mirrored frame -2; any other value
		// uses the left placement.
		case 2:
			arrow = ImageCache.get(4344);
			if (arrow != null) {
				arrow.drawFrame(g, baseX + 180 - arrow.getImageWidth(), baseY + 15 + this.text.getTextHeight() + 9, -2);
			}
			break;
		default:
			arrow = ImageCache.get(4344);
			if (arrow != null) {
				arrow.drawFrame(g, baseX + arrow.getImageWidth() - 15, baseY + 15 + this.text.getTextHeight() + 9, 0);
			}
		}

	}
}
