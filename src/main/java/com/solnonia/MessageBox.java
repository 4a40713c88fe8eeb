/*
 * Shows a single shared message dialog. showTitledMessage wraps the title and message to half the
 * screen width, sizes and centres INSTANCE around them, places the message in a GridListView below
 * the title and shows the dialog. onHit hides the dialog when CampMatcher.isClicked accepts the
 * touch. paintSelf adds a close image and a header image on top of the base painting.
 */
package com.solnonia;

import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.EntryListBase;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 提示对话框
 */
public final class MessageBox extends BaseScreen {

    /**
     * Created when the class loads. Every showMessage call reconfigures this one instance, so a
     * new message replaces the text already showing.
     */
    private static MessageBox INSTANCE = new MessageBox();

    private RichTextView titleLabel = new EntryListBase();

    private RichTextView messageLabel = new EntryListBase();

    private GridListView buttonBar = new GridListView();

    private MessageBox() {

    }

    public static void showMessage(String message) {
        showTitledMessage("温馨提示", message);
    }

    public static void showTitledMessage(String title, String message) {
        final int width = EngineDispatcher.getScreenWidth() / 2;

        INSTANCE.titleLabel.setText(title, width);
        INSTANCE.messageLabel.setText(message, width);

        int w = Math.max(INSTANCE.titleLabel.getWidth(), INSTANCE.messageLabel.getWidth());
        // Example: a title height of 20, message height of 60 and line height of 16 give 126,
        // which is then capped at the screen height.
        final int h = (INSTANCE.titleLabel.getHeight() + INSTANCE.messageLabel.getHeight()
                + TextMetrics.getDefault().getLineHeight() + 30);

        w += 20;
        INSTANCE.setSize(w, (h >= EngineDispatcher
                .getScreenHeight()) ? EngineDispatcher.getScreenHeight() : h);
        INSTANCE.centerOnScreen();

        INSTANCE.titleLabel.setPosition((INSTANCE.width - INSTANCE.titleLabel.getWidth())
                / 2, 10);

        // The list fills the dialog below the title and one line height, with 10 on each side.
        // When the height is capped, the message is shown within this smaller area.
        INSTANCE.buttonBar.setSize(INSTANCE.width - 20,
                INSTANCE.height - 20 - INSTANCE.titleLabel.getHeight()
                        - TextMetrics.getDefault().getLineHeight());

        INSTANCE.buttonBar.setPosition(10, INSTANCE.titleLabel.getHeight()
                + TextMetrics.getDefault().getLineHeight());
        INSTANCE.buttonBar.setScrollDirection(1);
        INSTANCE.buttonBar.setScrollStyle(1);

        INSTANCE.add(INSTANCE.titleLabel);
        INSTANCE.buttonBar.add(INSTANCE.messageLabel);
        INSTANCE.add(INSTANCE.buttonBar);
        INSTANCE.setShown(true);
    }

    @Override
    public final void onHit(Widget event, TouchEvent touch) {
        if (CampMatcher.isClicked(touch, this, 35)) {
            setShown(false);
        }
    }

    @Override
    protected final void paintSelf(Renderer g,
            int x, int y, int flags) {
        super.paintSelf(g, x, y, flags);
        SpriteImage close = ImageCache.getImage(3467);
        // The close image takes its horizontal position from posX and its vertical one from the y
        // argument, 5 in from the right and top edges.
        close.drawFrame(g, posX + width
                - close.getImageWidth() - 5, y + 5, 0);

        SpriteImage header = ImageCache.getImage(3802);
        // The clip keeps the header image within 5 of the left and right edges. The header is
        // centred and placed 10 below the title's height.
        g.clipRect(x + 5, y, width - 10, height);
        final int x1 = x + (width - header.getImageWidth()) / 2;
        final int y1 = y + 10 + titleLabel.getHeight();

        header.drawFrame(g, x1, y1, 0);
        g.clear();
    }
}
