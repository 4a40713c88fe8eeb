/*
 * Registered by initSdk as the SDK's logout-notify listener and acts on the result code: -10
 * reinitialises the SDK, -11 starts a fresh login with the shared login listener, 0 only logs, and
 * -2 logs and then calls logout again. Other codes are ignored.
 */
package channel.sdk.impl;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;

final class ExitCallbackListener implements UCCallbackListener {
	final ChannelSdkImpl owner;

	ExitCallbackListener(final ChannelSdkImpl channelSdkImpl) {
		owner = channelSdkImpl;
	}

	@Override
	public final void callback(final int code, final Object msg) {
		switch (code) {
		case -10:
			owner.initSdk();
			break;
		case -11:
			try {
				System.err.println("><<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<ucSdkLogin");
				UCGameSDK.defaultSDK().login(owner, owner.loginListener);
			} catch (final UCCallbackListenerNullException e) {
				e.printStackTrace();
			}
			break;
		case 0:
			System.err.println("\u9000\u51fa\u8d26\u53f7\u6210\u529f>>>>>>>>>>>");
			break;
		case -2:
			System.err.println("\u9000\u51fa\u8d26\u53f7\u5931\u8d25>>>>>>>>>>>");
			try {
				System.err
						.println("\u9000\u51fa\u5f53\u524d\u767b\u5f55\u7684\u8d26\u53f7>>>>>>>>>>>>>>\u5fc5\u63a5\u529f\u80fd");
				// A listener-null exception from this logout is swallowed without any output.
				UCGameSDK.defaultSDK().logout();
			} catch (final UCCallbackListenerNullException e) {

			}
			break;
		default:
			break;
		}
	}
}
