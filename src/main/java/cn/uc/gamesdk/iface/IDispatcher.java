/*
 * Contract implemented by Dispatcher. register supplies a context, a listener and a
 * command-to-dispatcher map, getDispatcher looks up a sub-dispatcher by command, and invoke runs a
 * command and returns a Bundle.
 */
package cn.uc.gamesdk.iface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

import java.util.HashMap;

public interface IDispatcher {
	Bundle invoke(Commands commands, Bundle data, Activity activity, UCCallbackListener callback);

	void register(Context context, String serviceName, SdkCallbackListener listener, HashMap dispatcherMap);

	IDispatcher getDispatcher(Commands cmd);

	Context getContext();

	SdkCallbackListener getSdkCallbackListener();
}
