/*
 * A 102x45 styled text button that keeps a name and a kind and colours its text with the Integer
 * that ProtocolHandler.intTable returns for the kind.
 */
package com.solnonia.audio;

import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.widget.TextLabel2;

/**
 * 按 kind 取文字颜色的按钮
 */
final class ItemButton extends TextLabel2 {
	final String name;
	final byte kind;

	public ItemButton(String displayName, byte buttonKind) {
		name = displayName;
		kind = buttonKind;
		setStyle((byte) 2);
		// The lookup must yield an Integer for this kind, or the cast and unboxing throw.
		setTextWithColor(displayName, ((Integer) ProtocolHandler.intTable.lookup(buttonKind)).intValue());
		setFrameIds(2593, 3268);
		setSize(102, 45);
	}

	/**
	 * 
	 * @return 按钮的kind值
	 */
	public final byte getKind() {

		return kind;
	}
}
