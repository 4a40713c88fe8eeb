/*
 * Layout part of type 82 (built through AppLogic.createCharmatePart): a grid of cells, one of
 * which can be marked as selected. The selected index is the cell number counted row by row
 * from the top left; -1 marks none.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.platform.Renderer;

public final class GridSelector extends SimpleWidget {
    private int columns = 1;
    private int rows = 1;
    private int selectedIndex = -1;

    public GridSelector() {
        this.type = 82;
        this.enabled = false;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int anchor) {
        int cw = this.width / columns;
        int ch = this.height / rows;
        renderer.setColor(0x5a6a7a);
        for (int i = 0; i < columns * rows; i++) {
            renderer.strokeRect((float) (x + i % columns * cw), (float) (y + i / columns * ch), cw, ch);
        }
        if (selectedIndex >= 0 && selectedIndex < columns * rows) {
            int cx = x + selectedIndex % columns * cw;
            int cy = y + selectedIndex / columns * ch;
            renderer.setColor(0xd0a030);
            renderer.fillRect(cx + 2, cy + 2, cw - 4, ch - 4);
        }
    }

    @Override
    public final void readState(DataReader reader) {
        // Record layout: x, y, width and height as shorts, then the column and row counts as bytes.
        this.posX = reader.readShort();
        this.posY = reader.readShort();
        this.width = reader.readShort();
        this.height = reader.readShort();
        this.columns = Math.max(1, reader.readByte());
        this.rows = Math.max(1, reader.readByte());
    }
}
