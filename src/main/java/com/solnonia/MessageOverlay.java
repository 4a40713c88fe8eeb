/*
 * Floating toast messages drawn by one shared overlay node. show and showAt build a label (rich
 * text when the message starts with '<', outlined text otherwise), place it and enqueue it for
 * defaultDuration or 2 seconds. enqueue appends the label to the static list and shows the node.
 * Each draw walks the list in order: an entry shakes in, stays for its duration, pushes itself
 * upward while it overlaps a later message, then fades and drifts up until removed. The node hides
 * itself when the list is empty.
 */
package com.solnonia;

import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 在屏幕上浮动显示的提示消息。。。
 */
public final class MessageOverlay extends WidgetNode {
    // 默认的展示时间（秒）
    public static int defaultDuration = 1;
    /**
     * Static list of MessageEntry objects in arrival order; MessageEntry.run appends to it and
     * draw removes finished entries.
     */
    static LinkedList messages = new LinkedList();
    private static MessageOverlay INSTANCE = new MessageOverlay();

    private MessageOverlay() {
        super.setLayerIndex(100);
        super.setTopLevel(false);

        super.topLevel = false;
    }

    /**
     * 加入消息队列，与新消息重叠的旧消息过多时让较早的开始消失。
     *
     * @param lb
     * @param showDuration 展示时间（秒）
     */
    private static void enqueue(SimpleWidget lb, int showDuration) {
        MessageEntry newEntry = new MessageEntry(showDuration, lb);
        // Once three or more messages are queued, existing ones overlapping the new label's area
        // (see overlapsAbove) are collected oldest first. All but the newest two of them get a
        // zero duration, so they fade from their next draw; for example, 5 overlapping entries
        // give remover 3 and zero the first three.
        if (messages.size() > 2) {
            ArrayList entries = new ArrayList(6);
            Iterator iter = messages.iterator();
            while (iter.hasNext()) {
                MessageEntry item = (MessageEntry) iter.next();
                if (overlapsAbove(newEntry.view, item.view)) {
                    entries.add(item);
                }
            }

            // 只保留最近的两条重叠消息。。。
            final int remover = entries.size() - 2;
            if (remover > 0) {
                for (int i = 0; i < remover; i++) {
                    MessageEntry pt = (MessageEntry) (entries.get(i));
                    pt.durationMillis = 0;//立即开始淡出
                }
            }

        }

        messages.add(newEntry);
        INSTANCE.setShown(true);
    }

    /**
     * 在屏幕中央显示消息。
     *
     * @param message
     */
    public static void show(String message) {
        if (message != null &&
                message.length() > 0) {
            SimpleWidget lb;

            int duration = defaultDuration;
            char c = message.charAt(0);
            // Text starting with '<' is rich text, so its threshold for a longer stay is 30
            // characters against 15 for plain text. A 16-character plain message gets 2 seconds,
            // while a 20-character '<' message gets defaultDuration.
            if ((c == '<' && message.length() > 30) ||
                    (c != '<' && message.length() > 15)) {

                // 较长的消息显示更久。。
                duration = 2;
            }

            if (c == '<') {
                TipLabel tipLabel = new TipLabel();
                tipLabel.setText(message);
                lb = tipLabel;
            } else {
                OutlinedText lbText = new OutlinedText(message);

                lb = lbText;
            }

            lb.setPosition((EngineDispatcher
                    .getScreenWidth()
                    - lb.getWidth()) >> 1,
                    (EngineDispatcher
                            .getScreenHeight()
                            - lb.getHeight()) >> 1);

            enqueue(lb, duration);
        }
    }


    /**
     * 以(x, y)为中心显示消息。
     */
    public static void showAt(String message, int x, int y) {
        SimpleWidget lb;

        // Uses the same label choice and duration rule as show, but centers the label on (x, y);
        // null or empty text does nothing.
        if (message != null && message.length() > 0) {
            char c = message.charAt(0);

            if (c == '<') {
                TipLabel tipLabel = new TipLabel();
                tipLabel.setText(message);
                lb = tipLabel;
            } else {
                OutlinedText lbText = new OutlinedText(message);
                lb = lbText;
            }

            // 定位x,y
            lb.setPosition(
                    x - (lb.getWidth() >> 1),
                    y - (lb.getHeight() >> 1));

            if ((c == '<' && message.length() > 30) ||
                    (c != '<' && message.length() > 15)) {
                enqueue(lb, 2);
            } else {
                enqueue(lb, defaultDuration);
            }
        }
    }

