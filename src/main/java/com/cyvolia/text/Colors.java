/*
 * Holds the highlight colour as the lowercase hex string "ffe014".
 */
package com.cyvolia.text;

public final class Colors {
	public static final String highlight = Integer.toHexString((0xffe014  ));// 深橙色黄

	// Other spellings the game calls
	public static final String HIGHLIGHT = highlight;
}
