/*
 * Static hub of the engine. start wires the app, a new RenderTree, a LoadingState and the platform
 * input listener, and starts one background worker thread. Work reaches the frame loop through
 * three locked queues (deferred, pending and immediate), which the listener drains one item each
 * per key tick. runOrPost and the post-with-loading variants hand work to the worker instead. The
 * loading calls use the state that start creates, so start must run before them.
 */
package com.cyvolia.kvm.engine;

import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.Platform;

import java.util.LinkedList;

public final class EngineDispatcher {

    private static AppLogic app = null;

    static RenderTree sceneTree = null;
    static int frameIndex = 0;
    static LoadingState loadingState = null;

    final static LinkedList immediateQueue = new LinkedList();
    final static LinkedList pendingQueue = new LinkedList();
    final static LinkedList deferredQueue = new LinkedList();
    /**
     * While false, postIfPending drops new tasks and the frame loop leaves already queued ones in
     * place.
     */
    static boolean pendingEnabled = true;

    static SyncWorker syncWorker = new SyncWorker("syn thread");

    public static RenderTree getSceneTree() {
        return sceneTree;
    }

    public static void showLoadingProgress(int progress) {
        loadingState.startLoading(progress);
    }

    public static AppLogic getApp() {
        return app;
    }

    public static int getScreenWidth() {
        return Platform.getScreenWidth();
    }

    public static int getScreenHeight() {
        return Platform.getScreenHeight();
    }

    public static int getFrameIndex() {
        return frameIndex;
    }

    /**
     * loadingState and sceneTree are built before Platform.init because the listener it registers
     * reads both in every callback.
     */
    public static void start(AppLogic app, LoadingCallback listener) {
        EngineDispatcher.app = app;
        sceneTree = new RenderTree();
        syncWorker.start();
        EngineDispatcher.loadingState = new LoadingState(listener);
        Platform.init(app, new EnginePlatformListener());
    }

    public static void markReady() {
        loadingState.markReady();
    }

    //是否在loading中
    public static boolean isLoading() {
        return loadingState.isLoading();
    }

    /**
     * On the worker thread the task runs at once, ahead of anything still queued; from any other
     * thread it waits in the worker's queue behind earlier posts.
     */
    public static void runOrPost(Runnable r) {
        if (syncWorker.isCurrentThread()) {
            //当前环境和目标环境相同，直接执行
            KnightLog.log("异步并行事件，直接执行! " + r);
            r.run();
        } else
            //否则，放入其他线程队列
            syncWorker.post(r);
    }

    static void postIfPending(Runnable r) {
        synchronized (pendingQueue) {
            if (pendingEnabled) {
                pendingQueue.offer(r);
            }
        }
    }

    public static void clearDeferred() {
        synchronized (deferredQueue) {
            deferredQueue.clear();
        }
    }

    public static void postDeferred(Runnable runnable) {
        synchronized (deferredQueue) {
            deferredQueue.offer(runnable);
        }
    }

    /**
     * Progress 0 lets loading end on the first tick once ready and idle, because the first
     * tickProgress takes it to -1. postWithLoading's 100 instead needs 100 such ticks before the
     * loading screen leaves.
     */
    public static void postWithProgressReset(Runnable r) {
        EngineDispatcher.loadingState.startLoading(0);
        syncWorker.post(r);
    }


    public static void postImmediate(Runnable r) {
        synchronized (immediateQueue) {
            immediateQueue.offer(r);
        }
    }

    public static void postWithLoading(Runnable r) {
        showLoading();
        syncWorker.post(r);
    }

    public static void showLoading() {
        loadingState.startLoading(100);
    }

    public static int getLoadingX() {
        return Platform.getHalfWidth();
    }

    public static int getLoadingY() {
        return Platform.getHalfHeight();
    }

    // Other spellings the game calls
    private static final EngineDispatcher INSTANCE = new EngineDispatcher();
    /** The dispatcher is static; the instance only serves callers that hold one. */
    public static EngineDispatcher getInstance() { return INSTANCE; }
    public static int screenWidth() { return getScreenWidth(); }
    public static int screenHeight() { return getScreenHeight(); }
    public static int getCenterX() { return getLoadingX(); }
    public static int getCenterY() { return getLoadingY(); }
    public static void post(Runnable r) { runOrPost(r); }
    /** True while a screen on the base layer (0) is showing over the game view. */
    public static boolean isBusy() { return sceneTree != null && sceneTree.isRootVisible(); }
}