    /**
     * 重新绘制消息提示的信息。。。
     *
     * @param g
     * @param relativeMode
     */
    @Override
    public final void draw(Renderer g, int relativeMode) {
        if (MessageOverlay.messages.size() > 0) {
            final int oldStrokeWidth = g.getStrokeWidth();

            // One timestamp is taken per draw, so all entries age against the same instant.
            // Elapsed nanoseconds are divided by 1,000,000 to compare with durationMillis.
            final long now = System.nanoTime();

            // index tracks the outer iterator's position so the overlap scan can start at the next
            // entry. After a removal it is decremented, so the index++ at the bottom keeps it on
            // the same slot.
            int index = 0;
            Iterator iter = messages.iterator();
            while (iter.hasNext()) {
                MessageEntry entry = (MessageEntry) iter.next();
                entrySwitch:
                {
                    // An entry's first draw only records its start time and paints nothing, so its
                    // display time counts from when it first reaches the screen.
                    if (!entry.started) {
                        // 第一次绘制时记录开始时间。。。
                        entry.startTime = now;
                        entry.started = true;
                    } else {
                        if ((now - entry.startTime) / 1000000L >= entry.durationMillis) {
                            // 展示时间已到，逐渐淡出并上移。。。
                            final int fade = CampMatcher.randomInt(20);
                            // A finished entry loses a random fade step of alpha each frame and
                            // rises by a random few pixels. Once alpha is no larger than the step,
                            // the entry is removed.
                            if (entry.alpha <= fade) {
                                // 展示的结束流程。。
                                iter.remove();
                                index--;
                                break entrySwitch;
                            }

                            // alpha is handed to the renderer through setStrokeWidth, and the old
                            // value is put back at the end of each entry's block.
                            g.setStrokeWidth(entry.alpha);

                            entry.view.setPosition(
                                    entry.view.getX(),
                                    entry.view.getY() - CampMatcher.randomInt(5));
                            entry.alpha -= fade;
                            if (entry.alpha < 0) {
                                entry.alpha = 0;
                            }
                        }

                        // Each later message that intersects this one pushes it up by height /
                        // max(5, frameRate / 5) per frame: at 30 fps, a 24-pixel label moves 4
                        // pixels per overlapping neighbor.
                        if (index + 1 < messages.size()) {
                            // 与后面的消息重叠时向上让开。。。
                            Iterator jIter = messages.listIterator(index + 1);
                            while (jIter.hasNext()) {
                                MessageEntry jEntry = (MessageEntry) jIter.next();

                                if (Geometry.intersects(
                                        entry.view.getX(), entry.view.getY(),
                                        entry.view.getWidth(), entry.view.getHeight(),
                                        jEntry.view.getX(), jEntry.view.getY(),
                                        jEntry.view.getWidth(), jEntry.view.getHeight())) {
                                    int frame = Platform.getFrameRate();

                                    frame /= 5;
                                    if (frame < 5) {
                                        frame = 5;
                                    }
                                    entry.view.setPosition(entry.view.getX(),
                                            entry.view.getY() -
                                                    entry.view.getHeight() / frame);
                                }
                            }
                        }

                        entry.view.update(relativeMode);
                        // Entrance phase while alpha is negative: starting at -10 and adding 2 per
                        // frame, the entry shakes for five frames (-10, -8, -6, -4, -2) and then
                        // jumps to full alpha 255.
                        if (entry.alpha < 0) {

                            // alpha为负时左右抖动显示的入场效果。。。
                            final int strokeWidth = g.getStrokeWidth();
                            final int x = entry.view.getX();
                            final int y = entry.view.getY();

                            g.setStrokeWidth(128);

                            // The random range comes from alpha, with its sign flipped on odd
                            // relativeMode. The label is painted twice, shifted left and right by
                            // the same offset.
                            int tempFlashFreq = entry.alpha;
                            if (relativeMode % 2 != 0) {
                                tempFlashFreq = -tempFlashFreq;
                            }
                            final int offset = CampMatcher.randomInt(tempFlashFreq);

                            entry.view.paintAt(g,
                                    x - offset,
                                    y,
                                    relativeMode);
                            entry.view.paintAt(g,
                                    offset + x,
                                    y,
                                    relativeMode);

                            g.setStrokeWidth(strokeWidth);

                            entry.alpha += 2;
                            if (entry.alpha >= 0) {
                                entry.alpha = 255;
                            }
                        } else {
                            entry.view.paint(g, relativeMode);
                        }
                    }
                    g.setStrokeWidth(oldStrokeWidth);
                }
                index++;
            }

            // The node hides once the last entry is gone, and enqueue shows it again.
            if (messages.isEmpty()) {
                setShown(false);
            }
        }
    }

    /**
     * 判断v2是否与v1及其上方两倍高度的区域重叠。
     *
     * @param v1
     * @param v2
     * @return
     */

    private static boolean overlapsAbove(SimpleWidget v1, SimpleWidget v2) {
        // The test region is v1's width by three of its heights and ends at v1's bottom. For v1 at
        // y 300 with height 40 it spans y 220 to 340, so v2 counts if it sits on v1 or up to two
        // heights above it.
        final int a1_hi = v1.getHeight();
        int a1_x = v1.getX();
        int a1_y = v1.getY() - a1_hi * 2;
        final int a1_w = v1.getWidth();
        final int a1_h = a1_hi * 3;

        final int b1_x = v2.getX();
        final int b1_y = v2.getY();
        final int b1_w = v2.getWidth();
        final int b1_h = v2.getHeight();

        if (Geometry.intersects(
                a1_x, a1_y, a1_w, a1_h,
                b1_x, b1_y, b1_w, b1_h)) {
            return true;
        }

        return false;
    }

}
