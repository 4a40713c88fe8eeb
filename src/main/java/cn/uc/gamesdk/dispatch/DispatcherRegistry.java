/*
 * The name UCGameSDK uses for DexLoader, the registry of the loaded dispatchers:
 * DispatcherRegistry.getInstance() is DexLoader.getInstance().
 */
package cn.uc.gamesdk.dispatch;

import cn.uc.gamesdk.loader.DexLoader;

public class DispatcherRegistry extends DexLoader {
}
