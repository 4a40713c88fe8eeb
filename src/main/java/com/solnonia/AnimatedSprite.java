/*
 * Shows a sprite animation as a non-focusable widget on layer 9 and hides it when playback ends.
 * playAnimation starts a resource at the origin and then centres the widget. startAnimation loads
 * the resource into one reused SpritePlayer, sizes the widget to it and shows it. Each onUpdate
 * advances the player; once the player reports finished, the widget either restarts the same
 * resource at its current position while repeats remain, or hides itself when loop is set.
 */
package com.solnonia;

import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.platform.Renderer;

/**
 * 用于管理动画显示的类
 * 
 */
public final class AnimatedSprite extends WidgetNode {

    private SpritePlayer animation;// 动画

    private int animationId;

    private int repeatCount;// 动画重复次数

    private boolean loop;// 播放结束后是否隐藏

    private boolean startAnimation(int resId, int x, int y,
            int count, boolean loop) {
        // Non-positive ids and counts are rejected before any state changes, so a failed call
        // keeps the previous animation, id and repeat count.
        if (resId <= 0 || count <= 0) {
            return false;
        }
        // The widget is hidden first so that it is shown again only after the new size and
        // position are applied.
        if (visible) {
            setShown(false);
        }

        this.animationId = resId;

        // A single SpritePlayer is reused, and load switches it to the new resource.
        if (animation == null) {
            animation = new SpritePlayer(resId);
        }
        // 加载动画
        animation.load(resId);
        setSize(
                animation.getWidth(), animation.getHeight());

        // 设置动画重复次数
        this.repeatCount = count;

        this.loop = loop;

        // 设置显示位置
        setPosition(x, y);
        // 显示
        setShown(true);

        return visible;
    }

    @Override
    protected final void paintSelf(Renderer g,
            int x, int y, int flags) {
        if (animation != null) {
            animation.draw(g, x
                    + animation.getWidth() / 2, y + animation.getHeight() / 2);
        }
    }

    @Override
    public final void onShow() {
        setTopLevel(false);
        setFocusable(false);
        setLayerIndex(9);
    }

    @Override
    public final void onUpdate(int delta) {
        if (this.animation != null) {
            this.animation.update();
            if (this.animation.finished) {
                // With playAnimation's count of 1, the first finish lowers repeatCount to 0 and
                // calls startAnimation with 0, which returns false at its count check. From then
                // on, a finish takes the hide branch.
                if (repeatCount > 0) {
                    this.repeatCount--;
                    this.startAnimation(animationId, posX, posY,
                            this.repeatCount, loop);

                }
                else {
                    if (loop) {
                        this.setShown(false);
                    }
                }
            }

        }
    }

    /**
     * @param resId
     *            要播放的资源ID
     * @return true:正常播放， false:播放动画不正常
     */
    public final boolean playAnimation(int resId) {
        int result = 0;
        if (startAnimation(resId, 0, 0, 1, true)) {
            centerOnScreen();
            result = 1;
        }
        return result == 0 ? false : true;
    }

    @Override
    public final void dispose() {
        ResourceManager.getInstance();

        ResourceManager.releaseAnimations();
    }

    /**
     * Hides the widget if it is showing the animation with this resource id.
     */
    public final void closePanel(int resId) {
        if (visible && animationId == resId) {
            setShown(false);
        }
    }
}
