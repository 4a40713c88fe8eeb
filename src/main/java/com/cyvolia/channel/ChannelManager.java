/*
 * Holds one process-wide channel handler and one event listener in static fields and forwards
 * calls to them. Business code sends calls, actions and submits out to the handler, and the
 * channel side reports events and notices back through the listener. setHandlers must run first;
 * until it does, or after it is given null, every send and dispatch does nothing and invokeHandler
 * returns 0.
 */
package com.cyvolia.channel;

import com.cyvolia.kvm.platform.Renderer;

public final class ChannelManager {
    private static ChannelHandler handler;
    private static ChannelEventListener callback;

    /**
     * 设置渠道回掉
     *
     * @param handler  渠道动作接口
     * @param Callback 渠道事件回掉
     */
    public static void setHandlers(ChannelHandler handler,
                                   ChannelEventListener Callback) {
        // Each call with a non-null handler runs its onInit, so passing the same handler twice
        // initialises it twice.
        ChannelManager.handler = handler;
        callback = Callback;
        if (ChannelManager.handler != null) {
            ChannelManager.handler.onInit();
        }
    }

    private static boolean isSet(Object target) {
        boolean result = false;
        if (target == null) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 通知事件
     * <p>
     * 渠道框架可以使用该方法来通知、监听渠道与业务代码关联信息
     *
     * @param args 参数
     */
    public static void dispatchEvent(Object... args) {
        if (isSet(callback)) {
            callback.onEvent(args);
        }
    }

    public static void dispatchNotify(Object... args) {
        if (isSet(callback)) {
            callback.onNotify(args);
        }
    }

    /**
     * 执行渠道动作
     * <p>
     * 该方法从业务代码中发起，渠道中使用
     *
     * @param args 渠道行为参数
     */
    public static void sendCall(Object... args) {
        if (isSet(handler)) {
            handler.onCall(args);
        }
    }

    public static void sendAction(Object... args) {
        if (isSet(handler)) {
            handler.onAction(args);
        }
    }

    /**
     * 发送渠道动作
     * <p>
     * 该方法从业务代码中发起，渠道中使用
     *
     * @param args 渠道满足参数
     */
    public static void sendSubmit(Object... args) {
        if (isSet(handler)) {
            handler.onSubmit(args);
        }
    }


    /**
     * Returns the handler's own result, or 0 when no handler is set.
     */
    public static int invokeHandler(Renderer renderer, Object... args) {
        if (isSet(handler)) {
            return handler.invokeWithPlatform(renderer, args);
        }
        return 0;
    }

    // Other spellings the game calls
    public static void onEvent(String event, int value) { sendCall(event, value); }
}
