/*
 * A reward row for ArenaRewardScreen that owns a RichTextView for its reward text and paints a
 * crown image with a rank caption itself. The size field picks the layout: 0 stacks the crown and
 * the caption near the left, any other value puts them side by side shifted by 300 pixels, and
 * positionLabel moves the text view to match that wide layout.
 */
package com.solnonia.arena;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class RewardEntry extends SimpleWidget
{

    public RewardEntry(ArenaRewardScreen screen)
    {
        size = 0;
        owner = screen;
        setSize(150, 170);
        rewardText = new RichTextView();
        // The text view takes the entry's 150 by 170 size and starts 90 pixels down, below the
        // crown and the caption.
        rewardText.setSize(width, height);
        rewardText.setPosition(posX, posY + 90);
        add(rewardText);
        size = 0;
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int layer)
    {
        ImageCache.prepare();
        SpriteImage crown = ImageCache.find(3031);
        String str = (new StringBuilder()).append("\u7B2C").append(rank).append("\u540D\u5956\u52B1").toString();
        if(size == 0)
        {
            if(crown != null)
                crown.draw(g, x + (width - crown.getImageWidth()) / 2 - 20, y - 1, 0);
            g.setColor(0xffffff);
            // The label is placed under the crown using the crown's height as the offset, or
            // directly at the top when there is no crown.
            g.drawString(str, x + width / 2 - g.getFont().stringWidth(str) / 2 - 20, y + (crown != null ? crown.getImageHeight() : 0) + 1, 0);
        }
        else
        {
            if(crown != null)
                crown.draw(g, (x + 300) - g.getFont().stringWidth(str) / 2 - 100, y + (150 - crown.getImageHeight()) / 2 - 15, 0);
            g.setColor(0xffffff);
            g.drawString(str, (x + 300) - g.getFont().stringWidth(str) / 2 - 20, y + 5, 0);
        }
    }

    public final void positionLabel()
    {
        // The text moves to posX + 230 and posY + 30, beside the wide-layout caption.
        rewardText.setPosition((posX + 300) - 70, posY + 30);
    }

    final ArenaRewardScreen owner;
    RichTextView rewardText;
    int rank;
    int size;
}
