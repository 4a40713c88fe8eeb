package com.solnonia.widget;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.solnonia.KnightGameLogic;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

public class TextLabel2 extends PartButton {

    protected String text = "";

    protected int primaryStyle;

    protected int primaryColor;

    protected int secondaryStyle;

    protected int secondaryColor;

    protected int fontSize;

    protected int frameId;

    /**
     * Frame drawn behind the text when pressed or selected.
     */
    protected int altFrameId;

    /**
     * Whether the text is drawn.
     */
    protected boolean hasText;

    /**
     * Integer tag for user data association.
     */
    protected int tag;

    /**
     * Font size used for measuring and drawing; 0 or less means the default font.
     */
    public int fontId;

    /**
     * Creates a text label with default settings:
     * colors 0xCAAC6C (normal) and 0xFFF600 (selected), font size 3,
     * frames 0xE78 and 0x85E, the default text size, and size 78 x 33.
     */
    public TextLabel2() {
        this.text = "";
        this.primaryStyle = 0;
        // The normal color 0xCAAC6C and selected color 0xFFF600 are applied in paint by isPressed
        // or isSelected.
        this.primaryColor = 0xCAAC6C;
        this.secondaryStyle = 0;
        this.secondaryColor = 0xFFF600;
        this.fontSize = 3;
        this.frameId = 0xE78;
        this.altFrameId = 0x85E;
        this.hasText = true;
        this.tag = 0;
        // fontId takes the default text size; paint treats 0 or less as the default palette.
        this.fontId = TextMetrics.getDefault().getTextSize();
        // Default size is 78 x 33 (0x4e x 0x21), the same value setFrameIds falls back to.
        this.setSize(0x4e, 0x21);
    }

    /**
     * Creates a text label and sets the text.
     *
     * @param anArgument the text to display
     */
    public TextLabel2(String anArgument) {
        this();
        // Going through setText also widens the label to fit the text plus 30 pixels, using the
        // current fontSize.
        this.setText(anArgument);
    }

    /**
     * Creates a text label with white text.
     *
     * @param anArgument   the text to display
     * @param aStyleIndex  unused
     */
    public TextLabel2(String anArgument, byte aStyleIndex) {
        this();
        // Only the color is set; the style index argument is ignored and, unlike the one-argument
        // constructor, the width is not fitted to the text.
        this.setTextWithColor(anArgument, 0xFFFFFF);
    }

    @Override
    public final void addDrawListener(PartButtonGroup aParent) {
        // The style is forced to 2 every time the label is attached.
        this.setStyle((byte) 2);
        super.addDrawListener(aParent);
    }

    @Override
    public void paintSelf(Renderer aGraphics, int aSubIndex, int aTileY, int aTileX) {
        int halfW = this.width / 2;
        int halfH = this.height / 2;

        // Text is drawn only when hasText is set and the string is non-empty, so setTextAndBounds
        // with empty text hides it.
        boolean hasText = this.hasText && this.text != null && this.text.length() > 0;

        // Draw the primary style
        if (this.frameId > 0) {
            SpriteImage frame;
            ImageCache.getInstance();
            frame = ImageCache.getImage(this.frameId);
            if (frame != null) {
                // Calculate tile offsets to center the background
                int offsetX = 0;
                // A frame narrower than the label is stretched to the label size, otherwise it is
                // drawn at natural size centered, possibly overhanging; for a 100-wide frame on a
                // 78-wide label the offset is -11.
                if (this.width > frame.getImageWidth()) {
                    offsetX = (this.width - frame.getImageWidth()) / 2;
                } else {
                    offsetX = -(frame.getImageWidth() - this.width) / 2;
                }
                int offsetY = 0;
                if (this.height > frame.getImageHeight()) {
                    offsetY = (this.height - frame.getImageHeight()) / 2;
                } else {
                    offsetY = -(frame.getImageHeight() - this.height) / 2;
                }
                // Only the width decides stretching; a frame taller than a wider label is still
                // stretched to the label height.
                if (this.width > frame.getImageWidth()) {
                    frame.drawFrameBasic(aGraphics, aSubIndex, aTileY, this.width, this.height);
                } else {
                    frame.drawFrame(aGraphics, offsetX + aSubIndex, offsetY + aTileY, 0);
                }
            }
        }

        if (hasText) {
            // The palette is switched but never restored here, so later drawing inherits this
            // font.
            aGraphics.setPalette(this.fontId <= 0 ? TextMetrics.getDefault() : TextMetrics.forSize(this.fontId));
            KnightGameLogic.drawTextOutline(aGraphics, this.text, aSubIndex + halfW, aTileY + halfH,
                    this.fontSize, this.primaryStyle, this.primaryColor);
        }

        // Draw the selected style for the text label
        if (this.isPressed() || this.isSelected()) {
            if (this.altFrameId > 0) {
                SpriteImage frame;
                ImageCache.getInstance();
                frame = ImageCache.getImage(this.altFrameId);
                if (frame != null) {
                    // Calculate tile offsets to center the background
                    int offsetX = 0;
                    if (this.width > frame.getImageWidth()) {
                        offsetX = (this.width - frame.getImageWidth()) / 2;
                    } else {
                        offsetX = -(frame.getImageWidth() - this.width) / 2;
                    }
                    int offsetY = 0;
                    if (this.height > frame.getImageHeight()) {
                        offsetY = (this.height - frame.getImageHeight()) / 2;
                    } else {
                        offsetY = -(frame.getImageHeight() - this.height) / 2;
                    }
                    if (this.width > frame.getImageWidth()) {
                        frame.drawFrameBasic(aGraphics, aSubIndex, aTileY, this.width, this.height);
                    } else {
                        frame.drawFrame(aGraphics, offsetX + aSubIndex, offsetY + aTileY, 0);
                    }
                }
            }
            if (hasText) {
                aGraphics.setPalette(this.fontId <= 0 ? TextMetrics.getDefault() : TextMetrics.forSize(this.fontId));
                KnightGameLogic.drawTextOutline(aGraphics, this.text, aSubIndex + halfW, aTileY + halfH,
                        this.fontSize, this.secondaryStyle, this.secondaryColor);
            }
        }
    }

