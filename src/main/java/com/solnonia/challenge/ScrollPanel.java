/*
 * A scrolling list for the stage screen that clamps its scroll offset and draws only the children
 * overlapping its own box. It then draws owner.chosen's children last, so the chosen control
 * appears above its neighbours.
 */
package com.solnonia.challenge;

import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.Renderer;

/** 关卡滚动列容器 */
final class ScrollPanel extends GridListView {

    /** 所属关卡界面 */
    final DungeonScreen owner;

    /**
     * @param owner 所属 DungeonScreen
     */
    ScrollPanel(DungeonScreen owner) {
        super();
        this.owner = owner;
    }

    /**
     * 绘制滚动区：先把滚动偏移限制在内容范围内，
     * 再在裁剪区内绘制可见的子控件，最后绘制选中的控件。
     *
     * @param renderer 当前帧渲染器
     * @param screenX  全屏偏移 X
     * @param screenY  全屏偏移 Y
     * @param z        Z 序
     */
    @Override
    protected final void paintChildren(Renderer renderer, int screenX, int screenY, int z) {
        // Orientation 1 scrolls vertically and any other value horizontally. The offset is kept
        // between size minus content size and 0: height 300 with content 500 allows scrollY from
        // -200 to 0, and content that fits pins the offset to 0.
        if (orientation == 1) {
            if (height < contentHeight) {
                scrollY = scroller.offsetY(scrollY);
                int maxDY = height - contentHeight;
                if (scrollY < maxDY) {
                    scrollY = maxDY;
                } else if (scrollY > 0) {
                    scrollY = 0;
                }
            } else {
                scrollY = 0;
            }
        } else if (width < contentWidth) {
            scrollX = scroller.offsetX(scrollX);
            int maxDX = width - contentWidth;
            if (scrollX < maxDX) {
                scrollX = maxDX;
            } else if (scrollX > 0) {
                scrollX = 0;
            }
        } else {
            scrollX = 0;
        }

        renderer.clipRect(screenX, screenY, width, height);
        for (int index = 0; index < children.size(); index++) {
            Widget child = (Widget) children.get(index);
            // A child is drawn when its scrolled box touches or overlaps the area 0 to width by 0
            // to height; touching edges count as visible.
            if (child.getX() + child.getWidth() + scrollX >= 0
                && child.getY() + child.getHeight() + scrollY >= 0
                && child.getX() + scrollX <= getWidth()
                && child.getY() + scrollY <= getHeight()) {
                child.draw(renderer, child.getX() + screenX + scrollX, child.getY() + screenY + scrollY, z);
            }
        }
        // Drawn after every child and still inside the clip.
        if (owner.chosen != null) {
            int paintX = owner.chosen.getX() + screenX + scrollX;
            int paintY = owner.chosen.getY() + screenY + scrollY;
            owner.chosen.paintChildren(renderer, paintX, paintY, z);
        }
        renderer.clear();
    }
}
