/*
 * Speech bubble that blinks on and off at random intervals. setText wraps the text to a third of
 * the screen width, sizes the bubble from it and starts the first visible period. Each draw call
 * then advances a two-state cycle on a CountdownTimer: state 1 paints the bubble for 3 to 6
 * seconds, and state 2 paints nothing for 1 to 3 seconds. Before setText is called, state is 0 and
 * draw paints nothing.
 */
package com.solnonia.bubble;

import com.solnonia.config.CountdownTimer;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

import java.util.Random;

public final class DiceBubble {
	private int width;
	private int height;
	/**
	 * 0 until setText, 1 while the bubble is drawn, 2 while it is hidden.
	 */
	private int state;
	private Random random = new Random();
	private int steps = 0;
	private int roll = 0;
	private RichTextView textView = new EntryListBase();
	private BubbleOwner owner = new BubbleOwner(this, (byte)0);
	private final boolean enabled;
	private CountdownTimer dice;

	public DiceBubble() {
		enabled = true;
		if (enabled) {
			dice = new CountdownTimer(false, true);
		}
	}

	/**
	 * The body is drawn 10 px shorter than the full height, which leaves room for the tail sprite.
	 * The tail is placed at the horizontal middle, 12 px above the bottom. The text starts 10 px
	 * in from the left and is centred vertically in the whole height.
	 */
	private void drawBubble(Renderer g, int x, int y) {
		BubbleOwner bubbleOwner = owner;
		int bubbleWidth = width;
		int bubbleHeight = height;
		SpriteImage body = ImageCache.get(3826);
		if (body != null) {
			body.drawRegion(g, x, y, bubbleWidth, bubbleHeight - 10, 10, 10);
		}
		SpriteImage tail = ImageCache.get(2839);
		if (tail != null) {
			tail.drawFrame(g, x + bubbleWidth / 2, y + bubbleHeight - 12, 0);
		}
		textView.setAnchor(0);
		textView.drawAt(g, x + 10, (height - textView.getTextHeight()) / 2 + y, 0);
	}

	public final int getWidth() {
		return width;
	}

	public final void draw(Renderer g, int x, int y) {
		int i;
		if (!enabled) {
			drawBubble(g, x, y);
		} else {
			i = state;
			switch(i) {
			case 1:
				drawBubble(g, x, y);
				// The timer is checked only inside draw, so the cycle advances only while draw
				// keeps being called.
				if (dice.isFinished()) {
					state = 2;
					// nextInt(3)+1 gives a hidden period of 1, 2 or 3 seconds.
					roll = random.nextInt(3)+1;
					dice.startSeconds(roll);	
				}
				return;
				
			case 2:
				if (dice.isFinished()) {
					state = 1;
					// nextInt(4)+3 gives a visible period of 3 to 6 seconds.
					steps = random.nextInt(4) + 3;
					dice.startSeconds(steps);
				}
				return;
			}
		}
	}

	public final void setText(String text) {
		if (TextUtil.isEmpty(text)) {
			throw new NullPointerException(text);
		}
		textView.setText(text, EngineDispatcher.getScreenWidth() / 3);
		// The margins are 10 px on each side and 40 px in total height. For example, text 150×40
		// gives a bubble 170×80.
		width = textView.getTextWidth() + 20;
		height = textView.getTextHeight() + 40;
		if (enabled) {
			steps = random.nextInt(4) + 3;
			dice.startSeconds(steps);
			state = 1;
		}
	}

	public final int getHeight() {
		return height;
	}

}
