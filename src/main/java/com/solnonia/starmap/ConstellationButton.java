/*
 * Paints the tab for one constellation page and sets whether it can be clicked, based on the
 * shared stage. While a tab is not the active one, painting decides enablement, so the tabs that
 * onShow disabled are enabled again on the next repaint after progress arrives.
 */
package com.solnonia.starmap;

import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

class ConstellationButton extends TextLabel2 {
    final int index;

    ConstellationButton(int index) {
        this.index = index;
        this.setFrameIds(3584, 3584);
    }

    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int frame) {
        int centerX = x + this.width / 2;
        int centerY = y + this.height / 2;
        if (!this.isActive()) {
            // A tab opens once the stage reaches the page before it. For example, stage 7 gives 7
            // / 6 = 1, so tabs with index 2 or lower are enabled.
            if (this.index - 1 <= StarNode.currentStage / StarMapScreen.ringCount) {
                ResourceManager.getInstance();
                SpriteImage image = ResourceManager.peekSprite(2824);
                image.drawFrame(renderer, x, y, 0);
                this.setEnabled(true);
            } else {
                ResourceManager.getInstance();
                SpriteImage image = ResourceManager.peekSprite(3584);
                image.drawFrame(renderer, x, y, 0);
                this.setEnabled(false);
            }

            // The last argument, 3, is passed as the text anchor both here and in the active
            // branch, where the text is drawn at the center point.
            CampMatcher.drawLabel(renderer, StarMapScreen.zodiacNames[this.index], 18, centerX, centerY, 3);
        } else {
            ResourceManager.getInstance();
            SpriteImage image = ResourceManager.peekSprite(4904);
            image.drawFrame(renderer, x, y, 0);
            renderer.setPalette(TextMetrics.forSize(18));
            renderer.setColor(7012387);
            renderer.drawText(StarMapScreen.zodiacNames[this.index], centerX, centerY, 3);
        }

    }
}
