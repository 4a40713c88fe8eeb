package com.solnonia.widget;

import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 可滚动列表控件。
 * <p>
 * 通过 {@link #index}（当前页）和 {@link #scrollOffset}（像素偏移量）追踪滚动位置。
 * 使用 {@link #pageCount}（总页数）和 {@link #itemHeight}（每页行数）计算布局信息。
 * </p>
 */
public final class ScrollList extends RichTextView {
    /** 每页的行数（可见区域高度为字体行高的倍数）。 */
    private int itemHeight;

    /** 当前页索引（从 0 开始）。 */
    private int index;

    /** 控件高度可容纳的总行数。 */
    private int count;

    /**
     * 总页数。
     * <p>
     * 当总行数 count ≤ 2时，pageCount 为 1；
     * 否则为 count / 2 向上取整。
     * </p>
     */
    private int pageCount;

    /**
     * 滚动偏移量（像素）。控制列表项绘制时的纵向位移，
     * 负值表示向上滚动一个或多个项的高度。
     */
    private int scrollOffset;

    /**
     * 绘制列表项。
     * <p>
     * 先裁剪出一页大小的绘制区域，再按滚动偏移量绘制处于可见范围内的列表项。
     * </p>
     *
     * @param g      要使用的渲染器
     * @param x      绘制区域左上角 x 像素坐标
     * @param y      绘制区域左上角 y 像素坐标
     * @param anchor 锚点语义标志
     */
    @Override
    public final void paintChildren(Renderer g, int x, int y, int anchor) {
        // 裁剪列表绘制区域
        g.clipRect(x, y, width, itemHeight * TextMetrics.getDefault().getLineHeight());

        for (int i = 0; i < this.getChildCount(); i++) {
            Widget item = getChild(i);
            // 跳过完全不在可见区域内的项
            if (item.getY() + item.getHeight() < 0 || item.getY() + this.scrollOffset > height) {
                continue;
            }
            item.draw(g, x + item.getX(), y + item.getY() + this.scrollOffset, anchor);
        }
        // Must run after drawing so the clip set above does not leak into later painting.
        g.clear();
    }

    /**
     * 处理触屏输入事件。
     * <p>将事件分发给所有已注册的监听器；存在监听器列表时返回 true，
     * 否则返回 false。
     * </p>
     *
     * @param evt 触屏输入事件
     * @return 触屏事件是否被处理
     */
    @Override
    public final boolean handlePress(TouchEvent evt) {
        // Returns true whenever a listener list exists, even an empty one, no matter what the
        // listeners do.
        boolean handled = false;
        if (this.eventListeners != null) {
            for (int i = 0; i < this.eventListeners.size(); i++) {
                ((EventListener) this.eventListeners.get(i)).onHit(this, evt);
            }
            handled = true;
        }
        return handled;
    }

    /**
     * 向下滚动一页的内容。
     * <p>
     * 当页索引小于总页数减 1时才允许向下滚动；否则无操作。
     * 滚动偏移量减少一页高度对应的像素量以产生滚动效果。
     * </p>
     *
     * @return 如果实际向下滚动了，返回 true
     */
    public final boolean scrollDown() {
        boolean scrolled = false;
        // Only forward scrolling exists here. index stops at pageCount-1, and scrollOffset drops
        // by one page (itemHeight lines) per step.
        if (this.index < this.pageCount - 1) {
            scrolled = true;
            this.index++;
            this.scrollOffset -= TextMetrics.getDefault().getLineHeight() * this.itemHeight;
        }
        return scrolled;
    }

    /** The dialogue's name for {@link #scrollDown()}: true while a further page was shown. */
    public final boolean hasMore() {
        return this.scrollDown();
    }

    /**
     * 初始化滚动参数。
     * <p>
     * 重置滚动索引和偏移量，计算总行数和总页数。
     * 每页默认为 2 行。
     * </p>
     */
    public final void initScroll() {
        this.index = 0;
        this.scrollOffset = 0;
        // Two lines per page; the pageCount formula below hard-codes this same 2.
        this.itemHeight = 2;
        // 计算总行数：总高度 / 行高
        this.count = this.getHeight() / TextMetrics.getDefault().getLineHeight();

        // 计算总页数 = count / 2 向上取整
        if (this.count <= 2) {
            // A height under two lines, including zero, still gives one page.
            this.pageCount = 1;
            return;
        }
        this.pageCount = this.count / 2 + (this.count % 2 > 0 ? 1 : 0);
    }
}
