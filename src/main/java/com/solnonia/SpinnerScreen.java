/*
 * Screen-wide node that plays a one-shot tap effect where the screen is pressed. dispatchEvent
 * records the touch point on action 0, restarts the counter and returns false. paintSelf then
 * draws the sprite frame for the current count, centered on that point, and stops after the last
 * frame.
 */
package com.solnonia;

import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 点击屏幕时播放的点击特效。。。
 */
public final class SpinnerScreen extends WidgetNode {

    private int x;
    private int y;

    private boolean animating;
    private int frame;

    public SpinnerScreen() {
        super.setLayerIndex(Integer.MAX_VALUE);
        super.setTopLevel(false);
        super.setShown(true);
        super.setSize(Integer.MAX_VALUE,
                Integer.MAX_VALUE);

        interactive = false;
    }

    /**
     * 在点击位置播放一遍动画。。。
     *
     * @param g
     * @param originX
     * @param originY
     * @param relativeMode
     */
    @Override
    protected final void paintSelf(Renderer g, int originX, int originY, int relativeMode) {
        if (animating) {
            SpriteImage clip = ImageCache.get(3386);
            if (clip != null) {

                int frameCount = clip.getFrameCount();
                // Clamped to 1 so the modulo below never divides by zero.
                if (frameCount <= 0) frameCount = 1;

                // Each sprite frame holds for three paints: with 8 frames, index reaches 7 at
                // frame 21, and that 22nd paint ends the animation.
                int index = (frame++);
                index /= 3;//每3次绘制换一帧

                index %= frameCount;
                clip.drawFrameFlipped(g,

                        x - (clip.getFrameWidth(index) >> 1),
                        y - (clip.getFrameHeight(index) >> 1),
                        index,
                        0);

                //展示完成了。。。
                if (index == frameCount - 1) {
                    animating = false;
                }
            }
        }
    }

    @Override
    public final boolean dispatchEvent(TouchEvent tapEvent) {
        final int actionCode = tapEvent.action;
        // A new press restarts the effect from frame 0, even in the middle of an animation.
        if (actionCode == 0) {

            // 开始单击动画。
            x = (int) tapEvent.x;
            y = (int) tapEvent.y;

            animating = true;
            frame = 0;
        }
        return false;
    }

}
