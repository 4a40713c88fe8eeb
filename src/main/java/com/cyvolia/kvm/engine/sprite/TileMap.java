/*
 * A layer that outlines grid cells instead of drawing images. load reads cell size, grid
 * dimensions and origin, then one byte per cell. draw strokes a black outline, shifted 2 pixels
 * right and down, for every cell whose byte is 0 or -1, placed relative to the owner's draw
 * position and scroll.
 */
package com.cyvolia.kvm.engine.sprite;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.Renderer;

public final class TileMap implements Layer {
    int tileWidth;
    int tileHeight;
    int rowCount;
    int colCount;
    int originX;
    int originY;
    byte[] tiles;
    SpriteScene owner;
    boolean visible = true;

    @Override
    public final int getKind() {
        return 0;
    }

    @Override
    public final void load(DataReader reader) {
        this.tileWidth = reader.readShort();
        this.tileHeight = reader.readShort();
        this.rowCount = reader.readShort();
        this.colCount = reader.readShort();
        this.originX = reader.readShort();
        this.originY = reader.readShort();
        KnightLog.log("tilew=" + this.tileWidth + ", tileh=" + this.tileHeight + ", row=" + this.rowCount + ", col=" + this.colCount + ", x=" + this.originX + ", y=" + this.originY);

        // One byte per cell in row-major order: with 10 columns, row 2 column 3 is byte 23.
        this.tiles = new byte[this.rowCount * this.colCount];
        reader.readBytes(this.tiles);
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
        return this.visible;
    }

    @Override
    public final void draw(Renderer renderer, int frame) {
        // Requires setOwner first and must not follow release, because owner and tiles are used
        // without null checks.
        int x = this.originX - this.owner.getScrollX() + this.owner.getDrawX();
        int y = this.originY - this.owner.getScrollY() + this.owner.getDrawY();
        renderer.setColor(0);

        for(int row = 0; row < this.rowCount; ++row) {
            for(int col = 0; col < this.colCount; ++col) {
                // Every cell is visited; unlike Trigger, there is no screen culling.
                if (this.tiles[this.colCount * row + col] == 0 || this.tiles[this.colCount * row + col] == -1) {
                    renderer.strokeRect((float)(this.tileWidth * col + 2 + x), (float)(this.tileHeight * row + 2 + y), this.tileWidth, this.tileHeight);
                }
            }
        }

    }

    @Override
    public final void release() {
        this.tiles = null;
    }
}
