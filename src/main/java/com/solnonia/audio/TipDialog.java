/*
 * Tip box that shows a message alone or a message with two choice buttons, sizing itself to its
 * text and buttons. reset clears the children and callback and re-adds the formatted message;
 * showChoice then adds buttons, sizes and places everything, shows it when autoShow is set, and
 * only then stores the callback. Buttons are kept in buttonList and share one TipButtonHandler,
 * which forwards the tag index to the callback and hides the box. setTitle adds a centred heading
 * and has to follow a show method, because reset removes all children and the width is set there.
 */
package com.solnonia.audio;

import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;

public final class TipDialog extends BaseScreen {
    /**
     * Horizontal padding on each side of the text and between buttons.
     */
    private static int margin = 35;
    /**
     * Vertical padding above the heading, between sections and below the buttons.
     */
    private static int innerMargin = 20;
    private static int fontHeight = TextMetrics.getDefault().getTextSize();
    /**
     * Static, recomputed in every constructor as screen width minus 300 minus both margins; an
     * 800-pixel screen gives 430.
     */
    private static int maxWidth = 0;
    private RichTextView titleBox;
    private RichTextView messageBox;
    private String title;
    /**
     * Reused buttons by position; getButton creates and appends one only when the index is past
     * the end.
     */
    private ArrayList buttonList;
    /**
     * Cleared by reset and set only at the end of showChoice, so a box from showMessage has no
     * callback.
     */
    protected TipChoiceListener callback;
    private EmptyEventListener buttonListener;
    /**
     * When false, the show methods size the box but leave displaying it to the caller.
     */
    public boolean autoShow;
    public int resultCode;
    public boolean pressed;
    /**
     * Buttons added since the last reset; showChoice uses it for the width and button placement.
     */
    int buttonCount;
    private int iconId;

    
    public TipDialog() {
        this.titleBox = null;
        this.messageBox = null;
        this.title = "温馨提示";
        this.buttonList = new ArrayList(3);
        this.callback = null;
        this.buttonListener = null;
        this.autoShow = true;
        this.resultCode = 0;
        this.pressed = false;
        this.buttonCount = 0;
        this.setLayerIndex(1);
        this.iconId = 1852;
        this.titleBox = new RichTextView();
        this.titleBox.setLineGap(100);
        this.interactive = false;
        this.buttonListener = new TipButtonHandler(this);
        this.messageBox = new RichTextView();
        TipDialog.maxWidth = EngineDispatcher.getScreenWidth() - 300 - TipDialog.margin * 2;
    }
    
    private void addButton(final String text, final int index) {
        final TextLabel2 button = this.getButton(index);
        // The tag carries the button's index to the TipChoiceListener.
        button.setTag(index);
        this.add(button);
        ++this.buttonCount;
        button.setText(text);
    }
    
    /**
     * Clears the callback and all children, so an earlier heading or buttons disappear; with a
     * null s no body text is added, but the counter is still zeroed.
     */
    private void reset(final String s) {
        this.callback = null;
        this.removeAll();
        if (s != null) {
            this.titleBox.setLineGap(100);
            this.titleBox.setFormattedText(TextMetrics.forSize(TipDialog.fontHeight), s, 256);
            // The body starts below the heading row: inner margin, one line height, then another
            // inner margin; a 24-pixel line gives 20 + 24 + 20 = 64.
            this.titleBox.setPosition(TipDialog.margin, TipDialog.innerMargin + TextMetrics.getDefault().getLineHeight() + TipDialog.innerMargin);
            this.add(this.titleBox);
        }
        this.buttonCount = 0;
    }

    /** Shows the box centred on the screen. */
    private void show() {
        this.display();
    }
    
    private TextLabel2 getButton(final int index) {
        TextLabel2 button;
        // Buttons are never removed from the list, so later dialogs reuse them with their image
        // and listener already set.
        if (this.buttonList.size() > index) {
            button = (TextLabel2)this.buttonList.get(index);
        }
        else {
            button = new TextLabel2();
            button.setImages(2593, 3268);
            button.setClickListener(this.buttonListener);
            this.buttonList.add(button);
        }
        return button;
    }
    
    public static boolean isSupportedPlatform() {
        return true;
    }
    
