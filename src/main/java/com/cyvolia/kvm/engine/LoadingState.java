/*
 * Tracks whether the engine shows its loading screen. startLoading sets loading, clears ready and
 * sets a countdown. markReady signals that the work is done, tickProgress counts the countdown
 * down, and finishLoading clears loading and restores ready.
 */
package com.cyvolia.kvm.engine;

import com.cyvolia.kvm.platform.Renderer;

import java.util.concurrent.atomic.AtomicBoolean;

final class LoadingState {
    private AtomicBoolean loading = new AtomicBoolean(false);
    AtomicBoolean ready = new AtomicBoolean(true);
    private int progress = 100;

    private LoadingCallback listener = null;

    public LoadingState(LoadingCallback listener) {
        this.listener = listener;
    }

    public final boolean isLoading() {
        return loading.get();
    }

    public final boolean tickProgress() {
        return (--progress <= 0);
    }

    public final void markReady() {
        ready.set(true);
    }

    public final void startLoading(int progress) {
        // compareAndSet leaves the flags alone when they are already in the loading state, but the
        // countdown is always replaced, so a second call restarts it.
        loading.compareAndSet(false, true);
        ready.compareAndSet(true, false);
        this.progress = progress;
        listener.onLoadStart();
    }

    public final void finishLoading() {
        loading.set(false);
        ready.set(true);
        progress = 0;
        listener.onLoadEnd();
    }

    /**
     * Without a listener, it fills the screen black and draws a white text line at the screen
     * centre.
     */
    public final void drawLoading(Renderer r) {
        if (listener != null) {
            listener.drawOverlay(r);
        } else {
            r.setColor(0);
            r.fillRect(0.0F, 0.0F, EngineDispatcher.getScreenWidth(),
                    EngineDispatcher.getScreenHeight());

            r.setColor(0xFFFFFF);
            r.drawText("正在努力加载中", EngineDispatcher.getLoadingX(), EngineDispatcher.getLoadingY(),
                    3);
        }
    }

}
