/*
 * Dialog callback that, whatever result is chosen, deactivates the session dialog and the quiz
 * screen, then returns true.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.network.GameScreen;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.solnonia.session.GameSession;

final class DeclineActivityCallback implements DialogCallback {

	@Override
	public final boolean onResult(Dialog dialog, int result) {
        GameSession.dialog.setActive(false);
        GameScreen.quizScreen.setActive(false);
        return true;
    }
}
