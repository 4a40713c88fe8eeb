package com.solnonia.challenge;

import com.solnonia.KnightGameLogic;
import com.solnonia.widget.TipLabel;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * 本页面共同使用的基础渲染组件。
 */
class BaseWidget extends TipLabel {

    /** 所属关卡界面 */
    final DungeonScreen owner;

    /**
     * @param owner 所属 DungeonScreen 实例
     */
    BaseWidget(DungeonScreen owner) {
        super(false);
        this.owner = owner;
    }

    /**
     * @param owner 所属 DungeonScreen 实例
     * @param text  控件文本
     */
    BaseWidget(DungeonScreen owner, String text) {
        super(text, false);
        this.owner = owner;
    }

    /**
     * 绘制主体文字：按下时用第二套样式与颜色，否则按普通样式绘制。
     *
     * @param x      全屏绝对 X
     * @param y      全屏绝对 Y
     */
    protected final void drawBody(Renderer renderer, int x, int y) {
        if (isPressed()) {
            int centerX = width / 2;
            int centerY = height / 2;
            // A font id of 0 or below means the default metrics. The font is set before drawing
            // because the shared renderer keeps the last palette.
            renderer.setPalette(fontId <= 0 ? TextMetrics.getDefault() : TextMetrics.forSize(fontId));
            KnightGameLogic.drawTextOutline(
                renderer, text,
                centerX + x, centerY + y,
                fontSize, secondaryStyle, secondaryColor);
        } else {
            drawText(renderer, x, y);
        }
    }

    /**
     * 绘制控件：根据是否可用/按下选择帧。
     *
     * @param x      全屏绝对 X
     * @param y      全屏绝对 Y
     * @param z      父层 Z 序
     */
    @Override
    public void paintSelf(Renderer renderer, int x, int y, int z) {
        // Frame 0 is normal, frame 1 is disabled, and frame 2 is pressed when enabled.
        SpriteImage sprite = ImageCache.get(frameId);
        if (isEnabled()) {
            if (isPressed()) {
                sprite.drawFrameFlipped(renderer, x, y, 2, 0);
            } else {
                sprite.drawFrameFlipped(renderer, x, y, 0, 0);
            }
        } else {
            sprite.drawFrameFlipped(renderer, x, y, 1, 0);
        }
        drawBody(renderer, x, y);
    }

    /**
     * 以普通样式与颜色居中绘制当前文本。
     *
     * @param renderer 渲染器
     * @param x        全屏绝对 X
     * @param y        全屏绝对 Y
     */
    protected final void drawText(Renderer renderer, int x, int y) {
        int centerX = width / 2;
        int centerY = height / 2;
        renderer.setPalette(fontId <= 0 ? TextMetrics.getDefault() : TextMetrics.forSize(fontId));
        KnightGameLogic.drawTextOutline(
            renderer, text,
            centerX + x, centerY + y,
            fontSize, primaryStyle, primaryColor);
    }

    /**
     * 设置控件图集，图集存在时按其尺寸同步宽高。
     *
     * @param frameId       图集 ID
     */
    public final void setImageId(int frameId) {
        this.frameId = frameId;
        SpriteImage sprite = ImageCache.get(frameId);
        // If the sprite is missing, the id changes but the size is kept.
        if (sprite != null) {
            width = sprite.getFrameWidth(0);
            height = sprite.getFrameHeight(0);
        }
    }

    /**
     * This only passes through to the parent; it exists so LevelBadge can call super.drawFrame.
     */
    @Override
    protected final void drawFrame(Renderer renderer, int x, int y, int z) {
        super.drawFrame(renderer, x, y, z);
    }
}
