package com.solnonia.decor.bubble;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * The pointer of a tip bubble, turned toward what the bubble explains. The image points down, as
 * under the plain tooltip balloon. Directions are where the bubble lies: 0 right of the target
 * (pointer on its left side, pointing left), 1 left (pointing right), 2 and 4 below (pointing
 * up), 3 and 5 above (pointing down). 4 and 5 put the pointer at the bubble's right end; the
 * downward pointer is mirrored there, the upward one is drawn as for 2.
 */
public final class BubbleArrow extends SimpleWidget {

    private static final int ARROW_IMAGE = 4344;

    /** Renderer transforms: rotate 90 and 270 degrees. */
    private static final int ROTATE_90 = 5;
    private static final int ROTATE_270 = 6;
    /** SpriteImage frame codes: -1 flips upside down, -2 mirrors left to right. */
    private static final int FLIP_VERTICAL = -1;
    private static final int MIRROR = -2;

    private int direction;

    public BubbleArrow() {
        setDirection(3);
    }

    /** Sets the direction and takes the image's size, turned for the sideways directions. */
    public void setDirection(int direction) {
        this.direction = direction;
        SpriteImage arrow = ImageCache.getSprite(ARROW_IMAGE);
        if (arrow == null) {
            setSize(0, 0);
        } else if (direction == 0 || direction == 1) {
            setSize(arrow.getImageHeight(), arrow.getImageWidth());
        } else {
            setSize(arrow.getImageWidth(), arrow.getImageHeight());
        }
    }

    public int getDirection() {
        return direction;
    }

    @Override
    protected void paintSelf(Renderer g, int x, int y, int alpha) {
        SpriteImage arrow = ImageCache.getSprite(ARROW_IMAGE);
        if (arrow == null) {
            return;
        }
        int w = arrow.getImageWidth();
        int h = arrow.getImageHeight();
        switch (direction) {
            case 0:
                g.drawBitmapScaledEx(arrow.getBitmap(), x, y, 0, 0, w, h, ROTATE_90);
                break;
            case 1:
                g.drawBitmapScaledEx(arrow.getBitmap(), x, y, 0, 0, w, h, ROTATE_270);
                break;
            case 2:
            case 4:
                arrow.drawFrame(g, x, y, FLIP_VERTICAL);
                break;
            case 5:
                arrow.drawFrame(g, x, y, MIRROR);
                break;
            default:
                arrow.drawFrame(g, x, y, 0);
                break;
        }
    }
}
