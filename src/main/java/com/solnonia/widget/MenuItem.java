/*
 * Button that draws an icon with its text label 5 pixels to the right, and an arrow image at the
 * same origin while selected or focused. layoutIcon sizes the item to the icon width plus 5 plus
 * the label width, and to the taller of icon and label; it runs from the constructor and from each
 * setText. A frame number below 0 means the whole image is used through drawFrame and
 * getImageWidth. Otherwise that frame's size is used and it is drawn with drawFrameFlipped.
 */
package com.solnonia.widget;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public class MenuItem extends PartButton {

    private com.cyvolia.kvm.engine.widget.TextLabel label=new com.cyvolia.kvm.engine.widget.TextLabel();

    private int iconId;

    private int iconFrame;

    private int arrowId;

    private int arrowFrame;

    public MenuItem(String text) {
        // Default icon and arrow images, both used whole (frame -1).
        this(text, 3035, -1, 2409, -1);
    }

    public MenuItem(String text, int iconId, int iconFrame, int arrowId, int arrowFrame) {
        // setText lays out while iconId is still 0; the layoutIcon call after the ids are set
        // redoes the size.
        setText(text);

        this.iconId = iconId;
        this.iconFrame = iconFrame;

        this.arrowId = arrowId;
        this.arrowFrame = arrowFrame;

        layoutIcon();

        this.setMode((byte) 2);

        layoutIcon();
    }

    private void layoutIcon() {
        SpriteImage pri = ImageCache.get(iconId);

        // With no image for iconId, the size stays unchanged and paintSelf draws neither icon nor
        // label.
        if (pri != null) {
            if (iconFrame < 0) {
                int width=pri.getImageWidth();
                int maxWidth=label.getContentWidth();
                // Layout leaves a 5-pixel gap between icon and label, the same gap that paint
                // uses, so the label fits the measured width.
                setSize(5+width+maxWidth, Math.max(pri.getImageHeight(), label.getContentHeight()));
                return;
            }
            int frameW=pri.getFrameWidth(iconFrame);
            int maxWidth=label.getContentWidth();
            // Example: a frame 24 wide and 20 high with a label 60 by 16 gives a size of 89 by 20.
            setSize(5+frameW+maxWidth, Math.max(pri.getFrameHeight(iconFrame), label.getContentHeight()));
        }
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int anchor) {
        SpriteImage pri = ImageCache.get(this.iconId);
        int iconOffset = 5;
        if (pri != null) {
            if (this.iconFrame < 0) {
                pri.drawFrame(g, x, y, 0);

                label.render(g, x + pri.getImageWidth() + iconOffset, y + (pri.getImageHeight()-label.getContentHeight())/2, anchor);
            } else {
                // Centres the label on the frame: a 20-high frame and a 16-high label give 2; a
                // taller label gives a negative offset.
                int framingY=(pri.getFrameHeight(this.iconFrame)-label.getContentHeight())/2;

                pri.drawFrameFlipped(g, x, y, this.iconFrame, 0);
                label.render(g, x+pri.getFrameWidth(this.iconFrame)+iconOffset, y +framingY, anchor);
            }
        }
        if (this.isSelected() || this.isFocused()) {
            pri = ImageCache.get(this.arrowId);
            if (pri != null) {
                if (this.arrowFrame < 0) {
                    pri.drawFrame(g, x, y, 0);
                } else {
                    pri.drawFrameFlipped(g, x, y, this.arrowFrame, 0);
                }
            }
        }
    }

    public final void setText(String text) {
        label.setText(text);
        layoutIcon();
    }

    public final com.cyvolia.kvm.engine.widget.TextLabel getLabel() {
        return this.label;
    }

    /** The item is laid out over its whole area, so its content size is its own size. */
    public final int getContentWidth() {
        return this.width;
    }

    public final int getContentHeight() {
        return this.height;
    }
}
