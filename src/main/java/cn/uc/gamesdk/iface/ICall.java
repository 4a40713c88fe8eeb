/*
 * A single entry point that takes a command, a data Bundle, an activity and a callback, and
 * returns a Bundle.
 */
package cn.uc.gamesdk.iface;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;

public interface ICall {
	public Bundle call(Commands commands, Bundle data,Activity activityPoxy, UCCallbackListener callback);
}
