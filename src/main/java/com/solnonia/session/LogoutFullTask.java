/*
 * Full logout, run through EngineDispatcher.postWithLoading. It clears scene layers -1 and 0,
 * entity and room state, the chosen server and the image cache, and rebuilds the role screens. It
 * then shows the login screen at its start, calls onSessionStart on listeners, hides the loading
 * overlay and marks the engine ready.
 */
package com.solnonia.session;

import com.solnonia.config.Entity;
import com.solnonia.loading.LoginScreen;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;

final class LogoutFullTask implements Runnable {
    @Override
    public final void run() {
        EngineDispatcher.getSceneTree().clearLayer(-1);
        EngineDispatcher.getSceneTree().clearLayer(0);
        Entity.registry.clear();
        GameSession.currentRoom = null;
        GameSession.selectedServer = null;
        GameSession.kicked = false;
        GameSession.reconnecting = false;
        // The cache is cleared before preloadImages, so the login images loaded just after are
        // kept.
        ImageCache.clear();
        GameSession.roleListScreen.initScreen();
        GameSession.createRoleScreen.initScreen();
        final LoginScreen gameWorld = GameSession.loginScreen;
        LoginScreen.preloadImages();
        gameWorld.setShown(true);
        gameWorld.returnToStart();
        for (int i = 0; i < GameSession.sessionListeners.size(); ++i) {
            ((SessionListener)GameSession.sessionListeners.get(i)).onSessionStart();
        }
        GameSession.loadingScreen.setShown(false);
        EngineDispatcher.markReady();
    }
}
