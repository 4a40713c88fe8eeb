/*
 * Runs the SDK calls that ChannelSdkImpl posts, on this handler's looper thread, choosing by
 * msg.what: 0 logs in with the shared login listener, 1 builds a PaymentInfo and pays, 2 logs out.
 * Unknown codes are ignored.
 */
package channel.sdk.impl;

import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.PaymentInfo;

final class MessageHandler extends Handler {
	final ChannelSdkImpl owner;

	MessageHandler(final ChannelSdkImpl channelSdkImpl) {
		super();
		owner = channelSdkImpl;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 0:
			try {
				System.err.println("><<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<ucSdkLogin");
				UCGameSDK.defaultSDK().login(owner, owner.loginListener);
			} catch (final UCCallbackListenerNullException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// A fresh PaymentInfo for each payment, taking customInfo as set by the latest
			// "gopay".
			owner.paymentInfo = new PaymentInfo();
			owner.paymentInfo
					.setCustomInfo(owner.customInfo);
			owner.paymentInfo.setServerId(2455);
			owner.paymentInfo.setAmount(0.0F);
			try {
				// Set before pay so the next onAction requests a new order id even if pay throws;
				// that exception is swallowed.
				owner.orderIdPending = true;
				UCGameSDK.defaultSDK().pay(owner.getApplicationContext(),
						owner.paymentInfo, owner.payListener);
			} catch (final UCCallbackListenerNullException callbacknull) {
			}
			break;
		case 2:
			try {
				System.err.println("\u9000\u51fa\u5f53\u524d\u767b\u5f55\u7684\u8d26\u53f7>>>>>>>>>>>>>>\u5fc5\u63a5\u529f\u80fd");
				UCGameSDK.defaultSDK().logout();
			} catch (final UCCallbackListenerNullException e) {

			}
			break;
		default:
			break;
		}
	}
}
