/*
 * Reports a load failure to the task's listener with code -100.
 */
package cn.uc.gamesdk;

class UCGameSDK$1$2 implements Runnable{

	final UCGameSDK$1 initTask;
	
	UCGameSDK$1$2(UCGameSDK$1 task)
	{
		this.initTask=task;
	}

	@Override
	public void run() {
		initTask.listener.callback(-100, "加载初始化失败");
	}
}
