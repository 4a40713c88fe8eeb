/*
 * Confirm-dialog callback used when switching an existing relation; on selection 0 it resends the
 * add with the handler's stored type and name.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

/**
 * 玩家好友关系确认对话框的回调函数
 */
final class RelationConfirmCallback implements DialogCallback {
	final RelationPacketHandler owner;

	RelationConfirmCallback(RelationPacketHandler handler) {
		this.owner = handler;
	}

	@Override
	public final boolean onResult(Dialog dialog, int selection) {
		// Any other selection sends nothing; true is returned either way.
		if (selection == 0) {
			RelationPacketHandler.sendAddRelation(owner.relationType, owner.targetName);
		}
		return true;
	}
}
