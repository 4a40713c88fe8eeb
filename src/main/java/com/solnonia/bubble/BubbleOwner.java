/*
 * Holds a back-reference to the DiceBubble that created it.
 */
package com.solnonia.bubble;

final class BubbleOwner {
	final DiceBubble owner;

	private BubbleOwner(DiceBubble owner) {
		this.owner = owner;
	}

	BubbleOwner(DiceBubble owner, byte ignored) {
		this(owner);
	}
}
