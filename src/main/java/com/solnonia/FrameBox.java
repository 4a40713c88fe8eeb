/*
 * Editable text field that strokes an outline at its bounds and then paints as a normal field. All
 * of this happens inside a clip one pixel larger than the box, so the outline's right and bottom
 * edges are kept.
 */
package com.solnonia;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.platform.Renderer;

/**
 * 这是输入框框子控件。。。
 */
final class FrameBox extends TextField {

    // 允许输入的最大长度
    int margin;

    /**
     * InputDialog compares the input length with this value.
     */
    final void setMargin(int m) {
        this.margin = m;
    }


    /**
     * 绘制输入框边界。。。
     */
    @Override
    public final void paintSelf(Renderer g,
                         int originX, int originY, int relativeMode) {
        g.clipRect(originX, originY, width + 1, height + 1);

        //白色边框
        GameScreen.painter.fillColorRect(g, 0x00ffffff, originX, originY, width, height);

        super.paintSelf(g, originX, originY, relativeMode);
        g.clear();
    }



    final void focus() {
        requestFocus();
    }

}
