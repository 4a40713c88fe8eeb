/*
 * Paints one node of the star map. Its look depends on static progress values that the star map
 * screen updates from server packets: the lit sprite for reached nodes, the dim sprite for the
 * rest, and a pulsing overlay on the next node once the player holds enough soul for it.
 */
package com.solnonia.starmap;

import com.solnonia.KnightGameLogic;
import com.solnonia.config.Entity;
import com.solnonia.widget.Oscillator;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/** A single star node on the star map, representing one upgrade step */
class StarNode extends PartButton {
    private static final Oscillator fontHelper = new Oscillator();
    /**
     * These counters are static, so every node shares them. currentStage counts the reached nodes,
     * so a node with an index of currentStage or lower is drawn as reached.
     */
    static byte unlockedCount = 36;
    static byte currentStage = 0;
    /**
     * Node indices are 1-based (1 to 36), so they line up with currentStage.
     */
    final byte index;
    int requiredSoul;
    String failText;

    public static void resetCounters() {
        unlockedCount = 0;
        currentStage = 0;
    }

    StarNode(byte index) {
        this.index = index;
        setSize(80, 80);
    }

    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int frameIndex) {
        if (this.index <= currentStage) {
            SpriteImage image = ImageCache.getSprite(2879);
            if (null != image) {
                image.drawFrame(renderer,
                        (this.width - image.getImageWidth()) / 2 + x,
                        (this.height - image.getImageHeight()) / 2 + y, 0);
            }
        } else {
            SpriteImage image = ImageCache.getSprite(5352);
            if (null != image) {
                image.drawFrame(renderer,
                        (this.width - image.getImageWidth()) / 2 + x,
                        (this.height - image.getImageHeight()) / 2 + y, 0);
            }
        }

        // For example, a requirement of 50 against a current scale of 60 gives -10, so the next
        // node gets the highlight. requiredSoul stays 0 until the server sends node info, so a
        // node with no info loaded also passes this check.
        int remaining = this.requiredSoul - Entity.current().scale;
        if (this.index == currentStage + 1 && remaining <= 0) {
            int previousStroke = renderer.getStrokeWidth();
            // The oscillator's value is set as the stroke width while the overlay is drawn, which
            // makes it pulse. The previous width is restored afterwards so later drawing is not
            // affected.
            renderer.setStrokeWidth(fontHelper.advance(10));
            SpriteImage image = ImageCache.getSprite(2740);
            if (null != image) {
                image.drawFrame(renderer,
                        (this.width - image.getImageWidth()) / 2 + x,
                        (this.height - image.getImageHeight()) / 2 + y, 0);
            }
            renderer.setStrokeWidth(previousStroke);
        }

        // The flag array is 0-based, so the 1-based index is shifted down by one.
        if (StarMapScreen.unlockedFlags[this.index - 1]) {
            KnightGameLogic.drawTextOutline(renderer, "\u6280",
                    x + this.width / 2, y + this.height / 2,
                    3, 0, -1);
        }
    }
}
