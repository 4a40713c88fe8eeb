/*
 * Acts on messages posted through Platform's handler, on the thread whose looper that handler
 * uses. Code 1 builds an AlertDialog from a PromptDialog; every other code runs msg.obj when it is
 * a Runnable.
 */
package com.cyvolia.kvm.platform;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			PromptDialog dialog = (PromptDialog) msg.obj;
			AlertDialog.Builder builder = new AlertDialog.Builder(Platform.app);
			// Not cancelable, so back presses or outside taps can't dismiss it; only a button
			// closes it, and that reaches onResult.
			builder.setCancelable(false);
			builder.setTitle(dialog.title);
			builder.setMessage(dialog.message);
			builder.setPositiveButton(dialog.positiveText,
					new PositiveClickListener(dialog));
			// The neutral button appears only when neutralText was set; pressing it calls onResult
			// with 1 instead of 0.
			if (dialog.neutralText != null) {
				builder.setNeutralButton(dialog.neutralText,
						new NeutralClickListener(dialog));
			}
			builder.show();
			break;
		default:
			Object obj = msg.obj;
			// Null and non-Runnable payloads are silently ignored.
			if ((obj != null) && (obj instanceof Runnable)) {
				((Runnable) obj).run();
			}
			break;
		}
	}
}
