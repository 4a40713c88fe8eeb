/*
 * Holds the game's switches, service addresses, version strings, server endpoint and channel
 * settings as mutable public static fields, and refuses to load if any public field is declared
 * final.
 */
package com.solnonia;

import com.solnonia.widget.CampMatcher;
import com.cyvolia.text.ChannelId;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class GameConfig {

    /** 是否启用调试模式 */
    public static boolean isDebugMode = false;

    /** 是否连接测试服务器 */
    public static boolean isTestServer = false;

    /** 是否允许输出底层日志 */
    public static boolean isLogEnabled = false;

    /** 服务器相关至 */
    public static String WEBSITE_URL = "http://www.game.example";
    public static String PROMOTION_URL = "http://forum.example/index.pih?fid=9365&cid=973";

    public static String PACKAGE_NAME = "com.cyvolia.gl";// 软件包名称

    public static String resourceDirName = "knight_res_v3";// 本项目存放资源目录名称

    /** 客户端(业务)版本号 */
    public static String CLIENT_VERSION = "V1.6";

    /** 补丁(逻辑)版本号 */
    public static String PATCH_VERSION = "V1.6.1";

    /** 游戏服务器相关信息; the system properties game.server.host and game.server.port override them */
    public static String SERVER_HOST = System.getProperty("game.server.host", "192.168.1.31");

    /**
     * Integer.getInteger falls back to 9527 when the property is absent or is not a valid integer.
     */
    public static int SERVER_PORT = Integer.getInteger("game.server.port", 9527);

    /** 渠道商 */
    public static ChannelId channel = ChannelId.CHANNEL_ID_DEFAULT;

    /** 渠道密钥 */
    public static String channelKey = "k";

    private GameConfig() {}

    // 所有公开字段都不得为 final
    static {
        // getFields returns only public fields. Any one that CampMatcher.hasFlag reports as FINAL
        // throws ExceptionInInitializerError, so the class fails to initialise.
        Field[] f = GameConfig.class.getFields();
        for (int i = 0; i < f.length; i++) {
            int mod = f[i].getModifiers();
            if (CampMatcher.hasFlag(mod, Modifier.FINAL)) {
                throw new ExceptionInInitializerError();
            }
        }
    }
}
