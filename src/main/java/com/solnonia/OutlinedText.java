/*
 * Draws a string in a 22-size font with an eight-way dark outline under a coloured fill. The font
 * is a static field shared by all instances and replaced by each constructor call. paintSelf sets
 * it on the renderer and restores the renderer's previous font when done.
 */
package com.solnonia;

import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

final class OutlinedText extends SimpleWidget {
    private static TextMetrics font;
    private final String text;

    /**
     * Sizes the widget to the text's width and font height; if forSize returns null, width keeps
     * its inherited value and height stays 30.
     */
    OutlinedText(final String text) {
        super();
        height = 30;
        this.text = text;
        font = TextMetrics.forSize(22);
        if (font != null) {
            width = font.stringWidth(text);
            height = font.getHeight();
        }
    }

    @Override
    protected final void paintSelf(final Renderer g, final int x, final int y, final int anchor) {
        final TextMetrics previous = g.getFont();
        g.setFont(OutlinedText.font);
        g.setColor(0);
        // dark outline drawn around the text
        g.drawText(this.text, x - 3, y, 0);
        // The outline copies sit 3 px off in the four straight directions and 2 px off on the
        // diagonals; the fill is drawn last at the true position so it covers them.
        g.drawText(this.text, x, y - 3, 0);
        g.drawText(this.text, x + 3, y, 0);
        g.drawText(this.text, x, y + 3, 0);
        g.drawText(this.text, x - 2, y - 2, 0);
        g.drawText(this.text, x + 2, y + 2, 0);
        g.drawText(this.text, x + 2, y - 2, 0);
        g.drawText(this.text, x - 2, y + 2, 0);
        g.setColor(16769044);
        g.drawText(this.text, x, y, 0);
        g.setFont(previous);
    }
}
