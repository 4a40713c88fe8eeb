/*
 * Base for command dispatchers. register stores the application context, a callback listener and a
 * map from Commands to other dispatchers, and the getters hand these back; subclasses supply
 * invoke. Until register runs, every getter returns null.
 */
package cn.uc.gamesdk.iface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

import java.util.HashMap;

public abstract class Dispatcher implements IDispatcher
{
	protected SdkCallbackListener listener = null;
	protected Context context = null;
	protected HashMap dispatcherMap = null;

	
	@Override
	public Context getContext()
	{
		return this.context;
	}

	@Override
	public IDispatcher getDispatcher(Commands cmd)
	{
		// Returns null both when register has not yet stored a map and when the command has no
		// entry; a map value that is not an IDispatcher makes the cast throw.
		if (null != dispatcherMap && dispatcherMap.containsKey(cmd))
		{
			return (IDispatcher) dispatcherMap.get(cmd);
		} else
		{
			return null;
		}
	}

	@Override
	public SdkCallbackListener getSdkCallbackListener()
	{
		return listener;
	}

	@Override
	public abstract Bundle invoke(Commands commands, Bundle bundle, Activity activity, UCCallbackListener callback);
	

	@Override
	public void register(Context context,String serviceName, SdkCallbackListener listener, HashMap dispatcherMap)
	{
		// Keeps the application context rather than the one passed in, so the dispatcher does not
		// hold an Activity; a null context throws here.
		this.context = context.getApplicationContext();
		this.listener = listener;
		this.dispatcherMap = dispatcherMap;
	}

}
