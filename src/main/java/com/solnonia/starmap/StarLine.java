/*
 * Draws one constellation page: its background image with a pulsing stroke, then chains of link
 * sprites between consecutive nodes from nodeLayout. A link is drawn lit once both of its nodes
 * are reached and unlit otherwise. Values from starCosts are used here as image ids for the pages.
 */
package com.solnonia.starmap;

import com.solnonia.widget.Oscillator;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/** One constellation page of the star map; draws link sprites between its nodes */
final class StarLine extends ImageView {
    private static final Oscillator linePaint = new Oscillator();
    final int ringIndex;

    StarLine(int ringIndex) {
        this.ringIndex = ringIndex;
        this.setEnabled(true);
        this.setImage(StarMapScreen.starCosts[ringIndex]);
    }

    /**
     * Draws a dotted line of sprites centered on both end points. It steps along the longer axis
     * and scales the other axis in proportion.
     */
    private static final void drawLink(Renderer renderer, int imageId, int x1, int y1, int x2, int y2) {
        ResourceManager.getInstance();
        SpriteImage sprite = ResourceManager.peekSprite(imageId);
        if (null != sprite) {
            int halfW = sprite.getImageWidth() >> 1;
            int halfH = sprite.getImageHeight() >> 1;
            int x1b = x1 - halfW;
            int x2b = x2 - halfW;
            int y1b = y1 - halfH;
            int y2b = y2 - halfH;
            int dx = Math.abs(x2b - x1b);
            int dy = Math.abs(y2b - y1b);
            int stepX = x2b > x1b ? 1 : -1;
            int stepY = y2b > y1b ? 1 : -1;
            int i;
            if (dx >= dy) {
                // The spacing is two fifths of the sprite size. For example, dx = 100, dy = 40 and
                // a width of 20 give a step of 8, so sprites are drawn at i = 0, 8, ..., 96 with y
                // offsets of i * 40 / 100.
                int step = sprite.getImageWidth() * 2 / 5;

                for (i = 0; i < dx; i += step) {
                    sprite.drawFrame(renderer, i * stepX + x1b, i * stepY * dy / dx + y1b, 0);
                }
            } else {
                int step = sprite.getImageHeight() * 2 / 5;

                for (i = 0; i < dy; i += step) {
                    sprite.drawFrame(renderer, i * stepX * dx / dy + x1b, i * stepY + y1b, 0);
                }
            }

        }
    }

    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int frame) {
        int previousStroke = renderer.getStrokeWidth();
        // The oscillator value is set as the stroke width only while the page image is drawn, and
        // the previous width is restored right after.
        renderer.setStrokeWidth(linePaint.advance(5));
        super.paintSelf(renderer, x, y, frame);
        renderer.setStrokeWidth(previousStroke);

        int[] nodes = StarMapScreen.nodeLayout[this.ringIndex];
        int maxIdx = nodes.length - 2;
        // offset is 12 values per page, so (offset + i1) / 2 is the 0-based global number of the
        // link's first node.
        int offset = nodes.length * this.ringIndex;

        for (int i1 = 0; i1 < nodes.length; i1 += 2) {
            int x1 = nodes[i1] + x;
            int y1 = nodes[i1 + 1] + y;
            // The last node on a page has no next node, so pages are never linked to each other.
            if (i1 < maxIdx) {
                int x2 = nodes[i1 + 2] + x;
                int y2 = nodes[i1 + 3] + y;
                // The link from node k to k + 1 (with k = (offset + i1) / 2 + 1) is lit when the
                // stage is at least k + 1. For example, on the first page the first link needs
                // stage 2 or more.
                if ((offset + i1) / 2 < StarNode.currentStage - 1) {
                    drawLink(renderer, 3249, x1, y1, x2, y2);
                } else {
                    drawLink(renderer, 2828, x1, y1, x2, y2);
                }
            }
        }
    }
}
