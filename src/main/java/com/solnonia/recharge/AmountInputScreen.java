/*
 * Provides the free-entry row that ends the payment list: a label, a numeric text field and the
 * same button sprite as the fixed rows. The field is bound to this object as its text provider.
 * Typed text comes back through setText and the shown text is read through getText. setAmount is
 * the one place that clamps the value to 1..2,000,000 and syncs the field and hint label, and both
 * setText and VipGiftScreen go through it.
 */
package com.solnonia.recharge;

import com.solnonia.GameConfig;
import com.solnonia.MessageOverlay;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.text.ChannelId;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TextProvider;

final class AmountInputScreen extends SimpleWidget implements
        TextProvider {

    private TextField amountField;
    private TextLabel hintLabel;
    SpriteWidget panel;
    /**
     * Holds the clamped amount that VipGiftScreen reports when the button is tapped.
     */
    long amount;

    public AmountInputScreen() {
        super();
        amountField = new TextField();
        this.hintLabel = new TextLabel("");
        this.panel = new SpriteWidget();
        setSize(597, 0);
        this.panel.setImages(2166, 5063, SpriteWidget.STYLE_DUAL);
        this.panel.setPosition((this.width - this.panel.getWidth()), 0);
        // The second setSize sets the height from the button sprite; the field sizing and centring
        // below rely on that height.
        setSize(597, this.panel.getHeight());
        add(this.panel);
        this.amountField.setSize(200, this.height - 10);
        this.amountField.setPosition(230, (this.height - this.amountField.getHeight()) / 2);
        this.amountField.getTextStyle().setFontSize(22);
        this.amountField.alignment = 1;
        this.amountField.textColor = 0xFFAA2F;
        this.amountField.setValue("0");
        // Binds the field to this object, so edits reach setText and the field reads getText.
        this.amountField.setTextProvider(this);
        add(this.amountField);
    }

    @Override
    public final String getText() {
        return String.valueOf(amount);
    }

    /**
     * Clamps out-of-range values, e.g. 0 or -5 become 1 and 3,000,000 becomes 2,000,000. The field
     * and hint label are then rewritten with the clamped value.
     */
    final void setAmount(long value) {
        if (value < 1L) {
            value = 1L;
        }
        else if (value > 2000000L) {
            value = 2000000L;
        }
        this.amount = value;
        this.hintLabel.setText(CampMatcher.formatAmount(value)
                + "\u5143\u6574");
        this.amountField.setValue(String.valueOf(value));
    }

    @Override
    protected final void paintSelf(Renderer renderer, int x, int y, int param) {
        SpriteImage sprite = ImageCache.get(3858);
        sprite.drawFrame(renderer, x, y + (this.height - sprite.getFrameHeight(0)) / 2, 0, 0);
        renderer.setPalette(TextMetrics.forSize(22));
        renderer.setColor(0xBE08);
        if (GameConfig.channel == ChannelId.CHANNEL_ID_91) {
            renderer.drawText("\u8f93\u5165\u5145\u503c\u91d1\u989d(91\u8c46)\uff1a",
                    x + 30, this.height / 2 + y, 2);
        }
        else {
            renderer.drawText("\u8f93\u5165\u5145\u503c\u91d1\u989d(\u5143)\uff1a", x + 30,
                    this.height / 2 + y, 2);
        }
    }

    @Override
    public final void setText(String text) {
        try {
            // The raw parsed value is stored first and then overwritten by setAmount's clamped
            // value, e.g. "5000000" ends as 2000000.
            this.amount = Long.parseLong(text);
            setAmount(this.amount);
        } catch (NumberFormatException ex) {
            setAmount(1L);
            MessageOverlay.show("\u4e0d\u5408\u6cd5\u7684\u8f93\u5165\uff01");
        }
    }
}
