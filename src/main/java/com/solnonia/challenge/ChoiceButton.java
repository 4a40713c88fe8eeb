/*
 * One of the two bottom buttons of the refresh panel, drawn as a three-frame image with its text
 * centred on top. The field selected holds availability and is set together with the enabled state
 * by setAvailable.
 */
package com.solnonia.challenge;

import com.solnonia.KnightGameLogic;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/** 刷新面板的两个选项按钮 */
final class ChoiceButton extends TextLabel2 {

    /** 是否可用（false 时按灰显帧绘制） */
    boolean selected;

    /** 按钮图集 ID */
    private final int imageId;

    /** 所属刷新面板 */
    final RefreshScreen owner;

    /**
     * 按图集尺寸设置自身宽高。
     *
     * @param owner 所属刷新面板
     * @param label 按钮标题（"刷新"或"挑战"）
     */
    ChoiceButton(RefreshScreen owner, String label) {
        // Width and height come from frame 0 of image 4558, and setText resizes the same way, so
        // after a text change the size matches the image again whenever it is loaded.
        super(label);
        this.owner = owner;
        this.imageId = 4558;
        SpriteImage image = ImageCache.get(4558);
        if (image != null) {
            setSize(image.getFrameWidth(0), image.getFrameHeight(0));
        }
    }

    @Override
    public final void paintSelf(Renderer renderer, int screenX, int screenY, int z) {
        // Availability is checked before the pressed state, so a greyed button never shows the
        // pressed frame.
        SpriteImage image = ImageCache.get(imageId);
        // 不可用 frame1；可用且按下 frame2；可用未按下 frame0
        if (image == null) {
            // 图集未加载时只绘制文字
        } else if (!selected) {
            image.drawFrameFlipped(renderer, screenX, screenY, 1, 0);
        } else if (isPressed()) {
            image.drawFrameFlipped(renderer, screenX, screenY, 2, 0);
        } else {
            image.drawFrameFlipped(renderer, screenX, screenY, 0, 0);
        }
        KnightGameLogic.drawTextOutline(
            renderer, text,
            width / 2 + screenX, height / 2 + screenY,
            3, 0, -1);
    }

    @Override
    public final void setText(String newText) {
        super.setText(newText);
        SpriteImage image = ImageCache.get(imageId);
        if (image != null) {
            setSize(image.getFrameWidth(0), image.getFrameHeight(0));
        }
    }

    /**
     * 设置按钮是否可用。
     *
     * @param flag true 表示可用；false 表示灰显
     */
    final void setAvailable(boolean flag) {
        this.selected = flag;
        setEnabled(selected);
    }
}
