/*
 * Reports a load failure to the task's listener with code -100.
 */
package cn.uc.gamesdk;

class SdkInitFailTask implements Runnable{

	final SdkInitTask initTask;
	
	SdkInitFailTask(SdkInitTask task)
	{
		this.initTask=task;
	}

	@Override
	public void run() {
		initTask.listener.callback(-100, "加载初始化失败");
	}
}
