/*
 * Represents one item picked for sale in the sell panel's list. It keeps the ItemSlot it came
 * from, so a tap can unselect that slot and the sale packet can read its item. It draws the item
 * icon with the item name below it in green and a frame when focused.
 */
package com.solnonia.inventory;

import com.solnonia.KnightGameLogic;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * 出售面板中已选中的物品格子
 * <p>显示在 SellDialog 的水平列表中，显示选中的物品缩略图和名称。
 */
class SelectedItemCell extends PartButton {
    /**
     * 来源槽位
     */
    final ItemSlot slot;

    public SelectedItemCell(ItemSlot s) {
        this.slot = s;
        // The slot must already hold an item; the cell's height is the icon height plus 30 for the
        // name line.
        SpriteImage font = ImageCache.get(s.getItem().index);
        if (font != null) {
            setSize(font.getImageWidth(), font.getImageHeight() + 30);
        }
    }

    @Override
    public final void paintSelf(Renderer g, int i, int i2, int i3) {
        SpriteImage font = this.slot.getItem() != null ? ImageCache.get(this.slot.getItem().index) : null;
        if (font != null) {
            font.drawFrame(g, ((this.width - font.getImageWidth()) / 2) + i, i2, 0);
            KnightGameLogic.drawTextOutline(g, this.slot.getItem().name, (this.width / 2) + i, i2 + font.getImageHeight(), 1, 0, 65280);
            SpriteImage focus = super.isFocused() ? ImageCache.get(3617) : null;
            if (focus != null) {
                g.drawBitmapRegion(focus.getBitmap(), i - 2, i2 - 5, this.width - 5, this.height, 20, 20);
            }
        }
    }
}
