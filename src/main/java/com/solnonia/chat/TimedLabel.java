/*
 * Chat line label that keeps the time it was created for and is styled and enabled when
 * constructed.
 */
package com.solnonia.chat;

import com.solnonia.widget.TextLabel2;

class TimedLabel extends TextLabel2 {
	final long timestamp;

	public TimedLabel(String text, long timestamp) {
		this.setFrameIds(-1, -1);
		this.setStyledText(text, 5, -1, 65280);
		this.setAlignment((byte)0);
		this.setEnabled(true);
		this.timestamp = timestamp;
	}
}
