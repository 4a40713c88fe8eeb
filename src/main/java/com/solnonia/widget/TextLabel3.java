/*
 * Text label whose paintSelf draws the text itself, skipping any decoration whose inherited
 * setting equals -16777216. It saves the renderer's stroke width and palette, then switches to the
 * label's alpha and font size. It fills in the size from the text on first paint, draws fill,
 * border and underline, then the text. Both saved settings are restored at the end.
 */
package com.solnonia.widget;

import com.solnonia.KnightGameLogic;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * 可带背景、边框、下划线与四向阴影的文本标签。
 * <p>
 * 继承自 {@link com.cyvolia.kvm.engine.widget.TextLabel}。绘制步骤为：
 * </p>
 * <ol>
 *   <li>填充背景色矩形（{@link #backgroundColor}）</li>
 *   <li>绘制边框矩形（{@link #borderColor2}）</li>
 *   <li>绘制下划线（{@link #lineColor}）</li>
 *   <li>绘制文本：字号大于 20 时先以 {@link #shadowColor} 绘制四向阴影，
 *   否则使用描边文字绘制</li>
 * </ol>
 * <p>
 * 各属性值为 -16777216（0xFF000000）时跳过对应步骤。
 * 绘制结束后恢复渲染器原有的笔宽和字体。
 * </p>
 *
 * @see com.cyvolia.kvm.engine.widget.TextLabel
 */
public final class TextLabel3 extends com.cyvolia.kvm.engine.widget.TextLabel {

    /**
     * 大字号文本四向阴影的颜色。
     */
    public int shadowColor;

    /**
     * 创建一个空的文本标签。
     */
    public TextLabel3() {
    }

    /**
     * 创建一个带有初始文本的文本标签，使用字体大小 14。
     *
     * @param text 标签的初始文本
     */
    public TextLabel3(String text) {
        // Font size 14 applies only to this constructor; the default one leaves the base com.cyvolia.kvm.engine.widget.TextLabel
        // settings.
        super(text, 14);
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int anchor) {
        if (this.text != null) {
            int prevLw = g.getStrokeWidth();
            // alpha is applied through setStrokeWidth; prevLw holds the earlier value for the
            // restore at the end.
            if (this.alpha != -16777216) {
                g.setStrokeWidth(this.alpha);
            }

            TextMetrics oldFont = g.getPalette();

            TextMetrics font = oldFont;
            if (this.fontId != -16777216) {
                font = TextMetrics.forSize(this.fontId);
                g.setPalette(font);
            }
            // A textWidth of 0 triggers measuring, which also sets the label's width to the text
            // width and its height to one line.
            if (this.textWidth == 0) {
                this.textWidth = font.measureString(this.text);
                this.width = this.textWidth;
                this.height = font.getLineHeight();
            }
            if (this.backgroundColor != -16777216) {
                g.setColor(this.backgroundColor);
                g.fillRect((float) x, (float) y, this.textWidth, font.getLineHeight());
            }
            if (this.borderColor2 != -16777216) {
                g.setColor(this.borderColor2);
                g.strokeRect((float) x, (float) y, this.textWidth, font.getLineHeight());
            }
            if (this.lineColor != -16777216) {
                g.setColor(this.lineColor);
                // The underline runs along y plus one line height, from x to x + textWidth.
                g.fillRectPixels(x, y + font.getLineHeight(), x + this.textWidth, y + font.getLineHeight());
            }

            // A font size above 20, e.g. 24, draws four shadowColor copies 2 pixels left, up,
            // right and down, then the text in color on top; size 14 or an unset size goes to
            // drawTextOutline.
            if (this.fontId != -16777216 && this.fontId > 20) {
                g.setColor(this.shadowColor);
                g.drawText(this.text, x - 2, y, 0);
                g.drawText(this.text, x, y - 2, 0);
                g.drawText(this.text, x + 2, y, 0);
                g.drawText(this.text, x, y + 2, 0);

                g.setColor(this.color);
                g.drawText(this.text, x, y, 0);
            } else {

                KnightGameLogic.drawTextOutline(g, this.text, x, y, 0,0,color);

            }
            g.setPalette(oldFont);
            g.setStrokeWidth(prevLw);
        }
    }
}
