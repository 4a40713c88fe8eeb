/*
 * Callback for the negative challenge prompt with the same behaviour as the confirm one. Result 0
 * hides dialogManager, and it always returns true.
 */
package com.solnonia.arena;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class ChallengeRetryListener implements DialogCallback
{
	final ArenaScene scene;

	ChallengeRetryListener(ArenaScene paramArenaScene)
	{
		this.scene = paramArenaScene;
	}

	@Override
	public final boolean onResult(Dialog paramDialog, int paramInt) {
		if (paramInt == 0) {
			this.scene.dialogManager.setShowing(false);
		}
		return true;
	}
}
