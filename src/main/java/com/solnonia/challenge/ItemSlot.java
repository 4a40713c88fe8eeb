/*
 * A 75x75 reward cell on the refresh panel. The constructor fixes the cell's position from the
 * slot index and fills in defaults for a missing icon, name or description. paintSelf draws the
 * icon centred, a border while pressed, and the count. signType decides the count prefix and, in
 * the panel's tap handling, whether the name and description are shown.
 */
package com.solnonia.challenge;

import com.solnonia.KnightGameLogic;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/** 奖励物品格子 */
final class ItemSlot extends TextLabel2 {

    /** 所属刷新面板 */
    final RefreshScreen owner;

    /** 物品图标 ID */
    final int iconId;

    /** 格子索引，决定摆放位置 */
    final int position;

    /** 为 -1 时点击显示名字和描述，否则打开物品详情 */
    final int signType;

    /** 物品数量 */
    final int count;

    /** 物品名字 */
    final String title;

    /** 物品描述 */
    final String description;

    /**
     * 构造物品格子，并按格子索引摆放位置。
     *
     * @param owner         所属刷新面板
     * @param iconId        物品图标 ID（不大于 0 时用默认图标）
     * @param position      格子索引（0-7）
     * @param signType      类型值
     * @param count         数量
     * @param title         名字文本
     * @param description   描述文本
     */
    ItemSlot(RefreshScreen owner, int iconId, int position, int signType, int count, String title, String description) {
        super();
        this.owner = owner;
        // Icon ids of 0 or less fall back to image 2954; a null or empty name or description falls
        // back to the error text.
        this.iconId = iconId <= 0 ? 2954 : iconId;
        this.position = position;
        this.signType = signType;
        this.count = count;
        this.title = title != null && title.length() > 0
            ? title
            : "错误:名字不存在";
        this.description = description != null && description.length() > 0
            ? description
            : "错误:描述不存在";
        setSize(75, 75);
        int posX;
        int posY;
        // Indices 0-3 lie on the lower row and 4-7 on the upper row. The panel numbers its main
        // rewards from 4 and its extras from 0, so a fifth main reward gets index 8 and lands at
        // (0,0).
        if (position == 0) {
            posX = 166;
            posY = 262;
        } else if (position == 1) {
            posX = 283;
            posY = 306;
        } else if (position == 2) {
            posX = 447;
            posY = 305;
        } else if (position == 3) {
            posX = 562;
            posY = 262;
        } else if (position == 4) {
            posX = 143;
            posY = 168;
        } else if (position == 5) {
            posX = 235;
            posY = 124;
        } else if (position == 6) {
            posX = 492;
            posY = 124;
        } else if (position == 7) {
            posX = 585;
            posY = 168;
        } else {
            posX = 0;
            posY = 0;
        }
        setPosition(posX, posY);
    }

    @Override
    public final void paintSelf(Renderer renderer, int screenX, int screenY, int z) {
        SpriteImage icon = ImageCache.get(iconId);
        icon.drawFrame(renderer,
            (width - icon.getImageWidth()) / 2 + screenX,
            (height - icon.getImageHeight()) / 2 + screenY,
            0);
        SpriteImage border = ImageCache.get(3617);
        // While pressed, border image 3617 is stretched to 81x81 around the 75x75 cell, starting 4
        // px left of it and 5 px above it.
        if (isPressed()) {
            border.drawFrameBasic(renderer,
                screenX - 4, screenY - 5,
                width + 6, height + 6);
        }
        // A count of 0 or less draws no text; otherwise a count of 5 reads "+ 5" when signType is
        // -1 and "X 5" for any other value.
        if (count > 0) {
            KnightGameLogic.drawTextOutline(
                renderer,
                (signType == -1 ? "+ " : "X ") + count,
                width / 2 + screenX, height + screenY - 5,
                1, 0, -1);
        }
    }
}
