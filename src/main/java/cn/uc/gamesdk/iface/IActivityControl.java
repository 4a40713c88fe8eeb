/*
 * Declares the Activity calls an implementation exposes (assets, content resolver, system
 * services, receivers, UI-thread posting and finishing) plus setListener to attach an
 * SdkCallbackListener. The signatures match Activity's own methods of the same names.
 */
package cn.uc.gamesdk.iface;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

public interface IActivityControl {

	public abstract void finish();

	public abstract AssetManager getAssets();

	public abstract ContentResolver getContentResolver();

	public abstract String getPackageName();

	public abstract Object getSystemService(String name);

	public abstract boolean isFinishing();

	public abstract Cursor managedQuery(Uri uri, String[] projection,
		String selection, String[] selectionArgs, String sortOrder);

	public abstract Intent registerReceiver(BroadcastReceiver receiver,
		IntentFilter filter);

	public abstract void runOnUiThread(Runnable action);

	public abstract void setListener(SdkCallbackListener listener);

	public abstract void unregisterReceiver(BroadcastReceiver receiver);

}
