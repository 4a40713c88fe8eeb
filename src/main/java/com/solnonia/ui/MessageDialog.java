/*
 * Message popup built on BaseScreen. show or showTip store a title, body and html flag and make
 * the dialog visible. onShow then builds the title label and rich text body, sizes the dialog
 * around them and adds up to two bubbles along the bottom. addLeftMessage and addRightMessage must
 * be called before showing; each raises a counter that onShow checks and onHide lowers. Each
 * bubble registers the caller's listener next to the dialog's own onEvent, which hides the dialog.
 */
package com.solnonia.ui;

import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 消息弹出框
 *
 */
public class MessageDialog extends BaseScreen {
    private TextLabel titleLabel = null;
    private RichTextView contentView = null;

    private boolean html = false;
    private String title;
    private String content;

    // 左右两个按钮及其添加次数
    protected TextLabel2 leftBubble = null;
    /**
     * Counters, not flags: each add raises one and each onHide lowers it by one, never below zero.
     */
    protected byte leftCount = 0;
    protected TextLabel2 rightBubble = null;
    protected byte rightCount = 0;

    public MessageDialog() {
        super();
        this.active = true;
        this.topLevel = true;

        this.leftBubble = new TextLabel2();
        this.leftBubble.setFrameIds(2593, 3268);

        this.rightBubble = new TextLabel2();
        this.rightBubble.setFrameIds(2593, 3268);
    }

    @Override
    public final void setSize(int w, int h) {
        // Enforces a minimum width of 380, including the sizes computed in onShow; for example, a
        // 200-wide body gives 250, which becomes 380.
        if (w < 380)
            w = 380;
        super.setSize(w, h);
    }

    @Override
    public void onHit(Widget source, TouchEvent event) {
        // Reached through the listener that both bubble adders register; any other source is
        // ignored.
        if ((leftBubble == source) || (rightBubble == source)) {
            setShown(false);
        }
    }

    @Override
    protected final void paintSelf(Renderer ctx, int x, int y, int state) {
        super.paintSelf(ctx, x, y, state);

        SpriteImage image = ImageCache.getSprite(3066);
        if (image != null) {
            final int offsetX = (getWidth() - image.getImageWidth()) / 2;
            // Relies on onShow having created titleLabel; the sprite is centred horizontally and
            // placed 4 px below the title.
            final int offsetY = titleLabel.getY() + titleLabel.getHeight() + 4;
            image.drawFrame(ctx, x + offsetX, y + offsetY, 0);
        }
    }

    public final void showTip(String content) {
        // Hiding first lowers any pending bubble counters before the new content is stored.
        if (visible) {
            onHide();
        }

        this.title = "温馨提示";

        // A leading '<' marks the content as html; the content must be non-empty because charAt(0)
        // is read.
        if (content.charAt(0) == '<') {
            html = true;
        } else {
            html = false;
        }
        this.content = content;

        setShown(true);
    }

    /**
     * 添加左边的消息
     */
    public final void addLeftMessage(String content, EventListener listener) {
        if (visible) {
            onHide();
        }
        // When the dialog is visible, onHide runs first and lowers both counters, so adding while
        // shown leaves a count of 1 at 1. Clearing the listeners keeps only the latest caller
        // listener plus the dialog itself.
        leftCount++;
        leftBubble.setText(content);
        leftBubble.clearEventListeners();
        leftBubble.addEventListener(listener);
        leftBubble.addEventListener(this);
    }

    /** Callers' names for the bubble adders: the confirming button is the left one. */
    public final void setPositiveButton(String content, EventListener listener) {
        addLeftMessage(content, listener);
    }

    public final void setNegativeButton(String content, EventListener listener) {
        addRightMessage(content, listener);
    }

    public final void setConfirmButton(String content, EventListener listener) {
        addLeftMessage(content, listener);
    }

    public final void setCancelButton(String content, EventListener listener) {
        addRightMessage(content, listener);
    }

    /** The confirming (left) button, for comparing with a clicked widget. */
    public final PartButton getConfirmButton() {
        return leftBubble;
    }

    /**
     * Stores a message under the default title, as showTip does, without showing it yet; show()
     * then opens the dialog.
     */
    public final void setMessage(String content) {
        this.title = "温馨提示";
        this.html = content.charAt(0) == '<';
        this.content = content;
    }

