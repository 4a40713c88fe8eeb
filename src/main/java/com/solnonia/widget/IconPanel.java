/*
 * A PartButton that draws up to four sprite layers centred in its area: a base icon and an overlay
 * always, then a second icon and a second overlay only while pressed, hovered or locked. setIcons
 * picks the two base icons and sizes the panel to fit both. setOverlay and its alias methods set
 * the overlay pair without resizing. An icon id of -1 leaves that layer out, and a negative frame
 * means the whole image rather than one frame.
 */
package com.solnonia.widget;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public class IconPanel extends PartButton {

    protected int anchor = 0;
    /**
     * -1 marks an unused layer for each icon field. A frame below zero selects the whole image
     * instead of a single frame.
     */
    protected int primaryIcon = -1;
    protected int secondaryIcon = -1;
    protected int primaryFrame = -1;
    protected int secondaryFrame = -1;
    protected int overlayIcon = -1;
    protected int overlayFrame = -1;
    protected int overlay2Icon = -1;
    protected int overlay2Frame = -1;

    /** While locked the pressed layer stays drawn, marking an icon that was already used. */
    protected boolean locked;

    /**
     * Measures each base sprite by its whole image or its chosen frame, and counts one that does
     * not load as 0 by 0. The panel takes the larger width and the larger height of the two.
     * Example: a 40x30 normal image and a 50x20 pressed one give a 50x30 panel, so both fit.
     */
    public final void setIcons(int idA, int frameA, int idB, int frameB) {
        this.primaryIcon = idA;
        this.primaryFrame = frameA;
        this.secondaryIcon = idB;
        this.secondaryFrame = frameB;
        SpriteImage aSprite;
        int aWidth;
        int aHeight;
        aSprite = ImageCache.loadImage(idA, true);
        if (aSprite == null) {
            aWidth = 0;
            aHeight = 0;
        } else if (frameA < 0) {
            aWidth = aSprite.getImageWidth();
            aHeight = aSprite.getImageHeight();
        } else {
            aWidth = aSprite.getFrameWidth(frameA);
            aHeight = aSprite.getFrameHeight(frameA);
        }
        SpriteImage bSprite;
        int bWidth;
        int bHeight;
        bSprite = ImageCache.loadImage(idB, true);
        if (bSprite == null) {
            bWidth = 0;
            bHeight = 0;
        } else if (frameB < 0) {
            bWidth = bSprite.getImageWidth();
            bHeight = bSprite.getImageHeight();
        } else {
            bWidth = bSprite.getFrameWidth(frameB);
            bHeight = bSprite.getFrameHeight(frameB);
        }
        this.setSize(Math.max(aWidth, bWidth), Math.max(aHeight, bHeight));
    }

    @Override
    public final void addDrawListener(PartButtonGroup p) {
        // Layout mode 2 is set before registering with the group, so it is already in place when
        // super.addDrawListener runs.
        this.setLayoutMode((byte) 2);
        super.addDrawListener(p);
    }

    @Override
    public void paintSelf(Renderer g, int x, int y, int anchor) {
        SpriteImage sprite;
        if (this.primaryIcon != -1) {
            ImageCache.getInstance();
            sprite = ImageCache.getSprite(this.primaryIcon);
            if (sprite != null) {
                // With no frame chosen, a sprite that has frames and is smaller than the panel in
                // either dimension is drawn over the whole panel with drawFrameBasic. Otherwise it
                // is centred at its own size. Example: a 60x40 panel and a 40x30 image give
                // offsets (60-40)/2 = 10 and (40-30)/2 = 5.
                if (this.primaryFrame < 0) {
                    if (sprite.getFrameCount() > 0
                            && (this.width > sprite.getImageWidth()
                            || this.height > sprite.getImageHeight())) {
                        sprite.drawFrameBasic(g, x, y, this.width, this.height);
                    } else {
                        sprite.drawFrame(g,
                                x + (this.getWidth() - sprite.getImageWidth()) / 2,
                                y + (this.getHeight() - sprite.getImageHeight()) / 2, 0);
                    }
                } else {
                    // A chosen frame is centred by that frame's own width and height, not by the
                    // whole image's.
                    sprite.drawFrameFlipped(g,
                            x + (this.getWidth() - sprite.getFrameWidth(this.primaryFrame)) / 2,
                            y + (this.getHeight() - sprite.getFrameHeight(this.primaryFrame)) / 2,
                            this.primaryFrame, 0);
                }
            }
        }
        if (this.overlayIcon != -1) {
            sprite = ImageCache.getImage(this.overlayIcon);
            if (sprite != null) {
                // The overlay uses its frame only when the frame is non-negative and the sprite
                // has frames; otherwise the whole image is centred.
                if (this.overlayFrame >= 0 && sprite.getFrameCount() > 0) {
                    sprite.drawFrameFlipped(g,
                            x + (this.width - sprite.getFrameWidth(this.overlayFrame)) / 2,
                            y + (this.height - sprite.getFrameHeight(this.overlayFrame)) / 2,
                            this.overlayFrame, 0);
                } else {
                    sprite.drawFrame(g,
                            x + (this.width - sprite.getImageWidth()) / 2,
                            y + (this.height - sprite.getImageHeight()) / 2, 0);
                }
            }
        }
        // Everything below is the pressed state. An idle, unlocked panel shows only the base icon
        // and its overlay.
        if (!this.isPressed() && !this.isHovered() && !this.locked) {
            return;
        }
        if (this.secondaryIcon != -1) {
            ImageCache.getInstance();
            sprite = ImageCache.getSprite(this.secondaryIcon);
            if (sprite != null) {
                if (this.secondaryFrame < 0) {
                    if (sprite.getFrameCount() > 0
                            && (this.width > sprite.getImageWidth()
                            || this.height > sprite.getImageHeight())) {
                        sprite.drawFrameBasic(g, x, y, this.width, this.height);
                    } else {
                        sprite.drawFrame(g,
                                x + (this.getWidth() - sprite.getImageWidth()) / 2,
                                y + (this.getHeight() - sprite.getImageHeight()) / 2, 0);
                    }
                } else {
                    sprite.drawFrameFlipped(g,
                            x + (this.getWidth() - sprite.getFrameWidth(this.secondaryFrame)) / 2,
                            y + (this.getHeight() - sprite.getFrameHeight(this.secondaryFrame)) / 2,
                            this.secondaryFrame, 0);
                }
            }
        }
        if (this.overlay2Icon != -1) {
            ImageCache.getInstance();
            sprite = ImageCache.getSprite(this.overlay2Icon);
            // A second overlay that does not load ends painting; it is the last layer, so nothing
            // else is skipped.
            if (sprite == null) {
                return;
            }
            if (this.overlay2Frame >= 0 && sprite.getFrameCount() > 0) {
                sprite.drawFrameFlipped(g,
                        x + (this.width - sprite.getFrameWidth(this.overlay2Frame)) / 2,
                        y + (this.height - sprite.getFrameHeight(this.overlay2Frame)) / 2,
                        this.overlay2Frame, 0);
                return;
            }
            sprite.drawFrame(g,
                    x + (this.width - sprite.getImageWidth()) / 2,
                    y + (this.height - sprite.getImageHeight()) / 2, 0);
        }
    }

    /**
     * Both base icons use whole images (frame -1) and go through the same sizing as setIcons.
     */
    public final void setDefaultIcons(int idA, int idB) {
        this.setIcons(idA, -1, idB, -1);
    }

    /**
     * Only stores the overlay pair. Unlike setIcons it leaves the panel size alone, and the new
     * layers appear on the next paint.
     */
    public final void setOverlay(int overlayIcon, int overlayFrame, int overlay2Icon, int overlay2Frame) {
        this.overlayIcon = overlayIcon;
        this.overlayFrame = overlayFrame;
        this.overlay2Icon = overlay2Icon;
        this.overlay2Frame = overlay2Frame;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Callers' names for {@link #setDefaultIcons(int, int)}: whole images, normal and pressed. */
    public final void setBackgroundImages(int idA, int idB) {
        this.setDefaultIcons(idA, idB);
    }

    /**
     * One of four two-argument aliases (with setBackgroundImages, setBackground and setIcons(int,
     * int)) that all behave exactly like setDefaultIcons.
     */
    public final void setImages(int idA, int idB) {
        this.setDefaultIcons(idA, idB);
    }

    /**
     * Callers' names for {@link #setOverlay(int, int, int, int)}: the icon drawn over the
     * background, and the one drawn over it while pressed.
     */
    public final void setIconImages(int overlayIcon, int overlayFrame, int overlay2Icon, int overlay2Frame) {
        this.setOverlay(overlayIcon, overlayFrame, overlay2Icon, overlay2Frame);
    }

    /**
     * Stores overlay icons and frames exactly as setOverlay does; no position offset is applied.
     */
    public final void setImageOffsets(int overlayIcon, int overlayFrame, int overlay2Icon, int overlay2Frame) {
        this.setOverlay(overlayIcon, overlayFrame, overlay2Icon, overlay2Frame);
    }

    public final void setBackground(int idA, int idB) {
        this.setDefaultIcons(idA, idB);
    }

    public final void setIcons(int idA, int idB) {
        this.setDefaultIcons(idA, idB);
    }

    /**
     * Same as setOverlay: overlay icons and frames only, no resizing.
     */
    public final void setFrames(int overlayIcon, int overlayFrame, int overlay2Icon, int overlay2Frame) {
        this.setOverlay(overlayIcon, overlayFrame, overlay2Icon, overlay2Frame);
    }
}
