/*
 * Rich text view that can draw an image centred horizontally 5 pixels above its top once
 * enableIcon is called, and a filled rectangle when framed is set.
 */
package com.solnonia.widget;

import com.solnonia.Painter;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class HighlightFrame extends RichTextView {

    private boolean framed;

    private boolean iconVisible = false;

    @Override
    public final void paintSelf(Renderer g, int x, int y, int anchor) {
        if (iconVisible) {
            SpriteImage pri = ImageCache.get(2161);
            pri.drawFrame(g, (getWidth() - pri.getImageWidth())/2+x, y - 5, 0);
        }
        if (framed) {
            // The rectangle reaches 2 pixels past each edge: its origin is shifted by -2 and its
            // size grown by 4.
            Painter.fillColorRect(g, 65535, x - 2, y - 2, width + 4, height + 4);
        }
    }

    public final void enableIcon() {
        this.iconVisible = true;
    }
}