    /**
     * Alias for {@link #setTextWithFont(String, int)} using the current font size.
     *
     * @param anArgument the text to set
     */
    public void setText(String anArgument) {
        this.setTextWithFont(anArgument, this.fontSize);
    }

    /**
     * Set label text and font size, and widen the label to fit the text.
     *
     * @param anArgument the text to set
     * @param aFontSize  the font size constant
     */
    public final void setTextWithFont(String anArgument, int aFontSize) {
        this.text = anArgument;
        this.fontSize = aFontSize;
        // Throws NullPointerException for null text, even though setTextAndBounds checks for empty
        // first; fontId is passed as is even when it is 0 or less.
        int textWidth = TextMetrics.forSize(this.fontId).measureString(anArgument) + 30;
        // Ensure the width at least matches the background image
        SpriteImage bg;
        bg = ImageCache.load(this.frameId, true);
        int newWidth;
        // Width is the text width plus 30, but never narrower than the background frame; for
        // example 40 + 30 = 70 becomes 78 for a 78-wide frame.
        if (bg != null && textWidth < bg.getImageWidth()) {
            newWidth = bg.getImageWidth();
        } else {
            newWidth = textWidth;
        }
        this.setSize(newWidth, this.height);
    }

    /**
     * Store text, styles and colors.
     *
     * @param anArgument      the text
     * @param aType           the normal text style
     * @param aColor          the normal color
     * @param aSelectedColor  the selected color
     */
    public final void setStyledText(String anArgument, int aType,
                                           int aColor, int aSelectedColor) {
        // The font size is saved and written back unchanged, so this never changes the font size
        // or the width.
        int tmpFontSize = this.fontSize;
        this.text = anArgument;
        this.primaryStyle = aType;
        this.primaryColor = aColor;
        // The selected style is always reset to 0 here.
        this.secondaryStyle = 0;
        this.secondaryColor = aSelectedColor;
        this.fontSize = tmpFontSize;
    }

    /**
     * Set label text, listener and size.
     *
     * @param anArgument the text to set
     * @param aSecondary the listener
     * @param aPrimary   width
     * @param aSelector  height
     */
    public final void setTextAndBounds(String anArgument, EventListener aSecondary,
                                              int aPrimary, int aSelector) {
        // Must come before setText so paint hides empty text; the label then still runs setText
        // and the explicit size below overrides the fitted width.
        if (TextUtil.isEmpty(anArgument)) {
            this.hasText = false;
        } else {
            this.hasText = true;
        }
        this.setText(anArgument);
        this.setListener(aSecondary);
        this.setSize(aPrimary, aSelector);
    }

    /**
     * Set the background frame IDs and resize to the frame.
     * If the primary frame ID is positive, sizes to the primary frame (when loaded).
     * Else if the alt frame ID is positive, sizes to the alt frame.
     * Otherwise resets to the default size (0x4e x 0x21).
     */
    public final void setFrameIds(int primaryFrameId, int altFrame) {
        this.frameId = primaryFrameId;
        this.altFrameId = altFrame;
        if (primaryFrameId > 0) {
            SpriteImage s = ImageCache.load(primaryFrameId);
            // An unloadable primary frame leaves the size unchanged instead of falling back to the
            // alt frame.
            if (s != null) {
                this.setSize(s.getImageWidth(), s.getImageHeight());
            }
        } else if (altFrame > 0) {
            SpriteImage s = ImageCache.load(altFrame);
            // No null check here: an alt frame that fails to load throws NullPointerException.
            this.setSize(s.getImageWidth(), s.getImageHeight());
        } else {
            this.setSize(0x4e, 0x21);
        }
    }

