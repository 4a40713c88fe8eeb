/*
 * The engine's per-frame timer pulse. EnginePlatformListener.onKey calls tick first thing on every
 * logic frame, during loading as well, and tick hands the pulse to the application's cleanup hook,
 * where the game advances its countdowns. Before EngineDispatcher.start, tick does nothing.
 */
package com.cyvolia.kvm.engine.timer;

import com.cyvolia.kvm.engine.AppLogic;
import com.cyvolia.kvm.engine.EngineDispatcher;

public final class FrameTimer {

    private FrameTimer() {
    }

    public static void tick() {
        AppLogic app = EngineDispatcher.getApp();
        if (app != null) {
            app.cleanup();
        }
    }
}
