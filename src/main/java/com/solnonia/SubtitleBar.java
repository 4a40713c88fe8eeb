/*
 * Scrolling subtitle banner fed by a queue. enqueue makes each text into a one-line label and
 * queues it; if the banner is hidden, it takes the head at once and enters state 1. onUpdate
 * drives the states: 1 slides the panel in while the label scrolls right to left, 4 takes the next
 * queued label (state 3, scroll again) or begins the slide-out (state 2), and 2 hides the banner
 * once the panel arrives. Ids of 0 or more are tracked in textCache to refuse a repeat while it is
 * queued, and the session listener clears everything on start and stop.
 */
package com.solnonia;

import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.solnonia.session.SessionListener;
import com.solnonia.widget.TextUtil;
import com.solnonia.widget.Tween2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

import java.util.Collections;
import java.util.LinkedList;

/**
 * 弹出的字幕面板。。。
 */
public final class SubtitleBar extends WidgetNode implements SessionListener {

    private static final int screenWidth =
            EngineDispatcher.getScreenWidth();

    // 当前显示的Label。。
    private TextLabel currentLabel = new TextLabel();

    // 面板背景和文字的滑动。。。
    private final Tween2 slideIn = new Tween2();
    private final Tween2 slideOut = new Tween2();

    private int panelWidth = 0;
    // Gap between the panel edges and the scrolling text's start and end points.
    private int insetX = 0;
    private int topY = 0;
    private int state = 0;
    private LinkedList queue = new LinkedList();
    /**
     * Maps an id to its still-queued entry. Ids are removed when dequeued, so a repeat is blocked
     * only while it waits, not while it shows.
     */
    private IntMap textCache = new IntMap(100);

    public SubtitleBar() {
        GameSession.addListener(this);
    }

    private void setState(int newState) {
        state = newState;

        // Size is recomputed on every state change from the current label: screen width minus 400
        // wide and text height plus 10 tall, e.g. 880 wide on a 1280 screen.
        panelWidth = 200;
        topY = 0;

        setSize(EngineDispatcher.getScreenWidth() - panelWidth * 2,
                currentLabel.getTextHeight() + 10);

        switch (newState) {
            // The panel slides from screenWidth - 200 to x 200, i.e. from 1080 to 200 on a 1280
            // screen.
            case 1:
                // 面板滑入
                slideIn.start(true,
                        EngineDispatcher.getScreenWidth() - panelWidth,
                        panelWidth,
                        topY, topY
                );

                positionSlide();
                setShown(true);
                break;
            case 2:
                // 面板滑出
                slideIn.start(false,
                        panelWidth,
                        EngineDispatcher.getScreenWidth() - panelWidth,
                        topY,
                        topY
                );
                break;
            case 3:
                // 显示下一条字幕
                positionSlide();
                break;
        }
    }

    /**
     * 重置状态的队列。。。
     */
    private void reset() {
        queue.clear();
        textCache = new IntMap(100);
        currentLabel = null;
        setShown(false);
    }

    private void positionSlide() {
        // The text is centered vertically, which with height = text height + 10 puts it 5 pixels
        // down. It scrolls from the panel's right edge until fully past its left edge: 1080 to
        // -100 for a 300-wide label with insetX 0.
        int y = (height - currentLabel.getTextHeight()) / 2;
        y = y + topY;

        // 文字从右向左滚动
        slideOut.start(true,
                EngineDispatcher.getScreenWidth() - panelWidth - insetX,
                panelWidth - insetX - currentLabel.getTextWidth(),
                y, y
        );
    }

    /**
     * 绘制字幕面板和当前的文字。。。
     *
     * @param g
     * @param originX
     * @param originY
     * @param relativeMode
     */
    @Override
    protected final void paintSelf(Renderer g,
                         int originX, int originY,
                         int relativeMode) {

        // The clip starts at panelWidth and spans the node's size, so the scrolling label is
        // hidden outside the panel.
        g.clipRect(
                panelWidth,
                topY + originY,
                width, height);
        GameScreen.painter.drawClippedRoundRect(g, 150,
                originX + slideIn.getX(),
                originY + topY, width, height);

        if (null != currentLabel) {
            currentLabel.update(relativeMode);
            currentLabel.paint(g, relativeMode);
        }
        g.clear();
    }

