/*
 * Lighter logout to server selection. Unlike LogoutFullTask, it keeps selectedServer and the
 * entity registry, calls onSessionStop on listeners and does not hide the loading overlay itself.
 */
package com.solnonia.session;

import com.solnonia.loading.LoginScreen;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;

final class LogoutSoftTask implements Runnable {
    @Override
    public final void run() {
        EngineDispatcher.getSceneTree().clearLayer(-1);
        EngineDispatcher.getSceneTree().clearLayer(0);
        GameSession.kicked = false;
        GameSession.reconnecting = false;
        GameSession.currentRoom = null;
        ImageCache.clear();
        GameSession.roleListScreen.initScreen();
        GameSession.createRoleScreen.initScreen();
        final LoginScreen gameWorld = GameSession.loginScreen;
        LoginScreen.preloadImages();
        gameWorld.setShown(true);
        // Opens server selection instead of returning the login screen to its start.
        gameWorld.enterServerSelection();
        for (int i = 0; i < GameSession.sessionListeners.size(); ++i) {
            ((SessionListener)GameSession.sessionListeners.get(i)).onSessionStop();
        }
        EngineDispatcher.markReady();
    }
}
