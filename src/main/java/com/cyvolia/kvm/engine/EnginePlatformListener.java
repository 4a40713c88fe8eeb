/*
 * Receives the platform's per-frame and touch callbacks and drives the engine from them. onKey is
 * the tick: while loading, it only forwards deferred tasks to the worker and counts down toward
 * the end of loading. Otherwise it runs at most one deferred, one pending and one immediate task
 * on the calling thread, in that order, and then updates the layers. onEvent paints either the
 * loading screen or the scene tree, and touch callbacks reach the tree only outside loading.
 */
package com.cyvolia.kvm.engine;

import com.cyvolia.kvm.engine.timer.FrameTimer;
import com.cyvolia.kvm.platform.InputListener;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

final class EnginePlatformListener implements InputListener {


	@Override
	public final void onKey(int index) {
		EngineDispatcher.frameIndex = index;
		FrameTimer.tick();
		
		// While loading, deferred tasks go to the worker one per tick instead of running here.
		if (EngineDispatcher.loadingState.isLoading()) {
			//如果正在Loading，则只需要执行延迟事件队列，其他的事件无需执行
			Runnable r = null;		
			synchronized(EngineDispatcher.deferredQueue) {
				r = (Runnable)EngineDispatcher.deferredQueue.poll();
			}
			if (r != null) {
				EngineDispatcher.syncWorker.post(r);
			}
						
			// Loading ends only after markReady, with the worker queue empty and the countdown
			// spent. The && short-circuits, so progress drops only on ticks where the first two
			// conditions hold.
			if (EngineDispatcher.loadingState.ready.get()
					&& EngineDispatcher.syncWorker.isIdle()
					&& EngineDispatcher.loadingState.tickProgress()) {
				//所有事件全部处理完毕，可以退去Loading状态了
				EngineDispatcher.loadingState.finishLoading();
			}
		} else {
			//1.处理延迟加载事件
			Runnable deferred = null;		
			synchronized(EngineDispatcher.deferredQueue) {
				deferred = (Runnable)EngineDispatcher.deferredQueue.poll();
			}
			if (deferred != null) {
				deferred.run();
			}
			//2.处理事件池事件；
			Runnable r = null;		
			synchronized(EngineDispatcher.pendingQueue) {
				if (EngineDispatcher.pendingEnabled) {
					r = (Runnable)EngineDispatcher.pendingQueue.poll();
				}
			}
			if (r != null) {
				r.run();
			} 
			//3.再处理业务事件
			Runnable r2 = null;		
			synchronized(EngineDispatcher.immediateQueue) {
				r2 = (Runnable)EngineDispatcher.immediateQueue.poll();
			}
			if (r2 != null) {
				r2.run();
			} 
		}
		
		// This is rechecked rather than placed in the else branch, so layers also update on the
		// very tick that finishLoading ran.
		if (!EngineDispatcher.loadingState.isLoading()) {
			EngineDispatcher.sceneTree.updateLayers();
		}
	}

	@Override
	public final void onTouchMove(int x, int y) {
		if (!EngineDispatcher.loadingState.isLoading()) {
			//UI层消息处理
			EngineDispatcher.sceneTree.onTouchMove(x, y);
		}
	}

	//屏幕绘制处理
	@Override
	public final void onEvent(Renderer r, int index) {
        EngineDispatcher.frameIndex = index;
		
		if (EngineDispatcher.loadingState.isLoading()) {
			EngineDispatcher.loadingState.drawLoading(r);
		} else {		
			EngineDispatcher.sceneTree.paint(r);
		}
	}

	@Override
	public final void onTouchDown(int x, int y) {
		//UI层消息处理 
		if (!EngineDispatcher.loadingState.isLoading()) {
			EngineDispatcher.sceneTree.onTouchDown(x, y);
		}
	}

	@Override
	public final void onTouchUp(int x, int y) {
		//UI层消息处理
		if (!EngineDispatcher.loadingState.isLoading()) {
			RenderTree scene = EngineDispatcher.sceneTree;
			// Clears the flag that onTouchMove set. The release event is built here and queued
			// like down and move events.
			scene.scrolling = false;
			TouchEvent event = new TouchEvent();
			event.action = 1; //抬起
			event.x = x;
			event.y = y;
			EngineDispatcher.postIfPending(new EventDispatchTask(scene, event));
		}
	}
}
