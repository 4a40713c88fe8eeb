/*
 * Non-interactive widget that outlines its bounds in a fixed colour.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.platform.Renderer;

public final class RectView extends SimpleWidget {
    public RectView() {
        this.type = 20;
        this.enabled = false;
    }

    @Override
    public final void paintSelf(Renderer renderer, int i, int i2, int i3) {
        renderer.setColor(16711935);
        renderer.strokeRect((float) i, (float) i2, this.width, this.height);
    }

    @Override
    public final void readState(DataReader dataReader) {
        // Record layout: x, y, width and height as shorts, then two ints that are read and
        // skipped.
        this.posX = dataReader.readShort();
        this.posY = dataReader.readShort();
        this.width = dataReader.readShort();
        this.height = dataReader.readShort();
        dataReader.readInt();
        dataReader.readInt();
    }
}
