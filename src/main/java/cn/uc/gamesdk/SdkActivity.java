/*
 * Hosts SDK screens and forwards its lifecycle to an SdkCallbackListener as integer codes: 1
 * start, 3 new intent, 4 save state, 5 restore state, 6 finish, 7 low memory, 8 stop, 9 resume, 10
 * pause, 12 configuration change. On a fresh create it reads the "data" bundle from the launching
 * intent and passes it, with itself, to the IDispatcher obtained for the bundle's "from" value;
 * otherwise it finishes. Every forward checks for a null listener, so events before setListener
 * are dropped.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.gamesdk.loader.DexLoader;
import cn.uc.gamesdk.log.SdkLog;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.IDispatcher;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

public class SdkActivity extends Activity implements IActivityControl {

	private static final String CLASS_NAME = "SdkActivity";
	private SdkCallbackListener listener = null;

	@Override
	public void finish() {

		Log.d(CLASS_NAME, "==finish==");

		// Code 6 is sent at most once per listener, because the listener is cleared before the
		// activity finishes.
		if (listener != null) {
			listener.callback(6, null);
			listener = null;
		}
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Log.d(CLASS_NAME, "==onConfigurtionChanged==");

		super.onConfigurationChanged(newConfig);
		if (listener != null) {
			Bundle data = new Bundle();
			// The key is spelled "configuratin"; the listener must read that exact key.
			data.putParcelable("configuratin", newConfig);
			listener.callback(12, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d(CLASS_NAME, "==onCreate==");

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().getDecorView().setDrawingCacheEnabled(true);
		// Only a fresh start is dispatched; a recreated activity is closed

		if (null == savedInstanceState) {
			// A missing "data" extra makes the getString call throw NullPointerException.
			Bundle data = getIntent().getBundleExtra("data");
			String from = data.getString("from");
			IDispatcher imp = DexLoader.getInstance().getDispatcherByName(from);
			if (null != imp) {
				imp.invoke(Commands.ActivityCallback, data, this, null);
			} else {
				SdkLog.logWarnMessage(CLASS_NAME, "onCreate",
						"\u4e0d\u80fd\u83b7\u53d6\u5165\u53e3\u5b9e\u4f8b\uff0c\u9700\u8981\u91cd\u65b0\u521d\u59cb\u5316");
				// Without a dispatcher for this "from" value the activity closes at once.
				finish();
			}
		} else {
			SdkLog.logWarnMessage(CLASS_NAME, "onCreate",
					"SdkActivity\u88ab\u9500\u6bc1,\u9700\u8981\u91cd\u65b0\u521d\u59cb\u5316");
			finish();
		}
	}

	@Override
	protected void onDestroy() {

		Log.d(CLASS_NAME, "==onDestroy==");

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d(CLASS_NAME, "==onKeyDown==");

		// Only Back reaches super; the activity finishes when super reports it handled, and false
		// is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (super.onKeyDown(keyCode, event))
				finish();
		}
		return false;
	}

	@Override
	public void onLowMemory() {

		Log.d(CLASS_NAME, "==onLowMemory==");

		super.onLowMemory();
		if (null != listener) {
			listener.callback(7, null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		Log.d(CLASS_NAME, "==onNewIntent==");

		// A new intent is forwarded before super.onNewIntent, wrapped in a Bundle under "intent".
		if (null != listener) {
			Bundle data = new Bundle();
			data.putParcelable("intent", intent);
			listener.callback(3, data);
		}
		super.onNewIntent(intent);

	}

	@Override
	protected void onPause() {
		Log.d(CLASS_NAME, "==onPause==");
		super.onPause();
		if (null != listener)
			listener.callback(10, null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(CLASS_NAME, "==onRestoreInstanceState==");
		super.onRestoreInstanceState(savedInstanceState);
		if (null != listener)
			listener.callback(5,
					savedInstanceState);
	}

	@Override
	protected void onResume() {
		Log.d(CLASS_NAME, "==onResume==");
		// Resume is forwarded before super.onResume, unlike start, pause and stop, which forward
		// after super.
		if (null != listener)
			listener.callback(9, null);
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(CLASS_NAME, "==onSaveInstanceState==");
		super.onSaveInstanceState(outState);
		if (null != listener)
			listener.callback(4,
					outState);
	}

	@Override
	protected void onStart() {
		Log.d(CLASS_NAME, "==onStart==");
		super.onStart();
		if (null != listener) {
			listener.callback(1, null);
		}
	}

	@Override
	protected void onStop() {
		Log.d(CLASS_NAME, "==onStop==");
		super.onStop();
		if (null != listener)
			listener.callback(8, null);
	}

	@Override
	public void setListener(SdkCallbackListener listener) {

		this.listener = listener;
	}

}
