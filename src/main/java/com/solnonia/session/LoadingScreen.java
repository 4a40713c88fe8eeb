/*
 * Loading overlay with an animation and text that watches for stalls. Each show, hide or text
 * change restarts a 120-second timer. When the timer runs out, onUpdate opens a dialog: its first
 * button restarts the wait, and its second hides the overlay and asks whether to disconnect. The
 * overlay acts as the DialogCallback for that dialog.
 */
package com.solnonia.session;

import com.solnonia.config.CountdownTimer;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * 加载提示界面，等待超时后弹出继续等待/重新登录的对话框
 */
public final class LoadingScreen extends WidgetNode implements DialogCallback {
    /**
     * Created on the first setShown call, so paintSelf relies on setShown having run before the
     * overlay is painted.
     */
    SpritePlayer animation= null;
    int state= 0;
    String loadingText= "正在努力加载…";
    int textWidth= 0;
    CountdownTimer timer= new CountdownTimer();
    public boolean showBackground= true;
    Dialog errorDialog= new Dialog();

    public LoadingScreen() {
        this.interactive= false;
        this.setLayerIndex(1);
        this.setSize(300, 100);
        // Centred on the engine's loading point, using the 300x100 size just set.
        this.setPosition(EngineDispatcher.getLoadingX() - this.width / 2, EngineDispatcher.getLoadingY() - this.height / 2);
    }

    @Override
    protected final void paintSelf(Renderer graphics, int x, int y, int frame) {
        if (this.showBackground) {
            graphics.setStrokeWidth(180);
            graphics.setColor(0);
            graphics.fillRectEx(x, y, this.width, this.height, 10, 10);
            graphics.setStrokeWidth(255);
        }
        // The animation is drawn above the loading point and advanced one frame per paint, so its
        // speed follows the paint rate.
        this.animation.draw(graphics, EngineDispatcher.getLoadingX(), EngineDispatcher.getLoadingY() - graphics.getPalette().getLineHeight() / 2 - this.animation.getHeight() / 2 + 10);
        this.animation.nextFrame();
        graphics.setColor(0xffffff);
        graphics.setPalette(TextMetrics.forSize(16));
        // The text starts 50 px left of the loading point and is drawn below it.
        graphics.drawText(this.loadingText, EngineDispatcher.getLoadingX() - 50, EngineDispatcher.getLoadingY() + graphics.getPalette().getLineHeight() / 2 + 10, 0);
    }

    public final void setLoadingText(final String loadingText) {
        super.setActive(true);
        this.loadingText= loadingText;
        this.state= 0;
        this.timer.startSeconds(120);
        this.textWidth= TextMetrics.forSize(16).measureString(loadingText);
    }

    @Override
    public final void setShown(boolean show) {
        if (this.animation == null){
            this.animation = new SpritePlayer(112);
        };
        // Runs for both show and hide: each call also closes the error dialog and restarts the
        // timer.
        super.setShown(show);
        this.errorDialog.setShown(false);
        this.state= 0;
        this.timer.startSeconds(120);
        ImageCache.loadRate = 100;
    }

    @Override
    public final boolean onResult(final Dialog dialog, final int n) {
        if (n == 0) {
            this.timer.startSeconds(120);
        }
        else if (n == 1) {
            this.setShown(false);
            GameSession.confirmDisconnect();
        }
        return true;
    }

    @Override
    protected final void onUpdate(int n) {
        // The isShown check stops the dialog from being rebuilt on every update while it is open.
        if (this.timer.isFinished() && !this.errorDialog.isShown()) {
            this.errorDialog.showThreeButtons("网络超时，可能网络已经中断", "继续等待", "重新登录", this);
        }
    }

    @Override
    public final void onHide() {
        super.onHide();
        // Restores the default text, so the next show without text does not reuse the old one.
        this.loadingText= "正在努力加载…";
    }

    // ===== Other spellings callers use =====

    public final boolean isShowing() {
        return this.isVisible();
    }

    /**
     * true shows the wait overlay, false hides it.
     */
    public final void setBusy(boolean busy) {
        // true goes through showCentered; false goes through setShown(false), which also closes
        // the error dialog.
        if (busy) {
            this.showCentered();
        } else {
            this.setShown(false);
        }
    }

    public final void setWaiting(boolean waiting) {
        this.setBusy(waiting);
    }

    public final void setLoading(boolean loading) {
        this.setBusy(loading);
    }

    public final void show() {
        this.showCentered();
    }

    /**
     * Shows the overlay with the given text.
     */
    public final void show(String text) {
        this.setLoadingText(text);
        this.showCentered();
    }

    public final void showText(String text) {
        this.show(text);
    }

    public final void setStatusText(String text) {
        this.setLoadingText(text);
    }
}
