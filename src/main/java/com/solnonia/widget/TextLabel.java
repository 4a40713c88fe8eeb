/*
 * A text widget sized to its string that draws bordered, centred text. It switches to the selected
 * colour while pressed and can underline along its bottom edge. The public constructors either use
 * fixed colours with the underline on, or take the two colours with it off.
 */
package com.solnonia.widget;

import com.solnonia.KnightGameLogic;
import com.solnonia.Painter;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

public final class TextLabel extends SimpleWidget {

    private String text;
    private int normalColor;
    private int selectedColor;
    private int fontSize;
    private boolean underlined;

    /**
     * Chains through the char, byte and single-string constructors to white and 0xFF00 with the
     * underline on. The extra char and byte arguments are ignored.
     */
    public TextLabel() {
        this("", (char)0);
    }

    private TextLabel(String text) {
        this(text, 0xFFFFFF, 0xFF00, true);
    }

    private TextLabel(String text, byte unused) {
        this(text);
    }

    public TextLabel(String caption, char unused) {
        this(caption, (byte)0);
    }

    public TextLabel(String caption, int normalColor, int selectedColor) {
        this(caption, normalColor, selectedColor, false);
    }

    private TextLabel(String caption, int normalColor, int selectedColor, boolean underlineFlag) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        // fontSize must be set before setText, because setText measures the text with it.
        this.fontSize = 18;
        this.underlined = underlineFlag;
        this.setText(caption);
    }

    @Override
    protected final void paintSelf(Renderer g, int x, int y, int anchor) {
        if (!TextUtil.isEmpty(this.text)) {
            int color;
            if (this.isPressed()) {
                color = this.selectedColor;
            } else {
                color = this.normalColor;
            }
            KnightGameLogic.drawBorderedText(g, this.fontSize, this.text,
                x + this.width / 2, y + this.height / 2, 3, color);
            if (this.underlined) {
                Painter painter = GameScreen.painter;
                int lineY = y + this.height;
                int lineRight = x + this.width;
                // The underline uses the current text colour and spans x to x + width at y +
                // height, the widget's bottom edge.
                g.setColor(color);
                g.fillRectPixels(x, lineY, lineRight, lineY);
            }
        }
    }

    /**
     * Null becomes an empty string. Empty text gets a fixed 48 by 24 size instead of a measured
     * one.
     */
    public final void setText(String j) {
        this.text = j == null ? "" : j;
        if (this.text.length() > 0) {
            this.setSize(TextMetrics.forSize(this.fontSize).measureString(this.text),
                TextMetrics.forSize(this.fontSize).getLineHeight());
            return;
        }
        this.setSize(0x30, 0x18);
    }

    /**
     * Both colour setters assign the same value, 7172720, so after both calls the pressed and
     * normal colours match.
     */
    public final void setNormalColor() {
        this.normalColor = 7172720;
    }

    public final String getText() {
        return this.text;
    }

    public final void setSelectedColor() {
        this.selectedColor = 7172720;
    }
}
