/*
 * A 250 by 40 pressable row that holds one player's rank, name, level and id and paints them as
 * one text line, with a crown image centred across the row and a stretched highlight while
 * pressed. RankingScreen fills the fields and reads playerId and name when the row is tapped.
 */
package com.solnonia.arena;

import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class RankEntry extends PartButton
{

    public RankEntry(RankingScreen screen)
    {
        owner = screen;
        setSize(250, 40);
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int layer)
    {
        String text = rank + ". " + name + " Lv" + level;
        g.setColor(0xffffff);
        g.drawString(text, x + 35, y + 11, 0);
        ImageCache.prepare();
        SpriteImage crown = ImageCache.find(3476);
        if(crown != null)
            crown.draw(g, x + width / 2 - crown.getImageWidth() / 2, y, 0);
        if(super.isPressed())
            ResourceManager.get(3617).drawStretched(g, x + 2, y, getWidth() - 4, getHeight() + 10);
    }

    final RankingScreen owner;
    byte rank;
    String name;
    long playerId;
    short level;
}