    /**
     * 显示一条字幕。。。
     *
     * @param text
     * @return
     */
    public final boolean show(String text) {
        return enqueue(text, -1);
    }

    public final boolean enqueue(String text, int type) {
        // Empty text is refused, while an id that is already queued is reported as accepted
        // without adding a second copy.
        if (TextUtil.isEmpty(text)) {
            return false;
        } else if (
                type >= 0 &&
                        textCache.get(type) != null) {
            // 同一编号的字幕已在队列中
            return true;
        }

        // <br> becomes a space and the width limit is Integer.MAX_VALUE, so each subtitle is laid
        // out on one line.
        text = text.replaceAll("<br>", " ");

        final TextLabel newLabel = new TextLabel();

        newLabel.setPlainText(TextMetrics.getDefault(),
                text, Integer.MAX_VALUE);

        final QueueEntry entry = new QueueEntry(this,
                newLabel, type);
        queue.offer(entry);

        // Every entry's order is -1, so this stable sort keeps arrival order.
        Collections.sort(queue);
        if (type >= 0) {
            // 有编号的需要进缓存
            textCache.put(type, entry);
        }

        // If the banner is hidden, it starts now with the head of the queue; otherwise the entry
        // waits for state 4 or state 2 to take it.
        if (!visible) {
            final QueueEntry firstEntry = (QueueEntry) queue.removeFirst();
            currentLabel = firstEntry.label;
            if (firstEntry.id >= 0) {
                textCache.remove(firstEntry.id);
            }
            setState(1);
        }

        return true;
    }

    /**
     * 生命周期等。。。
     */
    @Override
    public final void onShow() {
        this.setTopLevel(false);
        setTopLevel(false);
        setLayerIndex(1);
    }

    @Override
    protected final void onUpdate(int frame) {
        // States: 1 slides in with the first scroll, 2 slides out, 3 scrolls the next label, and 4
        // picks what comes next.
        switch (state) {
            case 1:
                if (slideOut.isAtTarget()) {
                    setState(4);
                } else {
                    slideIn.stepToward(4, 2);

                    slideOut.stepBy(screenWidth);
                    currentLabel.setPosition(
                            slideOut.getX(),
                            slideOut.getY());
                }
                break;
            case 2:  //输出消失。。
                if (slideIn.isAtTarget() &&
                        !slideIn.isAnimating()) {
                    // Text queued during the slide-out restarts the banner at state 1 right after
                    // it hides.
                    setShown(false);
                    if (!TextUtil.isEmpty(queue)) {
                        final QueueEntry next = (QueueEntry) queue.removeFirst();
                        currentLabel = next.label;
                        if (next.id >= 0) {
                            textCache.remove(next.id);
                        }
                        setState(1);
                    }
                } else {
                    slideIn.stepToward(4, 2);
                }
                break;
            case 3:
                slideOut.stepBy(screenWidth);
                currentLabel.setPosition(
                        slideOut.getX(),
                        slideOut.getY());

                if (slideOut.isAtTarget()) {
                    setState(4);
                }
                break;
            case 4:
                if (TextUtil.isEmpty(queue)) {
                    setState(2);
                } else {
                    final QueueEntry entry = (QueueEntry) queue.removeFirst();
                    currentLabel = entry.label;
                    if (entry.id >= 0) {
                        textCache.remove(entry.id);
                    }
                    setState(3);
                }
                break;
        }
    }

    /**
     * 游戏事件
     */
    @Override
    public final void onSessionStop() {
        // Session start and session stop both drop all queued and cached subtitles and hide the
        // banner.
        reset();
    }

    @Override
    public final void onSessionStart() {
        reset();
    }


    public final boolean run(String text, int type) {
        return enqueue(text, type);
    }

    public final boolean addLine(String text) {
        return show(text);
    }
}
