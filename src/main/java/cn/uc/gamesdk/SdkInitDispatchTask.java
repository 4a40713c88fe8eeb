/*
 * Looks up the InitSdk dispatcher, invokes it with the prepared Bundle and the task's listener,
 * and reports -100 when no dispatcher exists or the returned status is -2.
 */
package cn.uc.gamesdk;

import android.os.Bundle;

import cn.uc.gamesdk.dispatch.DispatcherRegistry;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IDispatcher;

class SdkInitDispatchTask implements Runnable{

	final SdkInitTask initTask;
	final Bundle innerparamsInitSdk;
	
	SdkInitDispatchTask(SdkInitTask task, Bundle bundle) {
		this.initTask=task;
		innerparamsInitSdk = bundle;
	}

	@Override
	public void run() {
		IDispatcher initDispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.InitSdk);
		if(null == initDispatcher){
			initTask.listener.callback(-100, "初始化失败");
		}else{
			Bundle initStatus = initDispatcher.invoke(Commands.InitSdk, innerparamsInitSdk, null, initTask.listener);
			// With a null result there is no status to check, so any outcome is left to the
			// dispatcher's own use of the listener.
			if (null == initStatus) 
			{
				return;
			}
			// Only -2 counts as failure here; every other status sends nothing from this class.
			switch (initStatus.getInt("status")) 
			{
			case -2:
				initTask.listener.callback(-100, "初始化失败");
				break;
			default:
				break;
			}
		}
	}
}
