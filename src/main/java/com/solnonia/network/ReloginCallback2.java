/*
 * Callback for GameServer's command-990 dialog: every choice index returns the session to login,
 * and the method then returns true.
 */
package com.solnonia.network;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.solnonia.session.GameSession;

final class ReloginCallback2 implements DialogCallback
{
	final GameServer server;

	ReloginCallback2(GameServer server)
	{
		this.server = server;
	}

	@Override
	public final boolean onResult(Dialog dialog, int index) {
		GameSession.logoutToLogin();
		return true;
	}
}
