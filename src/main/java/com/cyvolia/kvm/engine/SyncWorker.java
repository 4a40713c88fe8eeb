/*
 * Single background thread that runs posted Runnables one at a time, in posting order, blocking on
 * an unbounded queue while it is empty.
 */
package com.cyvolia.kvm.engine;

import com.cyvolia.kvm.platform.KnightLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

//一个独立串行执行的工作线程类
public final class SyncWorker implements Runnable {
	//当前是否在运行状态
	private boolean running = false;
	//待执行的任务列表
	private BlockingQueue queue = new LinkedBlockingQueue();
	
	private Thread thread = null;
	private String name;
	
	//启动工作线程
    public final synchronized void start() {
    	// The running flag makes repeated calls start the thread only once.
    	if (!running) {
    		running = true;
    		thread = new Thread(this, name);
    		thread.start();
    	}
    }   
    
    //放入一个待执行的任务
    public final void post(Runnable r) {
    	queue.add(r);
    }
    
    //当前线程是否为工作线程
    public final boolean isCurrentThread() {
    	return Thread.currentThread() == thread;
    }
    
    //当前执行队列是否已经为空闲
    public final boolean isIdle() {
    	// An empty queue means only that nothing is waiting; the task taken last may still be
    	// running.
    	return queue.size() == 0;
    }
    
    public SyncWorker(String name) {
    	this.name = name;
    }
    
    //主业务方法
    @Override
    public final void run() {
    	while(running) {
    		//从任务队列中永远等待，直到第一次有任务出现
    		Runnable r;
			try {
				r = (Runnable)queue.take();			
			} catch (InterruptedException e) {
				running = false;
				//线程停止，中断自己
				Thread.currentThread().interrupt();
				KnightLog.log("interrupt exit " + thread.getName());
				return;
			}
    		if (r != null) { //执行一个任务
    			r.run();
    		}
    	}
    }
}
