/*
 * A message bar that keeps the two newest messages and moves vertically with a Tween2. setText
 * drops the oldest line and puts the new one in the last slot. onTick steps the tween, places the
 * bar at the tweened point and advances the lines' text. drawOverlay draws a rounded back panel,
 * the base image and the clipped lines. layoutFrame and showFrame start the tween in opposite
 * vertical directions; WidgetPanel calls them as its row hides and shows.
 */
package com.solnonia.activity;

import com.solnonia.Painter;
import com.solnonia.widget.TextUtil;
import com.solnonia.widget.Tween2;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息提示面板
 */
public final class MessageBox extends FeatureButton {

    /**
     * Scratch reference used only inside setText, and set back to null once the line is stored.
     */
    RichTextView textLine;
    /**
     * Two fixed slots. Slot 0 holds the older message and the last slot the newest; null slots are
     * skipped when updating and drawing.
     */
    ArrayList<RichTextView> lines;
    private final Tween2 frame;

    public MessageBox() {
        super((short) 172);
        lines = new ArrayList<RichTextView>(2);
        super.imageId = 1849;
        frame = new Tween2();
        // Pre-filling with null keeps size() at 2, which the rotation in setText and the row loop
        // in drawOverlay depend on.
        for (int i = 0; i < 2; i++) {
            lines.add(null);
        }
    }

    public final void layoutFrame() {
        Tween2 f = frame;
        int screenHeight = EngineDispatcher.getScreenHeight();
        // Runs y from just below the screen up to screenHeight - height. For example, screen 480
        // and height 40 give 520 → 440.
        f.start(true, 0, 0, height + screenHeight, screenHeight - height);
    }

    @Override
    public final void onTick(int tick) {
        if (enabled && frame != null) {
            frame.stepBy(10);
            setPosition(frame.getX(), frame.getY());
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i) != null) {
                    lines.get(i).update(tick);
                }
            }
        }
    }

    /**
     * Advances the scrolling text of the shown lines without moving the bar.
     */
    public final void updateLines(int tick) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i) != null) {
                lines.get(i).update(tick);
            }
        }
    }

    /**
     * Draws the bar at a fixed place, for screens that hide the HUD (the boss battlefield).
     */
    public final void draw(Renderer g, int x, int y) {
        // The bar is moved to (x, y) for this paint only; the next enabled onTick puts it back at
        // the tween's position.
        setPosition(x, y);
        paint(g, 0);
    }

    public final void add(String str) {
        setText(str);
    }

    public final void clear() {
        // Empties both slots but keeps the list size, so later setText calls still rotate
        // correctly.
        for (int i = 0; i < lines.size(); i++) {
            lines.set(i, null);
        }
    }

    /**
     * 设置显示文本
     */
    public final void setText(String str) {
        // Empty text is dropped, and both slots stay unchanged.
        if (TextUtil.isEmpty(str)) {
            return;
        }
        textLine = new RichTextView();
        // <br> tags are replaced by "; " so the message does not break at them.
        textLine.setText(str.replaceAll("<br>", "; "));
        List<RichTextView> tempList = lines;
        // Swaps neighbours from slot 0 to the end, moving the oldest entry into the last slot.
        // With [A, B] this gives [B, A]; the overwrite below then gives [B, new] and drops A.
        for (int i = 0; i < tempList.size() - 1; i++) {
            RichTextView temp = tempList.get(i);
            tempList.set(i, tempList.get(i + 1));
            tempList.set(i + 1, temp);
        }
        lines.set(lines.size() - 1, textLine);
        textLine = null;
    }

    @Override
    public final void setup() {
        super.setup();
        layoutFrame();
    }

    public final void showFrame() {
        // The reverse of layoutFrame. For example, screen 480 and height 40 give y 440 → 520,
        // below the screen.
        frame.start(false, 0, 0, EngineDispatcher.getScreenHeight() - height, EngineDispatcher.getScreenHeight() + height);
    }

    @Override
    protected final void drawOverlay(Renderer g, int arg1) {
        // Drawn before super.drawOverlay, so the base drawing lands on top of this rounded panel.
        Painter.drawClippedRoundRect(g, 125, width - 40, posY + 2, EngineDispatcher.getScreenWidth() / 2 - width - 30,
                height - 5);
        super.drawOverlay(g, arg1);
        // The text is clipped to start at posX and span half the screen width minus the bar width,
        // with 10 pixels spare above and below.
        g.clipRect(posX, posY - 10, EngineDispatcher.getScreenWidth() / 2 - width, height + 20);
        for (int j = 0; j < lines.size(); j++) {
            final RichTextView textLine = lines.get(j);
            if (textLine != null) {
                int yOff;
                // Lines taller than one default text line use a 5-pixel gap, and single lines use
                // 10. Row j is drawn at posY + gap + j * (gap + its height), so two 20-pixel
                // single lines sit at posY + 10 and posY + 40.
                yOff =
                        textLine.getHeight() > TextMetrics.getDefault().getLineHeight() ? 5 :
                                10;
                textLine.drawAt(g, width, yOff + posY + (j * (yOff + textLine.getHeight())), arg1);
            }
        }
        g.clear();
    }

    /**
     * Keeps the bar highlighted (a private chat line waits) until the chat is opened.
     */
    public final void setHighlight(boolean highlight) {
        setSelected(highlight);
    }
}
