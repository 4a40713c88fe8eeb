/*
 * Non-interactive filled rectangle drawn in color. The colour keeps its fixed default because
 * readState doesn't set it.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.platform.Renderer;

public final class ColorBox extends SimpleWidget {
    public int color = 16777215;

    public ColorBox() {
        this.enabled = false;
    }

    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int dy) {
        renderer.setColor(this.color);
        renderer.fillRectPixels(x, y, this.width + x, this.height + y);
    }

    @Override
    public final void readState(DataReader reader) {
        // Record layout: x, y, width, height, then one skipped short.
        this.posX = reader.readShort();
        this.posY = reader.readShort();
        this.width = reader.readShort();
        this.height = reader.readShort();
        reader.readShort();
    }
}
