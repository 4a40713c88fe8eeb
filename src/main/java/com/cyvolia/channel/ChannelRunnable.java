package com.cyvolia.channel;

import channel.sdk.impl.ChannelSdkImpl;

import com.solnonia.GameConfig;
import com.cyvolia.text.ChannelId;

/**
 * 渠道框架实现类
 * <p>
 * 负责初始化渠道配置
 * <p>
 *
 * @see ChannelSdkImpl
 */
public final class ChannelRunnable extends ChannelSdkImpl {

    /**
     * Runs once from the SDK base class; these assignments overwrite the global GameConfig values
     * the game reads for its server and channel; the system properties game.server.host and
     * game.server.port override the server, as in GameConfig.
     */
    @Override
    protected final void prepare() {
        GameConfig.WEBSITE_URL = "http://bbs.game.example/forum.php?mod=forumdisplay&fid=47";
        GameConfig.SERVER_HOST = System.getProperty("game.server.host", "203.0.113.98");
        GameConfig.SERVER_PORT = Integer.getInteger("game.server.port", 9527);
        GameConfig.channel = ChannelId.CHANNEL_ID_UC;
        GameConfig.channelKey = "k";
    }
}
