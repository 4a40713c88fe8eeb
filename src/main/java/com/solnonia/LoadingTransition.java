/*
 * Loading overlay that the engine draws while it loads: a black fill, one of three random
 * background images centered on the loading point, a progress bar, a status line, an optional tip
 * and a spinner. start and showWithProgress update the text and counters, and they ask the engine
 * to show the loading layer only when it is not already loading. Each frame it draws, drawOverlay
 * then moves the bar up by 2. A message that arrives while busy is held in pendingText until the
 * end of the next drawOverlay, which swaps it in and restarts the bar at 0.
 */
package com.solnonia;

import android.graphics.Bitmap;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.LoadingCallback;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载时显示的过渡界面。。
 */
final public class LoadingTransition implements LoadingCallback {

    public static final LoadingTransition INSTANCE =
            new LoadingTransition();

    private String loadingText = "请稍后...";
    private boolean busy = false;
    private int progress = 0;


    /**
     * Tip strings appended by loadTips; while the list is empty, pickTip leaves tip unchanged.
     */
    private List tips = new ArrayList();
    SpritePlayer spinner = null;

    String backgroundName = "";
    private String tip = null;

    private String pendingText = null;
    private boolean pendingFlag = false;
    private Bitmap background = null;


    private void pickTip() {
        if (tips.size() > 0) {
            try {
                // Any exception here is swallowed and the previous tip stays.
                tip = "小提示：" + (String) tips.get(
                        Geometry.random(tips.size()));
            } catch (Exception e) {
            }
        }

        // 随机选择背景图
        final int i = Geometry.random(3);
        // Every call also re-rolls among three background names, and drawOverlay loads the chosen
        // name on each frame.
        if (i == 0) {
            backgroundName =
                    "loading1.jpg";
        } else if (i == 1) {
            backgroundName =
                    "loading2.jpg";
        } else {
            backgroundName =
                    "loading3.jpg";
        }
    }


    /**
     * 开始进行加载。。。
     */
    public final void start() {
        // Ignored while the engine is already loading, so repeated calls don't reset the progress
        // or pick a new tip.
        if (!EngineDispatcher.isLoading()) {
            progress = 0;
            loadingText = "正在努力加载…";
            busy = true;

            // 加载的旋转菊花。。。
            if (spinner == null) {
                spinner = new SpritePlayer(112);
            }
            pickTip();

            EngineDispatcher.showLoading();
        }
    }

    // 读取加载提示语
    public final void loadTips(DataReader ds) {
        // Packet layout is a short count followed by that many strings, and tips accumulate across
        // packets.
        final short count = ds.readShort();
        for (int i = 0; i < count; i++) {
            tips.add(ds.readString());
        }
    }


    /**
     * 显示加载界面。。。
     */
    public final void show(String message) {
        showWithProgress(message, 30);
    }

    /**
     * 显示加载界面；已在加载时，等进度条走满后再换成新的文字。
     *
     * @param message
     * @param frameInterval
     */
    public final void showWithProgress(String message, int frameInterval) {
        // When idle, the text shows at once with an empty bar. When busy, the text waits and the
        // bar jumps to 100, so the current step shows as complete first.
        if (!busy) {
            loadingText = message;
            busy = true;
            progress = 0;
        } else {
            pendingText = message;
            progress = 100;
            pendingFlag = true;
        }

        if (!EngineDispatcher.isLoading()) {
            if (spinner == null) {
                spinner = new SpritePlayer(112);
            }
            pickTip();
            EngineDispatcher.showLoadingProgress(frameInterval);
        }
    }

    @Override
    public final boolean drawOverlay(Renderer g) {
        // 黑色背景
        g.setColor(0);
        g.fillRect(0, 0,
                EngineDispatcher.getScreenWidth(),
                EngineDispatcher.getScreenHeight());

        // The image is loaded by name every frame; if loading fails, only the black fill is drawn
        // and progress does not move.
        background = Platform.loadBitmap(backgroundName);
        if (background != null) {
            final int x = EngineDispatcher.getLoadingX() -
                    (background.getWidth() / 2);
            final int y = EngineDispatcher.getLoadingY() -
                    (background.getHeight() / 2);


            g.drawBitmap(background, x, y);

            // 绘制当前的处理进度吧。。

            SpriteImage progressBarBack = ImageCache.get(3378);
            // The bar is revealed left to right by clipping: a 300-wide bar at progress 40 shows
            // 120 pixels. At +2 per frame it fills in 50 frames.
            int progressW = progressBarBack.getWidth() * progress / 100;
            g.clipRect(x + 180, y + 375, progressW, progressBarBack.getImageHeight());
            progressBarBack.drawFrame(g, x + 180, y + 375, 0);
            g.clear();
            progress += 2;
            if (progress > 100) {
                progress = 100;
            }

            TextMetrics oldLocalePalette = g.getPalette();
            g.setPalette(TextMetrics.getDefault());
            
            if (loadingText != null && loadingText.length() > 0) {
                g.setColor(0);
                KnightGameLogic.drawTextOutline(g,
                        loadingText,
                        EngineDispatcher.getLoadingX(),
                        y + 375 + 30,
                        3, 0x0,
                        0xffffff);
            }
            if (tip != null && tip.length() > 0) {
                g.setColor(0);
                KnightGameLogic.drawTextOutline(g, tip,
                        EngineDispatcher.getLoadingX(),
                        y + 375 + 53,
                        3, 0x0,
                        0xffffff);
            }
            g.setPalette(oldLocalePalette);

            if (spinner != null) {
                spinner.draw(g,
                        EngineDispatcher.getLoadingX(),
                        y + 460);
                spinner.nextFrame();
            }

        }

        // Applied after drawing, so the forced-full bar is seen for one frame before the pending
        // text starts again from 0.
        if (pendingFlag) {
            loadingText =
                    pendingText;
            progress = 0;
            pendingFlag = false;
        }

        return true;
    }

    /**
     * 开始加载时重置进度和文字。。。
     */
    @Override
    public final void onLoadStart() {
        progress = 0;
        loadingText = "正在努力加载…";
    }

    /**
     * 加载结束，释放背景图。。。
     */
    @Override
    public final void onLoadEnd() {
        // This only drops the reference; the next drawOverlay loads the image again by name.
        background = null;
    }

    /**
     * @return
     */
    @Override
    public final String toString() {
        return "LoadingTransition";
    }

    /**
     * 1825: the loading tips.
     */
    public final void handle(DataReader packet) {
        loadTips(packet);
    }
}
