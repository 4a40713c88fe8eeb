/*
 * Confirmation callback for the arena scene's message box. On confirm it branches on the scene's
 * dialogState: state 0 shows a tip and sends packet 1910, and state 1 triggers function 504. Deny
 * and cancel do nothing.
 */
package com.solnonia.arena;

import com.solnonia.ActionDispatcher;
import com.solnonia.TipDialog;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

final class ArenaDialogHandler implements ConfirmCallback
{
	final ArenaScene scene;

	ArenaDialogHandler(ArenaScene paramArenaScene)
	{
		this.scene = paramArenaScene;
	}

	@Override
	public final void onConfirm(ConfirmDialog paramConfirmDialog) {
		switch (this.scene.dialogState) {
		case 0:
			TipDialog.show();
			ServerManager localServerConn = ServerManager.instance;
			ServerManager.sendToGame(PacketSender.newPacket(1910));
			break;
		case 1:
			ActionDispatcher.triggerFunction((short)504);
		}
	}

	@Override
	public final void onDeny() {
	}

	@Override
	public final void onCancel() {
	}
}
