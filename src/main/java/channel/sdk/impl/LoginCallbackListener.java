/*
 * Handles login results: on code 0 it passes the SDK session id to the game as a "getlogindata"
 * event and then creates the float button on the UI thread; on -10 it reinitialises the SDK. Other
 * codes do nothing.
 */
package channel.sdk.impl;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;

import com.cyvolia.channel.ChannelManager;

final class LoginCallbackListener implements UCCallbackListener {
	final ChannelSdkImpl owner;

	LoginCallbackListener(final ChannelSdkImpl channelSdkImpl) {
		owner = channelSdkImpl;
	}

	@Override
	public final void callback(final int code, final Object msg) {
		if (code == 0) {
			final String sid = UCGameSDK.defaultSDK()
					.getSid();
			// The session id is a credential and is not written to the log
			System.err.println("sid<>>>>>>>>>>>>>>>>>>>");
			ChannelManager.dispatchEvent("getlogindata", sid);
			owner.runOnUiThread(new FloatButtonRunnable(owner));
		}
		if (code == -10) {
			owner.initSdk();
		}
	}
}
