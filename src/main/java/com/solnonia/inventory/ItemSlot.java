/*
 * Draws one bag cell: the frame image, the item icon centred in it, a level label for category
 * 10001 items or a star count for others, and overlays for the lock, rankLevel flag 32 and
 * selection. InventoryScreen sets item and locked in populateSlots and toggles selected while
 * building a sale. paintSelf asks the inventory screen's isReady, so focus is highlighted only
 * outside sell mode. The static helpers let other widgets draw items the same way.
 */
package com.solnonia.inventory;

import com.solnonia.widget.CampMatcher;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * 物品格子组件 — 背包/出售面板中的单个道具显示单元
 * <p>显示道具图标、等级或数量，以及锁定、标记、选中等视觉反馈。
 */
public class ItemSlot extends PartButton {

    /** 道具数据 */
    private RankedPlayer item;
    /**
     * 是否选中状态（用于出售面板选择等）
     */
    boolean selected;
    /**
     * 是否因等级或类型限制而不可用
     */
    boolean locked;

    /** 创建空物品槽位 */
    public ItemSlot() {
        this.item = null;
        // When the frame image is not cached the cell keeps its default size.
        SpriteImage font = ImageCache.get(2104);
        if (font != null) {
            setSize(font.getImageWidth(), font.getImageHeight());
        }
        setStyle((byte) 2);
    }

    /** 绘制物品槽位（静态辅助方法） */
    public static void drawItemSlot(Renderer g, RankedPlayer item, int i, int i2) {
        // When no icon is drawn, the text is the id for positive ids and wins otherwise; e.g. a
        // createItem instance with id 0 shows its wins value.
        if (item != null) {
            if (!drawItemIcon(g, item.index, i, i2)) {
                if (item.id > 0) {
                    drawOutlinedText(g, item.id + "", i, i2, 0, 16777215);
                } else {
                    drawOutlinedText(g, item.wins + "", i, i2, 0, 16777215);
                }
            }
        } else {
            drawItemIcon(g, -1, i, i2);
        }
    }

    /**
     * 带描边的文本绘制辅助
     * @param g 渲染上下文
     * @param str 文本内容
     * @param i X坐标
     * @param i2 Y坐标
     * @param anchorPoint 对齐锚点
     * @param textColor 文字颜色
     */
    public static void drawOutlinedText(Renderer g, String str, int i, int i2, int anchorPoint, int textColor) {
        // Eight black copies, offset by one and by two pixels in the four directions, form the
        // outline; the text is then drawn once on top in textColor.
        g.setPalette(TextMetrics.forSize(16));
        g.setColor(0);
        g.drawText(str, i - 2, i2, anchorPoint);
        g.drawText(str, i, i2 - 2, anchorPoint);
        g.drawText(str, i + 2, i2, anchorPoint);
        g.drawText(str, i, i2 + 2, anchorPoint);
        g.drawText(str, i - 1, i2, anchorPoint);
        g.drawText(str, i, i2 - 1, anchorPoint);
        g.drawText(str, i + 1, i2, anchorPoint);
        g.drawText(str, i, i2 + 1, anchorPoint);
        g.setColor(textColor);
        g.drawText(str, i, i2, anchorPoint);
    }

    /** 绘制道具图标，图标不存在时返回 false */
    public static boolean drawItemIcon(Renderer g, int i, int i2, int i3) {
        // Draws the frame, then centres the icon in the frame's box; e.g. an 80-wide frame and a
        // 64-wide icon put the icon 8 pixels in. A missing frame counts as size 0. The result is
        // true only when the icon was drawn.
        boolean drawn = false;
        SpriteImage font = ImageCache.get(2104);
        if (font != null) {
            font.drawFrame(g, i2, i3, 0);
        }
        int j = font != null ? font.getImageWidth() : 0;
        int imageHeight = font != null ? font.getImageHeight() : 0;
        SpriteImage emojiSprite = ImageCache.get(i);
        if (emojiSprite != null) {
            emojiSprite.drawFrame(g, ((j - emojiSprite.getImageWidth()) / 2) + i2, ((imageHeight - emojiSprite.getImageHeight()) / 2) + i3, 0);
            drawn = true;
        } else if (i > 0) {
            int i6 = i2 + 6;
            int i7 = i3 + 6;
            int i8 = j - 12;
            int i9 = imageHeight - 12;
            g.setColor(16711680);
            g.drawRoundRect(i6, i7, i8, i9, 10, 10);
            g.fillRectPixels(i6, i7, i6 + i8, i7 + i9);
            g.fillRectPixels(i6, i7 + i9, i6 + i8, i7);
        }
        return drawn;
    }

    /** 创建带道具数据的物品槽位 */
    public ItemSlot(RankedPlayer item) {
        this();
        this.item = item;
    }

    /** 设置道具数据 */
    public final void setItem(RankedPlayer item) {
        this.item = item;
    }

    @Override
    public final void paintSelf(Renderer g, int i, int i2, int i3) {
        if (this.item != null) {
            drawItemIcon(g, this.item.index, i, i2);
            // Category 10001 items show Lv. with their power at the bottom left and, when locked,
            // the lock image centred; other items show stars at the bottom right, and only when
            // stars is above 0.
            if (this.item.rank == 10001) {
                drawOutlinedText(g, "Lv." + ((int) this.item.power), i + 6, (i2 + this.height) - 10, 36, 16777215);
                if (this.locked) {
                    SpriteImage imageLock = ImageCache.get(2954);
                    if (imageLock != null) {
                        imageLock.drawFrame(g, i + ((this.width - imageLock.getImageWidth()) / 2), i2 + ((this.height - imageLock.getImageHeight()) / 2), 0);
                    }
                }
            } else if (this.item.stars > 0) {
                drawOutlinedText(g, this.item.stars + "", (i + this.width) - 8, (i2 + this.height) - 10, 40, 16777215);
            }
            // rankLevel flag 32 adds a badge 6 pixels inside the bottom-right corner.
            if (CampMatcher.hasFlag(this.item.rankLevel, (byte) 32)) {
                SpriteImage img = ImageCache.get(2880);
                if (img != null) {
                    img.drawFrame(g, (i + this.width) - img.getImageWidth() - 6, (i2 + this.height) - img.getImageHeight() - 6, 0);
                }
            }
            // The selection image marks both cells picked for sale and, outside sell mode, the
            // focused cell.
            if (this.selected || (!GameScreen.inventoryScreen.isReady() && isFocused())) {
                SpriteImage font = ImageCache.get(5321);
                if (font != null) {
                    font.drawFrame(g, i + ((this.width - font.getImageWidth()) / 2), i2 + ((this.height - font.getImageHeight()) / 2), 0);
                    return;
                }
                return;
            }
            return;
        }
        // An empty cell draws only the frame, because -1 is not positive and so gets no
        // placeholder.
        drawItemIcon(g, -1, i, i2);
    }

    /** 获取道具数据 */
    public final RankedPlayer getItem() {
        return this.item;
    }

    // Other spellings the game calls
    public static void drawText(Renderer g, String str, int i, int i2, int anchorPoint, int textColor) {
        drawOutlinedText(g, str, i, i2, anchorPoint, textColor);
    }

    /** The button mode: 2 makes the slot one choice of its group, 0 a plain button. */
    public final void setDisplayMode(byte mode) {
        setMode(mode);
    }

    public final void setAlignment(byte mode) {
        setMode(mode);
    }
}
