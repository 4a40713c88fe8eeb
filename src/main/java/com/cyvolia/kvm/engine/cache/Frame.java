/*
 * Holds one frame record read from a DataReader: size, offset, timing fields, an opaque byte
 * payload and a list of draw operations. It replays those operations onto a Renderer. load must
 * run before draw, because ops stays null until then. Each op names an image slot, which draw maps
 * through the caller's imageIds array to a sprite id and fetches from ImageCache without blocking,
 * so ops whose image isn't cached draw nothing.
 */
package com.cyvolia.kvm.engine.cache;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class Frame {
    int id;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int type;
    private int delay;
    private int flags;
    private byte[] data = null;
    private short[] ops = null;

    public final int getWidth() {
        return this.width;
    }

    /**
     * Reads one record in a fixed order: eight shorts, a one-byte payload length and that many
     * bytes, then a short count and that many shorts. The reader must sit at the start of the
     * record.
     */
    public final void load(DataReader reader) {
        this.id = reader.readShort();
        this.width = reader.readShort();
        this.height = reader.readShort();
        this.offsetX = reader.readShort();
        this.offsetY = reader.readShort();
        this.type = reader.readShort();
        this.delay = reader.readShort();
        this.flags = reader.readShort();
        // The length is read as a signed byte, so the stored value must lie in 0..127 for the
        // array to be created.
        byte dataLength = reader.readByte();
        this.data = new byte[dataLength];
        reader.readBytes(this.data);
        // This counts shorts, not ops; draw consumes them five at a time, so the count must be a
        // multiple of five.
        short opCount = reader.readShort();
        this.ops = new short[opCount];

        for(int i = 0; i < opCount; ++i) {
            this.ops[i] = reader.readShort();
        }

    }

    // Each op is five shorts: x, y, image slot, transform, frame index (-1 = whole image).
    public final void draw(Renderer renderer, int originX, int originY, int transform, int[] imageIds) {
        for(int i = 0; i < this.ops.length; i += 5) {
            short opX = this.ops[i];
            short opY = this.ops[i + 1];
            int x = opX + originX;
            int y = opY + originY;
            // The slot indexes the caller's array, so imageIds must cover every slot the ops use.
            // getSprite returns null for uncached ids, so such ops are skipped.
            int imageId = imageIds[this.ops[i + 2]];
            short opTransform = this.ops[i + 3];
            short frameIndex = this.ops[i + 4];
            SpriteImage image = ImageCache.getSprite(imageId);
            if (image != null) {
                if (frameIndex == -1) {
                    int drawTransform;
                    // Equal transforms cancel to 0, and when exactly one is non-zero the sum
                    // yields that one. When both are non-zero and differ, the method returns,
                    // leaving this op and all later ops undrawn.
                    if (transform == opTransform) {
                        drawTransform = 0;
                    } else {
                        if (transform != 0 && opTransform != 0) {
                            return;
                        }

                        drawTransform = opTransform + transform;
                    }

                    // Reflects the op about the origin using the drawn size. With opY 10, image
                    // height 20 and originY 100, y becomes 70 instead of 110, so the image covers
                    // 70..90 rather than 110..130.
                    if (transform == -1) {
                        y = -opY - image.getHeight() + originY;
                    } else if (transform == -2) {
                        x = -opX - image.getWidth() + originX;
                    }

                    image.drawFrame(renderer, x, y, drawTransform);
                } else {
                    int drawTransform;
                    if (transform == opTransform) {
                        drawTransform = 0;
                    } else {
                        if (transform != 0 && opTransform != 0) {
                            return;
                        }

                        drawTransform = opTransform + transform;
                    }

                    // Same reflection, but measured with the chosen frame's size instead of the
                    // whole image's.
                    if (transform == -1) {
                        y = -opY - image.getFrameHeight(frameIndex) + originY;
                    } else if (transform == -2) {
                        x = -opX - image.getFrameWidth(frameIndex) + originX;
                    }

                    // A failure drawing one frame is swallowed, so the loop goes on with the next
                    // op.
                    try {
                        image.drawFrameFlipped(renderer, x, y, frameIndex, drawTransform);
                    } catch (Exception e) {
                        ;
                    }
                }
            }
        }

    }

    public final int getHeight() {
        return this.height;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }
}
