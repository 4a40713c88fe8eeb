/*
 * Base class for characters that are both a sprite item and their own sprite store. Subclasses
 * supply isMoving. drawLabel paints a stack above the avatar from the bottom up: the name and
 * level first, then either an icon or a grade title, then an optional numbered badge, each placed
 * above the one before.
 */
package com.solnonia.actor;

import com.solnonia.KnightGameLogic;
import com.solnonia.config.Grade;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.sprite.SpriteStore;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

public abstract class Actor extends SpriteItem implements SpriteStore
{
    public Actor(final byte type, final long uid) {
        super(type, uid);
    }

    /**
     * The name and level are centred as a pair. With a name 40 px wide and " Lv12" 20 px wide,
     * halfName is 20 and halfLevel is 10, so the name starts at x-10 and the level at x+10. The
     * default palette stays set on the renderer afterwards.
     */
    protected final void drawLabel(final Renderer renderer, final int x, final int y, final String name, final int level, final int iconId, final int gradeIndex, final int badge) {
        renderer.setPalette(TextMetrics.getDefault());
        final int lineHeight = renderer.getPalette().getLineHeight() - 3;
        final int top = y - this.avatar.getBounds().height - 5;
        final String levelText = " Lv" + level;
        final int halfName = renderer.getPalette().measureString(name) >> 1;
        final int halfLevel = renderer.getPalette().measureString(levelText) >> 1;
        KnightGameLogic.drawTextOutline(renderer, name, x - halfLevel, top, 33, 0, 16777215);
        KnightGameLogic.drawTextOutline(renderer, levelText, x - halfLevel + halfName, top, 36, 0, 16774656);
        // line climbs from one shortened line height above the name row, and each element drawn
        // lowers it by its own height.
        int line = top - lineHeight;
        // A positive iconId replaces the grade title entirely, because the grade is looked up only
        // when there is no icon.
        if (iconId > 0) {
            final SpriteImage icon = ImageCache.getImage(iconId);
            if (icon != null) {
                line -= icon.getImageHeight();
                icon.drawFrame(renderer, x - icon.getImageWidth() / 2, line, 0);
            }
        }
        else {
            final Grade grade = Grade.byIndex(gradeIndex);
            if (grade != null && grade.title.length() > 0) {
                // intTable must hold an entry for grade.extra, since the cast unboxes the result.
                final int color = (Integer) ProtocolHandler.intTable.get(grade.extra);
                KnightGameLogic.drawTextOutline(renderer, grade.title, x, line, 33, 0, color);
                line -= lineHeight;
            }
        }
        if (badge > 0) {
            final SpriteImage badgeImage = ImageCache.getImage(3420);
            if (badgeImage != null) {
                final int halfWidth = badgeImage.getImageWidth() / 2;
                final int badgeTop = line - badgeImage.getImageHeight();
                badgeImage.drawFrame(renderer, x - halfWidth, badgeTop, 0);
                final SpriteImage digits = ImageCache.getImage(4627);
                if (digits != null) {
                    // The count is drawn over the badge image, 16 px right of x and 7 px below the
                    // badge top.
                    digits.drawNumber(renderer, x + 16, badgeTop + 7, badge, 1, 1, 0);
                }
            }
        }
    }

    public abstract boolean isMoving();
}
