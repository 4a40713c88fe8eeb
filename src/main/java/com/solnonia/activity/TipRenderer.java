/*
 * Draws CityReturnPanel's tip, with sprite 0x88c centred horizontally and the text block centred
 * on it. Also holds the timer, state and scrollOffset that the panel's setTip and paint use to
 * fade the tip.
 */
package com.solnonia.activity;

import com.solnonia.config.CountdownTimer;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * 城市返回文本绘制助手
 */
final class TipRenderer {

    CountdownTimer textPainter;
    RichTextView textBlock;
    String text;
    int state;
    int scrollOffset;
    final CityReturnPanel owner;

    TipRenderer(CityReturnPanel owner) {
        this.owner = owner;
        textPainter = new CountdownTimer(false, true);
        textBlock = new RichTextView();
        scrollOffset = 250;
    }

    final void render(Renderer g, int tick) {
        SpriteImage image = ImageCache.getSprite(0x88c);
        int left = (EngineDispatcher.getScreenWidth() - image.getImageWidth()) / 2;
        // In basic mode the box top is at half the map panel's height; otherwise it is at half the
        // sprite's own height.
        int top = GameScreen.isBasicMode()?GameScreen.world.mapPanel.getHeight()/2:image.getImageHeight() / 2;
        image.drawFrame(g, left, top, 0);
        textBlock.update(tick);
        // The text is centred within the sprite and moved 2 pixels down.
        textBlock.drawAt(g, left + (image.getImageWidth() -
                        textBlock.getWidth()) / 2,
                top + (image.getImageHeight() -
                        textBlock.getHeight()) / 2 + 2, tick);
    }
}
