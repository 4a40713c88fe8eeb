/*
 * Named 24-bit RGB colour ints, each parsed from a six-digit hex string, with no alpha byte.
 */
package com.cyvolia.color;

public interface ColorSlots {

	int colorGreen = Integer.valueOf("32b83b", 16);
	int colorBlue = Integer.valueOf("26a7c6", 16);
	int colorNavy = Integer.valueOf("8021b3", 16);
	int colorYellow = Integer.valueOf("f5ed0c", 16);
	int colorPink = Integer.valueOf("f561db", 16);
	int colorWhite = Integer.valueOf("ffffff", 16);
	int colorGray = Integer.valueOf("6d7270", 16);
}
