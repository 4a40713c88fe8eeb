/*
 * Image view for the quest panel's tab. After drawing its own image, it stretches sprite 4987
 * along its bottom edge, 8 px wider on the left and ending 2 px below it.
 */
package com.solnonia.quest.panel;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class QuestTabBar extends ImageView {
    final QuestPanel panel;

    QuestTabBar(QuestPanel p) {
        super();
        this.panel = p;
    }

    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int flags) {
        super.paintSelf(renderer, x, y, flags);
        SpriteImage sprite = ImageCache.getSprite(4987);
        sprite.drawFrameBasic(renderer, x - 8, (y + this.height) - sprite.getImageHeight() + 2, this.width + 8, sprite.getImageHeight());
    }
}
