package com.cyvolia.channel;

/**
 * Receives events pushed from the channel side back into game code.
 */
public interface ChannelEventListener {

    /**
     * 渠道事件回掉监听
     *
     * @param args 事件对象
     */
    void onEvent(Object... args);

    /**
     * Called through ChannelManager.dispatchNotify; nothing is delivered while no listener is
     * registered.
     */
    void onNotify(Object... args);
}
