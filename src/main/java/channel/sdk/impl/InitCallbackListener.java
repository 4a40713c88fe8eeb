/*
 * Prints the message of the SDK's init result and ignores the code; a non-String message throws
 * ClassCastException at the cast.
 */
package channel.sdk.impl;

import cn.uc.gamesdk.UCCallbackListener;

final class InitCallbackListener implements UCCallbackListener {
	final ChannelSdkImpl owner;

	InitCallbackListener(final ChannelSdkImpl channelSdkImpl) {
		owner = channelSdkImpl;
	}

	@Override
	public final void callback(final int code, final Object msg) {
		final String s = (String) msg;
		System.out.println((new StringBuilder()).append("msg:").append(s)
				.toString());
	}
}
