/*
 * One action row in TaskListPanel: a slot with an icon, a two-line description beside it, a button
 * label on the right and a divider below. showGroup sets its text and size from the stored title
 * and description, and its id drives the action when it is clicked.
 */
package com.solnonia.quest.ui;

import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class TaskEntryItem extends PartButton {
    final TextLabel2 nameLabel;
    final short taskId;
    final int iconId;
    final RichTextView descLabel;
    final String titleText;
    final String descText;
    final String action;
    
    {
        this.nameLabel = new TextLabel2();
    }
    
    TaskEntryItem(final String buttonLabel, final short taskId, final int iconId, final String titleText, final String descText, final String action) {
        this.nameLabel.withText(buttonLabel);
        this.nameLabel.setSize(100, this.nameLabel.getHeight());
        this.taskId = taskId;
        int iconIdFinal = iconId;
        // A non-positive icon id falls back to sprite 2954, which also sets the row height in
        // showGroup.
        if (iconIdFinal <= 0) {
            iconIdFinal = 2954;
        }
        this.iconId = iconIdFinal;
        this.descLabel = new EntryListBase();
        this.titleText = titleText;
        this.descText = descText;
        this.action = action;
        this.addChild(this.nameLabel);
    }
    
    @Override
    protected final void paintSelf(final Renderer g, final int x, final int y, final int alpha) {
        final SpriteImage focus = this.isActive2() ? ImageCache.getSprite(3617) : null;
        if (focus != null) {
            focus.drawFrameBasic(g, x, y - 5, this.width + 5, this.height + 10);
        }
        final SpriteImage slot = ImageCache.getSprite(2104);
        // The slot sits 10 pixels in and is centred vertically. The icon is centred horizontally
        // in the slot but vertically in the whole row, and the description starts 30 pixels in
        // plus the icon width.
        if (slot != null) {
            slot.drawFrame(g, x + 10, y + (this.height - slot.getImageHeight()) / 2, 0);
        }
        final SpriteImage icon = ImageCache.getSprite(this.iconId);
        if (icon != null) {
            icon.drawFrame(g, x + 10 + ((slot != null ? slot.getImageWidth() : 0) - icon.getImageWidth()) / 2, y + (this.height - icon.getImageHeight()) / 2, 0);
        }
        this.descLabel.draw(g, x + 30 + (icon != null ? icon.getImageWidth() : 0), y + (this.height - this.descLabel.getContentHeight()) / 2, alpha);
        final SpriteImage divider = ImageCache.getSprite(2443);
        if (divider != null) {
            divider.drawFrame(g, x + (this.width - divider.getImageWidth()) / 2, y + this.height, 0);
        }
    }
}
