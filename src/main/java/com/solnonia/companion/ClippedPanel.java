/*
 * Image view that paints only when the owner screen's current player has the same id as
 * Entity.current(). It takes no focus or input.
 */
package com.solnonia.companion;

import com.solnonia.config.Entity;
import com.solnonia.widget.Oscillator;
import com.cyvolia.kvm.engine.widget.ImageView;

final class ClippedPanel extends ImageView
{
    final GeneralScreen owner;

    private Oscillator clipper = new Oscillator();

    /**
     * This is passed to clipper.advance on every paint, and the result becomes the stroke width
     * for that draw.
     */
    int offset = 15;

    ClippedPanel(GeneralScreen screen)
    {
        owner = screen;
        setFocusable(false);
        setEnabled(false);
    }

    @Override
    public final void paintSelf(com.cyvolia.kvm.platform.Renderer g, int x, int y, int anchor)
    {
        // Only drawn for the current player
        if(owner.currentPlayer.id == Entity.current().id)
        {
            // The stroke width is saved and restored around the base paint so the changed value
            // does not reach later drawing.
            int strokeWidth = g.getStrokeWidth();
            g.setStrokeWidth(clipper.advance(offset));
            super.paintSelf(g, x, y, anchor);
            g.setStrokeWidth(strokeWidth);
        }
    }
}
