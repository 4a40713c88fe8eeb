package com.cyvolia.channel;

import com.cyvolia.kvm.platform.Renderer;

/**
 * 渠道动作接口类
 */
public interface ChannelHandler {

    /**
     * 初始化
     */
    void onInit();

    /**
     * 调用
     *
     * @param args 所需参数对象
     */
    void onCall(Object... args);

    /**
     * Reached through ChannelManager.sendAction and only called while a handler is set.
     */
    void onAction(Object... args);

    /**
     * 动作执行
     *
     * @param args 渠道特定动作
     */
    void onSubmit(Object... args);

    /**
     * 需要Renderer上下文动作执行
     *
     * @param renderer 需要的上下文
     * @param args     其他参数
     */
    int invokeWithPlatform(Renderer renderer, Object... args);
}
