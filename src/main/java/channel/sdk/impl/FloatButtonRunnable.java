/*
 * Posted to the UI thread after a successful login; creates the SDK float button and then shows
 * it. Both calls share one try, so a failed create skips show, and either exception is only
 * printed.
 */
package channel.sdk.impl;

import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;

final class FloatButtonRunnable implements Runnable {
	final ChannelSdkImpl owner;

	FloatButtonRunnable(final ChannelSdkImpl channelSdkImpl) {
		owner = channelSdkImpl;
	}

	@Override
	public final void run() {
		try {
			UCGameSDK.defaultSDK().createFloatButton(owner,
					new FloatButtonCallbackListener(this));
			UCGameSDK.defaultSDK().showFloatButton(owner, 100D, 50D,
					true);
		} catch (final UCCallbackListenerNullException callbacknull) {

			callbacknull.printStackTrace();
		} catch (final UCFloatButtonCreateException createfail) {
			createfail.printStackTrace();
		}
	}
}
