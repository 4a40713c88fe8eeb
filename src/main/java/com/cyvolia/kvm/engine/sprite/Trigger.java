/*
 * Draws a background as a grid of cached tile images in 400 × 300 cells. load or init fills the
 * row-major tile id list and derives the column and row counts by rounding up. draw places the
 * grid at the owning scene's draw position minus its scroll and skips cells that lie off screen.
 */
package com.cyvolia.kvm.engine.sprite;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;

public final class Trigger implements Layer {
    int rowCount;
    int colCount;
    private int width;
    private int height;
    public int cellWidth = 400;
    public int cellHeight = 300;
    int[] tileIds = null;
    SpriteScene owner = null;

    @Override
    public final int getKind() {
        // Kind 10 marks this layer; TileMap reports 0.
        return 10;
    }

    @Override
    public final void load(DataReader reader) {
        short count = reader.readShort();
        this.tileIds = new int[count];

        for(int i = 0; i < count; ++i) {
            this.tileIds[i] = reader.readShort();
            // Each tile is loaded on this thread as its id is read, rather than waiting for the
            // first draw.
            ImageCache.getSpriteOrLoad(this.tileIds[i], true);
        }

        this.width = reader.readShort();
        this.height = reader.readShort();
        // Ceiling division: a width of 1585 gives 3 full cells plus a 385-pixel remainder, so 4
        // columns. A height of 1212 gives 4 cells plus 12, so 5 rows.
        this.colCount = this.width / this.cellWidth;
        this.colCount += this.width % this.cellWidth > 0 ? 1 : 0;
        this.rowCount = this.height / this.cellHeight;
        this.rowCount += this.height % this.cellHeight > 0 ? 1 : 0;
    }

    @Override
    public final void setOwner(SpriteScene owner) {
        this.owner = owner;
    }

    @Override
    public final void update() {
    }

    @Override
    public final boolean isVisible() {
        return true;
    }

    @Override
    public final void draw(Renderer renderer, int frame) {
        if (this.owner != null) {
            int x = this.owner.getDrawX() - this.owner.getScrollX();
            int y = this.owner.getDrawY() - this.owner.getScrollY();
            this.drawGrid(renderer, x, y);
        }

    }

    public final void drawGrid(Renderer renderer, int x, int y) {
        for(int row = 0; row < this.rowCount; ++row) {
            // Rows wholly above the screen or starting below it are skipped, but y still advances
            // so later rows stay aligned.
            if (this.cellHeight + y > 0 && y <= Platform.getScreenHeight()) {
                int cellX = x;

                for(int col = 0; col < this.colCount; ++col) {
                    // The length check lets a short id list leave the trailing cells empty.
                    if (this.cellWidth + cellX >= 0 && cellX <= Platform.getScreenWidth() && this.colCount * row + col < this.tileIds.length) {
                        ImageCache.getSprite(this.tileIds[this.colCount * row + col]).drawFrame(renderer, cellX, y, 0);
                    }

                    cellX += this.cellWidth;
                }
            }

            y += this.cellHeight;
        }

    }

    /**
     * Uses fixed 1585 × 1212 dimensions, so this always gives a 4-column, 5-row grid whatever the
     * number of ids.
     */
    public final void init(int[] tileIds) {
        this.tileIds = tileIds;
        this.cellWidth = 400;
        this.cellHeight = 300;
        this.width = 1585;
        this.height = 1212;
        this.colCount = this.width / this.cellWidth;
        this.colCount += this.width % this.cellWidth > 0 ? 1 : 0;
        this.rowCount = this.height / this.cellHeight;
        this.rowCount += this.height % this.cellHeight > 0 ? 1 : 0;
    }

    @Override
    public final void release() {
        if (this.tileIds != null) {
            // clearAll runs once per tile id and is never given the id.
            for(int i = 0; i < this.tileIds.length; ++i) {
                ImageCache.clearAll();
            }
        }

    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    // Other spellings the game calls
    public final void draw(Renderer renderer, int x, int y) { drawGrid(renderer, x, y); }
    public final void attachTo(SpriteScene owner) { setOwner(owner); }
    /** The 1585 x 1212 background from 20 tile image ids (see init). */
    public final void setCosts(int[] tileIds) { init(tileIds); }
}
