/*
 * Click handler for the confirm button beside the input field; it forwards to
 * GameSurfaceView.postStop.
 */
package com.cyvolia.kvm.platform;

import android.view.View;

final class InputConfirmClickListener implements View.OnClickListener {
    public final void onClick(View view) {
	GameSurfaceView.postStop();
    }
}
