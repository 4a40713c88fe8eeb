/*
 * Rectangle-drawing helpers shared by the UI. Every method except drawGlow is static, sets the
 * renderer's color and sometimes its stroke width, then issues one or a few fill or stroke calls.
 * Methods that change the stroke width save and restore it, but the color is left as last set.
 * drawGlow is an instance method because it keeps an Oscillator between calls.
 */
package com.solnonia;

import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.Oscillator;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.platform.Renderer;

/**
 * 界面中常用的几种矩形绘制。。。
 */
public final class Painter {

    private Oscillator dimmer =
            new Oscillator();

    /**
     * 用指定颜色填充左上角的矩形区域。。。
     */
    public static void fillBackground(Renderer g,
                                      int color, int borderWidth, int top) {
        // Anchored at (0, 0): borderWidth is the width and top is the height.
        g.setColor(color);
        g.fillRect(
                0, 0,
                borderWidth, top);
    }

    /**
     * 绘制圆角边框。。。
     */
    public static void drawRoundedPanel(Renderer g, int x, int y, int width, int height) {
        g.setColor(
                15316518);
        g.strokeRectEx(x, y, width, height, 15, 15);
    }

    /**
     * 绘制半透明的黑色圆角矩形。
     *
     * @param g
     * @param ooWidth
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public static void drawClippedRoundRect(Renderer g,
                                            int ooWidth,
                                            int x, int y,
                                            int width, int height) {
        final int oldStrokeWidth =
                g.getStrokeWidth();
        // ooWidth is given to the renderer as the stroke width for this fill only.
        g.setStrokeWidth(ooWidth);

        g.setColor(0);
        g.fillRectEx(x, y, width, height, 10, 10);

        g.setStrokeWidth(oldStrokeWidth);
    }


    /**
     * 用指定颜色填充矩形。。。
     */
    public static void drawColoredRect(Renderer g,
                                       int ooWidth,
                                       int x, int y,
                                       int width, int height,
                                       int color) {
        final int oldStrokeWidth =
                g.getStrokeWidth();
        g.setStrokeWidth(ooWidth);
        g.setColor(color);
        g.fillRect((float) x, (float) y, width, height);

        // 还原
        g.setStrokeWidth(oldStrokeWidth);
    }

    /**
     * 绘制指定颜色的矩形边框。。
     */
    public static void fillColorRect(Renderer g,
                                     int color,
                                     int x, int y,
                                     int width, int height) {
        g.setColor(color);
        // Strokes the outline rather than filling it; FrameBox draws its border with this method.
        g.strokeRect((float) x, (float) y, width, height);
    }

    /**
     * 绘制绿色边框，外围叠加一圈随机闪烁的光晕。。。
     */
    public final void drawGlow(Renderer g,
                               int x, int y,
                               int width, int height) {
        // The plain green outline is drawn first, at the current stroke width, before the glow
        // changes it.
        g.setColor(0x00ff00);
        g.strokeRect(x, y, width, height);

        final int oldStrokeWidth =
                g.getStrokeWidth();

        // pp is the dimmer's next value for randomInt(20). It is used as the stroke width for five
        // outlines running from 2 pixels outside to 2 pixels inside the box, so a 100-wide box
        // gets rings 104, 102, 100, 98 and 96 wide.
        int pp = 20;
        pp = dimmer.advance(CampMatcher.randomInt(pp));

        g.setStrokeWidth(pp);
        g.strokeRect(x - 2, y - 2,
                width + 4, height + 4);

        g.strokeRect(x - 1, y - 1,
                width + 2, height + 2);

        g.strokeRect(x, y,
                width, height);

        g.strokeRect(x + 1, y + 1,
                width - 2, height - 2);

        g.strokeRect(x + 2, y + 2,
                width - 4, height - 4);

        g.setStrokeWidth(oldStrokeWidth);

    }

    /**
     * 将指定矩形以外的屏幕区域涂黑。
     */
    public static void drawScreenFrame(Renderer g,
                                       int ooWidth,
                                       int x2,
                                       int y2,
                                       int width,
                                       int height
    ) {

        // Draws four black bands around the rectangle: the left and right bands span only the
        // rectangle's rows, while the top and bottom bands span the full screen width. On an
        // 800x480 screen with a 600x300 rectangle at (100, 50), the bands are 100, 100, 50 and 130
        // pixels thick.
        final int leftWidth = x2;
        drawColoredRect(g, ooWidth,
                0, y2, leftWidth, height, 0);

        final int rightWidth = EngineDispatcher.getScreenWidth() - (x2 + width);
        drawColoredRect(g, ooWidth,
                x2 + width, y2, rightWidth, height, 0);

        final int topHeight = y2;
        drawColoredRect(g, ooWidth,
                0, 0,
                EngineDispatcher.getScreenWidth(),
                topHeight, 0);

        final int bottomHeight = EngineDispatcher.getScreenHeight() - (y2 + height);
        drawColoredRect(g, ooWidth,
                0, y2 + height,
                EngineDispatcher.getScreenWidth(),
                bottomHeight, 0);

    }

    /**
     * Translucent fill over a rectangle; the same as drawColoredRect.
     */
    public static void drawShade(Renderer g, int ooWidth, int x, int y, int width, int height, int color) {
        drawColoredRect(g, ooWidth, x, y, width, height, color);
    }

    /**
     * Panel box behind a list column at (x, y); the same as drawRoundedPanel.
     */
    public static void fillBackground(Renderer g, int x, int y, int width, int height) {
        drawRoundedPanel(g, x, y, width, height);
    }
}
