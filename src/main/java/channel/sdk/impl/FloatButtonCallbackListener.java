/*
 * Listener given to createFloatButton; it keeps the creating runnable but takes no action on any
 * callback.
 */
package channel.sdk.impl;

import cn.uc.gamesdk.UCCallbackListener;

final class FloatButtonCallbackListener implements UCCallbackListener {
	final FloatButtonRunnable owner;

	FloatButtonCallbackListener(final FloatButtonRunnable r) {
		owner = r;
	}

	@Override
	public final void callback(final int code, final Object msg) {

	}
}