    /**
     * Set label text and a single color for both normal and selected styles.
     *
     * @param anArgument  the text to set
     * @param anArgument2 the color to use
     */
    public final void setTextWithColor(String anArgument, int anArgument2) {
        // The saved font size is unused; the text is stored without fitting the width.
        int tmpFontSize = this.fontSize;
        this.setUniformColorText(anArgument, anArgument2);
    }

    /**
     * Store text only (no font or style handling).
     *
     * @param anArgument the text to store
     */
    public final void setTextOnly(String anArgument) {
        // Does not resize the label or change hasText.
        this.text = anArgument;
    }

    /**
     * Set the text and apply the same color to both normal and selected styles.
     *
     * @param anArgument  the text to set
     * @param anArgument2 the color to use
     */
    public final void setUniformColorText(String anArgument, int anArgument2) {
        this.setStyledText(anArgument, 0, anArgument2, anArgument2);
    }

    /**
     * Set frame IDs (0xA21 primary, 0xCC4 alt), set text, return this.
     *
     * @param anArgument the text to display
     * @return this (for chaining)
     */
    public final TextLabel2 withText(String anArgument) {
        // Frames are set before the text so setText can measure against the new 0xA21 background
        // width.
        this.setFrameIds(0xA21, 0xCC4);
        this.setText(anArgument);
        return this;
    }

    /**
     * Set the integer tag.
     *
     * @param aTag the tag value
     */
    public final void setTag(int aTag) {
        this.tag = aTag;
    }

    /**
     * Set the font ID.
     *
     * @param aFontId the font ID
     */
    public final void setFontId(int aFontId) {
        this.fontId = aFontId;
    }

    /**
     * Get the integer tag.
     *
     * @return the tag value
     */
    public final int getTag() {
        return this.tag;
    }

    /**
     * Get the current text string.
     *
     * @return the text
     */
    public final String getText() {
        return this.text;
    }

    /**
     * Reset style state.
     */
    public final void reset() {
        this.primaryStyle = 0;
        // -1 as an int color sets all bits, unlike the constructor's default normal color.
        this.primaryColor = -1;
        this.secondaryStyle = 0;
        this.secondaryColor = 0xFFF600;
    }

    /** Callers' names for {@link #setFrameIds(int, int)}. */
    public final void setImages(int primaryFrameId, int altFrame) {
        this.setFrameIds(primaryFrameId, altFrame);
    }

    public final void setBackground(int primaryFrameId, int altFrame) {
        this.setFrameIds(primaryFrameId, altFrame);
    }

    public final void setBackgroundSprites(int primaryFrameId, int altFrame) {
        this.setFrameIds(primaryFrameId, altFrame);
    }

    /** Callers' names for {@link #setFontId(int)}: the text size used to measure and draw. */
    public final void setTextSize(int size) {
        this.setFontId(size);
    }

    public final void setFontSize(int size) {
        this.setFontId(size);
    }

    /** Fits the width to the current text again, for example after the text size changed. */
    public final void autoSize() {
        this.setTextWithFont(this.text, this.fontSize);
    }

    /** Callers' name for {@link #setText(String)}; subclasses with their own label override it. */
    public void setLabel(String text) {
        this.setText(text);
    }

    public final void setLabel(String text, int color) {
        this.setTextWithColor(text, color);
    }

    /** Height of the label's frame image, or the default 33 when it has none loaded. */
    public int getDefaultHeight() {
        SpriteImage frame = this.frameId > 0 ? ImageCache.getImage(this.frameId) : null;
        return frame != null ? frame.getImageHeight() : 0x21;
    }

    /** The label is drawn over its whole area, so its content size is its own size. */
    public final int getContentWidth() {
        return this.width;
    }

    public final int getContentHeight() {
        return this.height;
    }

    /** Listeners added through addAction, so clearActions can drop them and keep the button's own. */
    private java.util.ArrayList actions;

    /** Adds a click listener that clearActions removes again. */
    public final void addAction(EventListener action) {
        if (this.actions == null) {
            this.actions = new java.util.ArrayList(2);
        }
        this.actions.add(action);
        this.addEventListener(action);
    }

    /** Removes every listener added through addAction. */
    public final void clearActions() {
        if (this.actions != null) {
            for (int i = 0; i < this.actions.size(); i++) {
                this.removeEventListener((EventListener) this.actions.get(i));
            }
            this.actions.clear();
        }
    }

    /** Shows the button and lets it take touches, or hides it. */
    public final void setActive(boolean active) {
        this.setVisible(active);
        this.setEnabled(active);
    }

    @Override
    public String toString() {
        return this.text;
    }
}
