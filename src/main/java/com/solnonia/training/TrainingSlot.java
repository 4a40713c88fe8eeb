/*
 * A spirit slot cell on a SlotContainer page that paints a background showing its state under its
 * animation. The filled and selected flags are set from outside the class, by markFilled and by
 * SlotContainer's touch handling. The base animation update runs only while the slot is selected.
 */
package com.solnonia.training;

import com.solnonia.Painter;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;
import com.cyvolia.kvm.platform.Renderer;

/**
 * 训练对象插槽
 * 
 */
public final class TrainingSlot extends AnimatedWidget {
    public int mountId;                                                                  //插槽索引
    boolean selected = false;                                                    //是否已选择标志
    boolean filled = false;                                                      //是否被填充标志

    /**
     * 构造函数
     */
    public TrainingSlot() {
        this.setEnabled(true);

    }

    /**
     * 设置大小
     * @param w 宽度
     * @param h 高度
     */
    @Override
    public final void setSize(int w, int h) {
        super.setSize(w, h);
        // The draw anchor is the horizontal centre and 10 px below the vertical centre; a 100x80
        // slot gets offsets (50,50).
        this.offsetX = w / 2;                                                              //设置绘制的水平偏移量为宽度的一半
        this.offsetY = h / 2 + 10;
    }

    /**
     * 绘制自身
     */
    @Override
    public final void paintSelf(Renderer w, int x, int h, int l) {
        super.paintSelf(w, x, h, l);
        // All fills are inset 4 px. An unfilled slot gets a yellow fill with a grey outline 1 px
        // further in; a filled slot is green when selected and dark grey otherwise.
        if (!this.filled) {
            Painter.fillColorRect(w, 0xffff00, x + 4, h + 4, this.width - 8,
                    this.height - 8);
            Painter.drawColoredRect(w, 150, x + 5, h + 5, this.width - 10, this.height - 10,
                    0x999999);
        } else {
            if (selected) {
                Painter.fillColorRect(w, 0xff00, x + 4, h + 4, this.width - 8,
                        this.height - 8);
            } else {
                Painter.fillColorRect(w, 0x3c3c3c, x + 4, h + 4, this.width - 8,
                        this.height - 8);
            }
        }
    }

    /**
     * 仅在选中时更新
     */
    @Override
    public final void onUpdate(int l) {
        // Unselected slots skip the base update entirely, so only the selected slot's animation
        // advances.
        if (selected) {
            super.onUpdate(l);
        }
    }

    /**
     * 填充插槽
     */
    public final void markFilled() {
        this.filled = true;
    }

    /** Animation id the slot currently shows; MountController keeps it in step with mountId. */
    private int displayedId = -1;

    public final int getDisplayedId() {
        return this.displayedId;
    }

    public final void setDisplayedId(int id) {
        this.displayedId = id;
        this.setAnimationKeepOffset(id);
    }

    /** A spirit the player already owns: its slot is filled and can be picked. */
    public final void activate() {
        this.markFilled();
    }
}
