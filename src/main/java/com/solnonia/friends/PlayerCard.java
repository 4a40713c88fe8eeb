package com.solnonia.friends;

import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/** Avatar in a frame with the player's name and level below it. */
final class PlayerCard extends PartButton {

    /**
     * Sized to sprite 2979, the frame paintSelf draws, with the name and level caption placed 2px
     * below it.
     */
    final void setPlayer(RankEntry player) {
        entry = player;
        SpriteImage sprite = ImageCache.get(2979);
        setSize(sprite.getImageWidth(), sprite.getImageHeight());
        setTouchEnabled(true);
        CampMatcher.composeText(nameText, player.name, 44783, " Lv " + player.level, 16755247);
        nameText.setPosition((width - nameText.getWidth()) / 2, height + 2);
        add(nameText);
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int belowColor) {
        super.paintSelf(g, x, y, belowColor);
        SpriteImage sprite = ImageCache.get(2979);
        // The frame and avatar are drawn only after setPlayer; a missing avatar sprite is skipped.
        if (entry != null) {
            sprite.drawFrame(g, x, y, 0);
            // Re-sized every draw, to the same sprite 2979 used in setPlayer.
            setSize(sprite.getImageWidth(), sprite.getImageHeight());
            SpriteImage avatar = ImageCache.get(entry.avatarId);
            if (avatar != null) {
                avatar.drawFrame(g,
                        (sprite.getImageWidth() - avatar.getImageWidth()) / 2 + x,
                        (sprite.getImageHeight() - avatar.getImageHeight()) / 2 + y, 0);
            }
        }
    }

    RankEntry entry;
    private RichTextView nameText = new RichTextView();

}
