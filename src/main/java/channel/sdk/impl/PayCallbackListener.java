/*
 * Passed to every pay call by MessageHandler; its callback takes no action for any code or
 * message.
 */
package channel.sdk.impl;

import cn.uc.gamesdk.UCCallbackListener;

final class PayCallbackListener implements UCCallbackListener {
	final ChannelSdkImpl owner;

	PayCallbackListener(final ChannelSdkImpl channelSdkImpl) {
		owner = channelSdkImpl;
	}

	@Override
	public final void callback(final int code, final Object msg) {
	}
}
