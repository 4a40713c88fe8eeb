/*
 * Measures text at a given size with its own Paint and the default typeface. Instances are cached
 * per size by forSize, and a separate size-18 default is built at class load. The line height is
 * computed once, in the constructor. All measurements truncate float widths to int.
 */
package com.cyvolia.kvm.platform;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;

public final class TextMetrics {

	private static final HashMap cache = new HashMap(4);
	/**
	 * Not stored in the cache, so forSize(18) builds a separate instance.
	 */
	private static TextMetrics defaultInstance = new TextMetrics(18);

	private Paint paint = new Paint();

	private int textSize = 0;
	private Rect bounds = new Rect();

	/** Single char buffer (used for one-char size measuring). */
	private char[] charBuffer = new char[1];
	private Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	private int lineHeight;

	private TextMetrics(int size) {
		paint.setTypeface(this.typeface);
		paint.setTextSize(size);

		Paint.FontMetrics fm = paint.getFontMetrics();

		// For example, ascent -14.2 and descent 3.7 give ceil(17.9) = 18.
		this.lineHeight = (int) Math.ceil(fm.descent - fm.ascent);
		this.textSize = size;
	}

	public static TextMetrics getDefault() {
		return defaultInstance;
	}

	public static TextMetrics forSize(int size) {

		TextMetrics metrics = (TextMetrics) cache.get(size);

		if (metrics == null) {
			metrics = new TextMetrics(size);
			cache.put(size, metrics);
		}

		return metrics;
	}

	/**
	 * Reuses the one-char buffer, so no String is built; this mutates shared instance state.
	 */
	public final int measureChar(char ch) {
		int result;

		charBuffer[0] = ch;

		result = (int) paint.measureText(charBuffer, 0, 1);

		return result;
	}

	public final int measureString(String text) {
		int result;

		result = (int) paint.measureText(text);

		return result;
	}

	public final int getLineHeight() {

		return lineHeight;
	}

	public final int getTextSize() {
		return textSize;
	}

	protected final Typeface getTypeface() {
		return typeface;
	}


	// Other spellings the game calls
	public static TextMetrics get(int size) { return forSize(size); }
	public final int getHeight() { return getLineHeight(); }
	public final int lineHeight() { return getLineHeight(); }
	public final int getSize() { return getTextSize(); }
	public final int stringWidth(String text) { return measureString(text); }
	public final int getStringWidth(String text) { return measureString(text); }

	/** Width of one full-width (CJK) character, which every such character shares. */
	public final int getCharWidth() {
		return measureChar('\u4e2d');
	}

	/** Distance from the top of a line down to the baseline. */
	public final int getBaseline() {
		// ascent is negative above the baseline, so it is negated and rounded up.
		return (int) Math.ceil(-paint.getFontMetrics().ascent);
	}
}
