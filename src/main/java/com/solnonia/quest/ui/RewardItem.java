/*
 * One reward icon in the detail panel, sized to the slot sprite. It is drawn as the slot, an
 * optional highlight, the centred icon and the name underneath. Its count decides whether a click
 * shows an item tooltip or the description and hint.
 */
package com.solnonia.quest.ui;

import com.solnonia.KnightGameLogic;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class RewardItem extends TextLabel2 {
    final int itemId;
    final String itemName;
    final int count;
    final String description;
    final String hint;
    
    RewardItem(final int itemId, final String itemName, final int count, final String description, final String hint) {
        int y = itemId;
        // A non-positive id falls back to sprite 2954, so an icon is always drawn.
        if (y <= 0) {
            y = 2954;
        }
        this.itemId = y;
        this.itemName = itemName;
        this.count = count;
        String desc = description;
        // Null or empty text is replaced with a fixed error message, so the info dialog never
        // receives an empty string.
        if (desc == null || desc.length() <= 0) {
            desc = "出错:检查消息接收处";
        }
        this.description = desc;
        String hint2 = hint;
        if (hint2 == null || hint2.length() <= 0) {
            hint2 = "出错:检查消息接收处";
        }
        this.hint = hint2;
        final SpriteImage slot = ImageCache.getSprite(2104);
        this.setSize(slot.getImageWidth(), slot.getImageHeight());
    }
    
    @Override
    public final void paintSelf(final Renderer g, final int x, final int y, final int alpha) {
        final SpriteImage slot = ImageCache.getSprite(2104);
        final SpriteImage highlight = ImageCache.getSprite(3617);
        slot.drawFrame(g, x, y, 0);
        if (this.isActive2()) {
            highlight.drawFrameBasic(g, x - 2, y - 2, this.width + 5, this.height + 5);
        }
        final SpriteImage icon = ImageCache.getSprite(this.itemId);
        // The icon is centred in the slot: a 60-pixel slot and a 40-pixel icon give a 10-pixel
        // offset.
        icon.drawFrame(g, x + (slot.getImageWidth() - icon.getImageWidth()) / 2, y + (slot.getImageHeight() - icon.getImageHeight()) / 2, 0);
        KnightGameLogic.drawTextOutline(g, this.itemName, x + this.width / 2, y + this.height, 1, 0, -1);
    }
}