    @Override
    public final void onHit(final Widget component, final TouchEvent touchEvent) {
        // A touch that CampMatcher matches against this box with argument 38 hides it; other hits
        // are ignored here.
        if (CampMatcher.matches(touchEvent, this, 38)) {
            this.setShown(false);
        }
    }
    
    @Override
    protected final void paintSelf(final Renderer renderer, final int x, final int y, final int anchor) {
        final SpriteImage background;
        if ((background = ImageCache.getImage(this.iconId)) != null) {
            background.drawStretched(renderer, x, y, this.width, this.height);
        }
        final SpriteImage closeImage;
        if ((closeImage = ImageCache.getImage(3467)) != null) {
            // The close image is drawn 8 pixels in from the top-right corner.
            closeImage.drawFrame(renderer, this.width + x - closeImage.getImageWidth() - 8, y + 8, anchor);
        }
        final SpriteImage lineImage;
        if ((lineImage = ImageCache.getImage(3066)) != null) {
            // The divider sits half an inner margin below the heading row, between the heading and
            // the body that reset places.
            lineImage.drawFrame(renderer, (this.getWidth() - lineImage.getImageWidth()) / 2 + x, TipDialog.innerMargin + y + TextMetrics.getDefault().getLineHeight() + TipDialog.innerMargin / 2, 0);
        }
    }
    
    /**
     * HtmlTags.format runs even for a null title; only a non-null title is added, centred using
     * the current width at the top margin.
     */
    public final void setTitle(final String s) {
        this.title = HtmlTags.format(s);
        if (s != null) {
            this.messageBox.setText(this.title);
            this.messageBox.setPosition((this.width - this.messageBox.getTextWidth()) / 2, TipDialog.innerMargin);
            this.add(this.messageBox);
        }
    }
    
    public final void showChoice(final String str, final String str2, final String str3, final TipChoiceListener callback) {
        this.reset(str);
        this.addButton(str2, 0);
        this.addButton(str3, 1);
        final int buttonHeight = this.getButton(0).getHeight();
        // Width is at least 150 and grows to fit the text plus both margins or the button row; two
        // 80-pixel buttons need 2 × 80 + 3 × 35 = 265.
        final int max = Math.max(150, this.titleBox.getTextWidth() + TipDialog.margin * 2);
        final int buttonsWidth = this.buttonCount * this.getButton(0).getWidth() + (this.buttonCount + 1) * TipDialog.margin;
        this.width = Math.max(max, buttonsWidth);
        // Height stacks the body text, three inner margins and one button, then adds a heading row
        // of margin, line height and 5 pixels.
        this.height = this.titleBox.getTextHeight() + TipDialog.innerMargin * 3 + buttonHeight;
        this.height += TipDialog.innerMargin + TextMetrics.getDefault().getLineHeight() + 5;
        this.setSize(this.width, this.height);
        // The buttons are centred as a group: the first starts at half the spare width plus one
        // margin, and each next one moves by its width plus a margin.
        int buttonX = (this.width - buttonsWidth) / 2 + TipDialog.margin;
        for (int i = 0; i < this.buttonCount; ++i) {
            final TextLabel2 textLabel2;
            (textLabel2 = (TextLabel2)this.buttonList.get(i)).setPosition(buttonX, this.height - TipDialog.innerMargin - buttonHeight + 5);
            buttonX += textLabel2.getWidth() + TipDialog.margin;
        }
        this.titleBox.setPosition((this.width - this.titleBox.getWidth()) / 2, this.titleBox.getY());
        if (this.autoShow) {
            this.show();
        }
        // Because reset cleared the callback first, a click on these buttons can only reach the
        // callback passed here.
        this.callback = callback;
    }
    
    public final void showMessage(final String s) {
        this.reset(s);
        // Message-only box: the same width rule without buttons, and a height of the text, two
        // inner margins and the heading row.
        this.width = Math.max(150, this.titleBox.getTextWidth() + TipDialog.margin * 2);
        this.height = this.titleBox.getTextHeight() + TipDialog.innerMargin * 2;
        this.height += TipDialog.innerMargin + TextMetrics.getDefault().getLineHeight() + 5;
        this.setSize(this.width, this.height);
        if (this.autoShow) {
            this.show();
        }
    }
    
    @Override
    public final void onHide() {
        // The result code goes back to 0 each time the box is hidden.
        this.resultCode = 0;
    }
}
