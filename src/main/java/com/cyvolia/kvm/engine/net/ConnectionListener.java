package com.cyvolia.kvm.engine.net;

/**
 * 一个 ConnectionListener 接收网络活动的事件。
 * <p>
 */
public interface ConnectionListener {
    /**
     * 有新的消息传递到。
     * <p>
     *
     * @param packet Packet 新的消息。
     */
    public void onMessage(Packet packet);

    /**
     * 发生错误时被调用。
     * <p>
     *
     * @param e        Exception 错误
     * @param type     int 错误类型
     * @param msgId    int
     * @param progress String
     */
    public void onError(Exception e, int type, int msgId, String progress);
}
