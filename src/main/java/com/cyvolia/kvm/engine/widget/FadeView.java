/*
 * While alpha is below 255, the widget draws with the renderer's stroke width set to alpha,
 * clamped at 0, and then restores the old width. Each update raises alpha until it reaches 255.
 * FadeHandler sets a negative start value, and alpha starts at Integer.MAX_VALUE, so the widget
 * draws normally until that happens.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.kvm.engine.listener.ActionListener;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;

public class FadeView extends SimpleWidget {
    private static final ActionListener fadeHandler = new FadeHandler((byte) 0);
    protected int alpha = Integer.MAX_VALUE;

    public FadeView() {
        addChildListener(fadeHandler);
    }

    /**
     * Example: view width 480, 30 ticks and dt 40 give 640. A tick count of 0 or less counts as 1.
     */
    static int scaleForFrameRate(int dt) {
        int frameRate = Platform.getTicks();
        if (frameRate <= 0) frameRate = 1;
        return Platform.getViewWidth() * dt / frameRate;
    }

    @Override
    public final void render(Renderer renderer, int x, int y, int dt) {
        int width = alpha;
        if (width >= 255) {
            super.render(renderer, x, y, dt);
        } else {
            int strokeWidth = renderer.getStrokeWidth();
            renderer.setStrokeWidth(width < 0 ? 0 : width);
            super.render(renderer, x, y, dt);
            renderer.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void update(int dt) {
        super.update(dt);
        if (this.alpha < 255) {
            this.alpha += scaleForFrameRate(40);
        }
    }
}
