/*
 * Posted by CityReturnPanel.onConfirm in mode 1. When run, it sets the map scene's focus id to
 * GameScreen.getMaxLevel() and starts the map scene's music track.
 */
package com.solnonia.activity;

import com.solnonia.network.GameScreen;
import com.solnonia.afk.MapScene;

/**
 * 城市返回按钮的确认动作
 */
final class CityReturnAction implements Runnable {
    final CityReturnPanel owner;

    CityReturnAction(CityReturnPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        GameScreen.mapScene.setFocusId(GameScreen.getMaxLevel
                ());
        MapScene scene = GameScreen.mapScene;
        scene.playMusicTrack();
    }
}
