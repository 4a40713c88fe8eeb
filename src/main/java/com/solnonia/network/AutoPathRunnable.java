/*
 * When run, calls MapScene's static playMusicTrack; the AutoPathTask given to the constructor is
 * only stored.
 */
package com.solnonia.network;

import com.solnonia.afk.MapScene;

final class AutoPathRunnable implements Runnable {
    final AutoPathTask autoPathTask;

    AutoPathRunnable(AutoPathTask task) {
        this.autoPathTask = task;
    }

    @Override
    public final void run() {
        MapScene scene = GameScreen.mapScene;
        MapScene.playMusicTrack();
    }
}
