/*
 * Draws one string with a one-pixel outline: four copies offset left and up in one colour and
 * right and down in another, then the text itself on top. draw uses the stored position and drawAt
 * takes an explicit one. Both leave the renderer on the default font and white afterwards. setText
 * also resets the size and the colours.
 */
package com.solnonia.widget;

import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

public final class OutlinedLabel {

    int x;
    int y;
    int fontSize;
    String text;
    int textColor;
    int outlineColorA;
    int outlineColorB;

    public final int getX() {
        return this.x;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Nothing is drawn when TextUtil.isEmpty reports the text empty. In that case the palette and
     * colour are not touched either.
     */
    public final void draw(Renderer renderer) {
        if (!TextUtil.isEmpty(this.text)) {
            renderer.setPalette(TextMetrics.forSize(this.fontSize));
            renderer.setColor(this.outlineColorA);
            renderer.drawText(this.text, this.x - 1, this.y, 0);
            renderer.drawText(this.text, this.x, this.y - 1, 0);
            renderer.setColor(this.outlineColorB);
            renderer.drawText(this.text, this.x + 1, this.y, 0);
            renderer.drawText(this.text, this.x, this.y + 1, 0);
            renderer.setColor(this.textColor);
            renderer.drawText(this.text, this.x, this.y, 0);
            // Restoring the default font and white keeps later drawing with this renderer
            // unaffected by the size-20 font set above.
            renderer.setPalette(TextMetrics.getDefault());
            renderer.setColor(0xFFFFFF);
        }
    }

    public final void drawAt(Renderer renderer, int targetX, int targetY) {
        if (!TextUtil.isEmpty(this.text)) {
            renderer.setPalette(TextMetrics.forSize(this.fontSize));
            renderer.setColor(this.outlineColorA);
            renderer.drawText(this.text, targetX - 1, targetY, 0);
            renderer.drawText(this.text, targetX, targetY - 1, 0);
            renderer.setColor(this.outlineColorB);
            renderer.drawText(this.text, targetX + 1, targetY, 0);
            renderer.drawText(this.text, targetX, targetY + 1, 0);
            renderer.setColor(this.textColor);
            renderer.drawText(this.text, targetX, targetY, 0);
            renderer.setPalette(TextMetrics.getDefault());
            renderer.setColor(0xFFFFFF);
        }
    }

    /**
     * Each call restores font size 20, white text and the same outline colour on both sides, so
     * earlier colour or size settings do not survive a new text.
     */
    public final void setText(String label) {
        this.text = label;
        this.fontSize = 20;
        this.outlineColorB = 9440782;
        this.textColor = 0xFFFFFF;
        this.outlineColorA = 9440782;
    }

    public final int getY() {
        return this.y;
    }

    /**
     * Measured with the same font size used for drawing. Null text measures 0, while empty text is
     * left to the font's measurement.
     */
    public final int getTextWidth() {
        return this.text == null ? 0 : TextMetrics.forSize(this.fontSize).measureString(this.text);
    }

    public final int getTextHeight() {
        return this.text == null ? 0 : TextMetrics.forSize(this.fontSize).getLineHeight();
    }
}
