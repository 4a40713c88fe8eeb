/*
 * Clickable text entry 80 px wide that passes its stored id to ActionDispatcher.triggerFunction
 * before normal click handling.
 */
package com.solnonia.messagelist;

import com.solnonia.ActionDispatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * <p>
 * 消息中的一条记录
 * </p>
 */
final class MessageItem extends TextLabel2 {
	// 点击时交给 ActionDispatcher 的ID
	private int itemId;
	final MessageGroup owner;

	public MessageItem(MessageGroup group, String s) {
		super(s);
		owner = group;
		this.setSize(80, this.getHeight());
	}

	@Override
	protected final boolean handlePress(TouchEvent event) {
		// The int id is narrowed to short, so values above 32767 wrap: 40000 becomes -25536. An id
		// that was never set sends 0.
		ActionDispatcher.triggerFunction((short) itemId);
		return super.handlePress(event);
	}

	public final void setItemId(int id) {
		this.itemId = id;
	}

}
