/*
 * Draws one fixed-amount row of the payment list: the amount followed by a unit text chosen by the
 * distribution channel, an equals sign, the suffix text and a tappable button sprite at the right
 * edge. VipGiftScreen sets amount and suffix right after construction. It then treats a tap on
 * amountPanel as choosing this row's amount.
 */
package com.solnonia.recharge;

import com.solnonia.GameConfig;
import com.cyvolia.text.ChannelId;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

final class AmountCell extends SimpleWidget {
    long amount;
    String suffix;
    SpriteWidget amountPanel;

    public AmountCell() {
        super();
        this.suffix = "";
        this.amountPanel = new SpriteWidget();
        setSize(597, 0);
        this.amountPanel.setImages(2166, 5063, SpriteWidget.STYLE_DUAL);
        // Right-aligns the button: the width is already 597 from setSize, so x is 597 minus the
        // button width.
        this.amountPanel.setPosition((this.width - this.amountPanel.getWidth()), 0);
        // The row height comes from the button sprite, so every vertical centring in paintSelf
        // depends on it.
        this.height = this.amountPanel.getHeight();
        add(this.amountPanel);
    }

    @Override
    protected final void paintSelf(Renderer renderer, int x, int y, int param) {
        SpriteImage sprite = ImageCache.get(3858);
        sprite.drawFrame(renderer, x, y + (this.height - sprite.getFrameHeight(0)) / 2, 0, 0);
        sprite.drawFrame(renderer, x + 170, (this.height - sprite.getFrameHeight(1)) / 2 + y + 6,
                1, 0);
        renderer.setPalette(TextMetrics.forSize(22));
        renderer.setColor(0xFFAA2F);
        // Only the unit text differs by channel; position and colour stay the same.
        if (GameConfig.channel == ChannelId.CHANNEL_ID_91) {
            renderer.drawText(this.amount + "\u4e2a91\u8c46", x + 30,
                    this.height / 2 + y, 2);
        }
        else {
            renderer.drawText(this.amount + "\u5143", x + 30,
                    this.height / 2 + y, 2);
        }
        renderer.setColor(-1);
        renderer.drawText("=", x + 155, this.height / 2 + y, 2);
        renderer.drawText(this.suffix, x + 210, this.height / 2 + y, 2);
        SpriteImage sprite2 = ImageCache.get(2443);
        // The separator sprite is centred horizontally and placed 5 pixels below the row's own
        // height.
        sprite2.draw(renderer, (this.width - sprite2.getWidth()) / 2 + x,
                this.height + y + 5, 0);
    }
}
