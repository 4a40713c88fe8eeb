package com.solnonia.widget;

import com.solnonia.decor.bubble.BubbleArrow;
import com.solnonia.decor.bubble.BubbleFrame;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.text.HtmlTags;

/**
 * Tip bubble shown next to a {@link TipLabel}: an arrow icon,
 * a background frame and the content text.
 *
 * <p>Directions:
 * <ul>
 *   <li>0 = right of the label</li>
 *   <li>1 = left of the label</li>
 *   <li>2 = below</li>
 *   <li>3 = above</li>
 *   <li>4 = below, shifted left</li>
 *   <li>5 = above, shifted left</li>
 * </ul>
 */
final class BubbleItem extends SimpleWidget {

    /**
     * Arrow icon.
     */
    BubbleArrow icon = new BubbleArrow();

    /**
     * Background frame.
     */
    BubbleFrame background = new BubbleFrame();

    /**
     * Content text.
     */
    RichTextView textView = new EntryListBase();

    /**
     * Direction (0-5), set by {@link #layoutContent(int, String)}.
     */
    int direction;

    /**
     * Add order sets drawing order: background first, then the text, then the arrow on top.
     */
    BubbleItem() {
        this.setFocusable(false);
        this.add(this.background);
        this.add(this.textView);
        this.add(this.icon);
    }

    /**
     * Sets the content and lays out the parts.
     * <ol>
     *   <li>Content not starting with '&lt;' is wrapped with the color 0xFFFF00.</li>
     *   <li>Stores the direction and passes it to the icon.</li>
     *   <li>Sets the text with a wrap width of a quarter of the screen width.</li>
     *   <li>Sizes the background to the text size plus 40 in each dimension.</li>
     *   <li>Sizes this bubble and positions icon, background and text by direction.</li>
     * </ol>
     */
    final void layoutContent(int direction, String text) {
        // Check whether content is already color-tagged with <
        String content;
        // Throws on empty text; text starting with '<' is assumed to carry its own color tags and
        // is passed through unchanged.
        if (text.charAt(0) == '<') {
            content = text;
        } else {
            // Wrap with yellow color
            content = HtmlTags.wrap(text, 0xFFFF00);
        }

        this.direction = direction;

        this.icon.setDirection(direction);

        // Measure text with wrapping at screenWidth / 4
        this.textView.setContent(content, EngineDispatcher.getScreenWidth() / 4);

        // Background: add 40px padding to text dimensions
        this.background.setSize(this.textView.getContentWidth() + 40,
                this.textView.getContentHeight() + 40);
        // Rebuilding after setSize is needed so the frame reflects the new size before it is
        // measured below.
        this.background.rebuild();

        // Position and size based on direction
        switch (direction) {
            case 0: // right
                // This: width = icon + background, height = background height
                this.setSize(this.background.getWidth() + this.icon.getWidth(), this.background.getHeight());
                // Background panel at (iconWidth, 0)
                this.background.setPosition(this.icon.getWidth(), 0);
                // Icon at (0, centered vertically)
                this.icon.setPosition(0, (this.background.getHeight() - this.icon.getHeight()) / 2);
                // Text at (iconW + (bgW - textW)/2, (bgH - textH)/2)
                this.textView.setPosition(
                        this.icon.getWidth() + (this.background.getWidth() - this.textView.getContentWidth()) / 2,
                        (this.background.getHeight() - this.textView.getContentHeight()) / 2);
                break;

            case 1: // left
                this.setSize(this.background.getWidth() + this.icon.getWidth(), this.background.getHeight());
                // Background at (0, 0)
                this.background.setPosition(0, 0);
                // Icon at (bgW, centered vertically)
                this.icon.setPosition(this.background.getWidth(), (this.background.getHeight() - this.icon.getHeight()) / 2);
                // Text centered
                this.textView.setPosition((this.background.getWidth() - this.textView.getContentWidth()) / 2, (this.background.getHeight() - this.textView.getContentHeight()) / 2);
                break;

            case 2: // below
                // Vertical cases stack the arrow and background, so the height is their sum;
                // this.width and this.height must be set before positioning.
                this.setSize(this.background.getWidth(), this.background.getHeight() + this.icon.getHeight());
                // Icon at (20, 0)
                this.icon.setPosition(20, 0);
                // Background at (0, iconH)
                this.background.setPosition(0, this.icon.getHeight());
                // Text at centred, offset by iconH
                this.textView.setPosition((this.width - this.textView.getContentWidth()) / 2,
                        (this.height + this.icon.getHeight() - this.textView.getContentHeight()) / 2);
                break;

            case 3: // above
                this.setSize(this.background.getWidth(), this.background.getHeight() + this.icon.getHeight());
                this.background.setPosition(0, 0);
                // Icon at (20, bgH)
                this.icon.setPosition(20, this.background.getHeight());
                this.textView.setPosition((this.width - this.textView.getContentWidth()) / 2, (this.background.getHeight() - this.textView.getContentHeight()) / 2);
                break;

            case 4: // below, shifted left
                this.setSize(this.background.getWidth(), this.background.getHeight() + this.icon.getHeight());
                this.background.setPosition(0, this.icon.getHeight());
                // Icon at (thisW - iconW - 20, 0)
                this.icon.setPosition(this.width - this.icon.getWidth() - 20, 0);
                this.textView.setPosition((this.width - this.textView.getContentWidth()) / 2,
                        this.icon.getHeight() + (this.background.getHeight() - this.textView.getContentHeight()) / 2);
                break;

            case 5: // above, shifted left
                this.setSize(this.background.getWidth(), this.background.getHeight() + this.icon.getHeight());
                // Background at (0, 0)
                this.background.setPosition(0, 0);
                // Icon at (thisW - iconW - 20, bgH)
                this.icon.setPosition(this.width - this.icon.getWidth() - 20, this.background.getHeight());
                // Equals centering in the background because the height minus the arrow is the
                // background height.
                this.textView.setPosition((this.width - this.textView.getContentWidth()) / 2, (this.height - this.icon.getHeight() - this.textView.getContentHeight()) / 2);
                break;
        }
    }

    @Override
    public final void draw(Renderer r, int x, int y, int c) {
        // The override only passes the call to the panel unchanged.
        super.draw(r, x, y, c);
    }
}
