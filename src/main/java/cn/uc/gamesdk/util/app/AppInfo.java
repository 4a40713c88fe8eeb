/*
 * The app's package name for log records; null before the SDK has its context.
 */
package cn.uc.gamesdk.util.app;

import android.content.Context;

public class AppInfo {
	public static String getBundleId(Context context) {
		return context == null ? null : context.getPackageName();
	}
}
