/*
 * Reacts to the keyboard's action key in the input field by calling GameSurfaceView.postStop, the
 * same step as the confirm button.
 */
package com.cyvolia.kvm.platform;

import android.view.KeyEvent;
import android.widget.TextView;

final class InputDoneListener implements TextView.OnEditorActionListener {
	public final boolean onEditorAction(TextView textView, int actionId,
			KeyEvent event) {
		GameSurfaceView.postStop();
		// Returning false leaves the event unconsumed, so the editor's default handling still
		// runs.
		return false;
	}
}