    public final void show() {
        setShown(true);
    }

    /** Callers' name for {@link #show(String, String, boolean)}. */
    public final void setContent(String title, String content, boolean html) {
        show(title, content, html);
    }

    public final void show(String title, String content, boolean html) {
        if (visible) {
            onHide();
        }

        this.title = title;
        this.content = content;
        this.html = html;

        setShown(true);
    }

    @Override
    public void onShow() {
        this.topLevel = true;
        if (titleLabel == null) {
            titleLabel = new TextLabel();
        }

        if (contentView == null) {
            contentView = new RichTextView();
        }

        // Both text layouts wrap to 380 px.
        final int contentWidth = 330 + 50;

        if (title != null) {
            titleLabel.setText(title);

            // html true routes through setTextPlain and false through setTextLayout.
            if (html) {
                contentView.setTextPlain(TextMetrics.getDefault(), content, contentWidth);
            } else {
                contentView.setTextLayout(TextMetrics.getDefault(), content, contentWidth);
            }

            final int w = Math.max(titleLabel.getWidth(), contentView.getContentWidth());
            // Example: a 120-wide, 20-high title and a 300-wide, 60-high body give width 350
            // (clamped to 380) and height 110. Both children are then centred on the resulting
            // width.
            setSize(w + 50, 30 + titleLabel.getHeight() + contentView.getContentHeight());
            titleLabel.setPosition((width - titleLabel.getWidth()) / 2, 10);
            contentView.setPosition((width - contentView.getContentWidth()) / 2,
                    titleLabel.getHeight() + 25);

            addChild(titleLabel);
            addChild(contentView);
        } else {
            if (html) {
                contentView.setTextPlain(TextMetrics.getDefault(), content, contentWidth);
            } else {
                contentView.setTextLayout(TextMetrics.getDefault(), content, contentWidth);
            }

            // Without a title the body sits 15 px from the top, and the dialog is 30 px taller
            // than the body.
            final int w = contentView.getContentWidth() + 50;
            setSize(w, 30 + contentView.getContentHeight());
            contentView.setPosition((width - contentView.getContentWidth()) / 2, 15);

            addChild(contentView);
        }

        if (leftCount > 0) {
            this.addChild(leftBubble);

            if (rightCount > 0) {
                this.addChild(rightBubble);

                // With two bubbles the dialog widens to fit both plus 30 px and grows by the left
                // bubble's height plus 30. At width 380 with two 100-wide bubbles, the left one
                // sits at x 60 and the right at x 220, both 20 px above the bottom edge.
                final int w = leftBubble.getWidth() + rightBubble.getWidth() + 30;
                final int w1 = Math.max(this.width, w);

                this.setSize(w1, this.height + leftBubble.getHeight() + 30);

                leftBubble.setPosition(this.width / 2 - leftBubble.getWidth() - 30, this.height
                        - 20 - leftBubble.getHeight());

                rightBubble.setPosition(this.width / 2 + 30, this.height - 20
                        - leftBubble.getHeight());

            } else {
                // A single bubble is centred; the width grows only if the bubble plus 20 px
                // exceeds it.
                final int w = Math.max(leftBubble.getWidth() + 20, this.width);
                final int w1 = Math.max(this.width, w);

                this.setSize(w1, this.height + leftBubble.getHeight() + 30);

                leftBubble.setPosition((this.width - leftBubble.getWidth()) / 2, this.height - 20
                        - leftBubble.getHeight());
            }

        }

        centerOnScreen();
    }

    public final void addRightMessage(String content, EventListener listener) {
        if (visible) {
            onHide();
        }
        rightCount++;
        rightBubble.setText(content);
        rightBubble.clearEventListeners();
        rightBubble.addEventListener(listener);
        rightBubble.addEventListener(this);
    }

    @Override
    public final void onHide() {
        super.onHide();
        // Each hide consumes one pending add per side, so a bubble added once appears for one
        // showing only.
        if (leftCount > 0)
            leftCount--;
        if (rightCount > 0)
            rightCount--;
        this.html = false;
        this.visible = false;
    }

    /**
     * Exposes the left bubble typed as PartButton, which TextLabel2 must extend.
     */
    public final PartButton getLeftBubble() {
        return leftBubble;
    }
}
