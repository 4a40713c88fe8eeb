/*
 * Draws a material cell as a normal sprite, then overlays a red marker when the cell holds an
 * ingredient whose item exists but whose spriteId is zero or below.
 */
package com.solnonia.crafting;
import com.cyvolia.kvm.engine.widget.ImageView;

import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.platform.Renderer;

/** Material cell that draws a red crossed frame while its item has no icon. */
final class HighlightCell extends SpriteWidget {

    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int anchor) {
        super.paintSelf(renderer, x, y, anchor);
        Ingredient ingredient = (Ingredient) userData;
        if (ingredient != null && ingredient.item != null && spriteId <= 0) {
            // Inset by 6 px on each side: a 68x68 cell gets a 56x56 rounded frame plus two strokes
            // between opposite corners.
            x += 6;
            y += 6;
            int frameWidth = width - 12;
            int frameHeight = height - 12;
            renderer.setColor(0xff0000);
            renderer.strokeRectEx(x, y, frameWidth, frameHeight, 10, 10);
            renderer.fillRectPixels(x, y, x + frameWidth, y + frameHeight);
            renderer.fillRectPixels(x, y + frameHeight, x + frameWidth, y);
        }
    }
}
