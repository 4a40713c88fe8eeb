package com.solnonia.widget;
import com.cyvolia.kvm.engine.widget.PagedListView;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SelectListener;
import com.cyvolia.kvm.engine.widget.SelectPanel;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * 图标行显示控件。
 * <p>
 * 按水平或垂直方向排列绘制一组相同的图标，其中当前索引位置的图标使用
 * 帧 1 高亮绘制，其余图标使用帧 0 绘制。
 * 实现 {@link SelectListener} 接口，能够响应数据模型的变化通知。
 * </p>
 *
 * @see SelectListener
 * @see SelectPanel
 * @see SimpleWidget
 */
public final class IconRow
extends SimpleWidget
implements SelectListener {

    /** 当前高亮显示的图标索引（从 1 开始）。 */
    int index;

    /** 图标总数。 */
    int count;

    /** 图标图像资源的索引标识。 */
    int iconId = 5188;
    /** 相邻图标之间的间距（像素）。 */
    int spacing = 12;

    /** 控件高度在图标高度之外额外增加的像素。 */
    int offset = 12;

    /** 图标最大显示数量上限。超过此数量的图标将不会被显示。 */
    int maxCount = 100;

    /** 图标排列方向。1 表示水平排列（从左到右），2 表示垂直排列（从上到下）。 */
    private byte direction = 1;

    /**
     * 设置图标行控件的图标总数。
     * <p>
     * 根据图标资源的宽度和间距，计算控件的总宽度和高度。
     * 同时将当前索引重置为 1。
     * </p>
     *
     * @param count 要显示的图标总数
     * @throws IllegalArgumentException 当图标总数为负数时抛出
     */
    private void setCount(int count) {
        // A count of 0 is allowed and gives zero width.
        if (count < 0) {
            throw new IllegalArgumentException();
        }

        this.count = count;
        SpriteImage pri = ImageCache.get(iconId, true);
        // Each icon takes half the image width plus spacing, so the image is assumed to hold two
        // frames side by side (normal and highlight). Example: a 40-pixel image and spacing 12
        // give 32 pixels per icon.
        setSize((pri.getImageWidth() / 2 + spacing) * count, pri.getImageHeight() + offset);
        // Resetting to 1 highlights the first icon until the model reports its own page.
        setIndex(1);
    }

    /**
     * 设置当前高亮显示的图标索引。
     * <p>索引值不能超过最大显示数量上限；超过时自动截断为上限值。</p>
     *
     * @param index 新的高亮图标索引（从 1 开始）
     */
    private void setIndex(int index) {
        // Only the upper bound is clamped. Values of 0 or less pass through and then match no
        // icon, so nothing is highlighted.
        if (index > maxCount) {
            this.index = maxCount;
            return;
        }
        this.index = index;
    }

    /**
     * 设置图标排列方向。
     *
     * @param direction 排列方向，1 表示水平（从左到右），2 表示垂直（从上到下）
     */
    public final void setDirection(byte direction) {
        this.direction = direction;
    }

    /**
     * 处理数据模型变化通知。
     * <p>当绑定的数据模型发生变化时，重新设置高亮图标索引。</p>
     *
     * @param source 触发变化的数据模型
     */
    @Override
    public final void onSelected(SelectPanel source) {
        // maxCount still clamps here, so in capped mode pages above 10 highlight the tenth icon.
        this.setIndex(source.getCurrent());
    }

    /**
     * 绘制所有图标到指定的渲染上下文。
     * <p>依次绘制 {@link #count} 个图标，其中第 {@link #index} 个图标
     * （下标 {@code index - 1}）使用帧 1 高亮绘制，其余图标使用帧 0 绘制；
     * 按 {@link #direction} 水平或垂直排列。</p>
     * <p>相邻图标的间隔为 {@code spacing} 加上对应帧的宽度。</p>
     *
     * @param g      渲染上下文
     * @param x      绘制起始 X 坐标（像素）
     * @param y      绘制起始 Y 坐标（像素）
     * @param anchor 锚点标志
     */
    @Override
    public final void paintSelf(Renderer g, int x, int y, int anchor) {
        if (this.count > 0) {
            int highlightIndex = this.index - 1;

            // Drawing uses count, not maxCount. In uncapped mode every icon is drawn even past
            // 100.
            for (int i = 0; i < this.count; i++) {
                ImageCache.ensureLoaded();
                SpriteImage pri = ImageCache.get(this.iconId);

                if (i != highlightIndex) {
                    // 普通图标（帧 0）
                    int frameW = pri.getFrameWidth(1) + this.spacing;
                    // Any direction other than 1 or 2 draws nothing.
                    if (this.direction == 1) {
                        pri.drawFrameFlipped(g, x + frameW * i, y, 0, 0);
                    } else if (this.direction == 2) {
                        pri.drawFrameFlipped(g, x, y + frameW * i, 0, 0);
                    }
                } else {
                    // 高亮图标（帧 1）
                    int frameW = pri.getFrameWidth(0) + this.spacing;
                    if (this.direction == 1) {
                        pri.drawFrameFlipped(g, x + frameW * i, y, 1, 0);
                    } else if (this.direction == 2) {
                        pri.drawFrameFlipped(g, x, y + frameW * i, 1, 0);
                    }
                }
            }
        }
    }

    /**
     * 将此控件连接到数据模型以实时跟踪其状态变化。
     * <p>
     * 将此控件注册为数据模型的监听器（{@link SelectListener}），
     * 并立即根据数据模型的当前状态设置图标总数和高亮索引。
     * </p>
     *
     * @param source 绑定的数据模型
     */
    public final void attach(SelectPanel source) {
        // Listener is registered before the sizes are read, so later page changes reach
        // onPageChanged.
        source.setListener(this);
        this.setCount(source.getCount());
        this.setIndex(source.getCurrent());
    }

    /**
     * 将此控件连接到数据模型，并将最大显示数量限制为 10 个。
     * <p>
     * 此方法与 {@link #attach(SelectPanel)} 类似，但将 {@link #maxCount} 设置为 10。
     * 当数据模型的图标数量超过 10 时，仅显示前 10 个图标。
     * </p>
     *
     * @param source 绑定的数据模型
     * @see #attach(SelectPanel)
     */
    /** Binds the page dots to that pager, uncapped; see attach. */
    public final void setPager(SelectPanel source) {
        this.attach(source);
    }

    public final void linkPager(SelectPanel source) {
        this.attach(source);
    }

    public final void bind(SelectPanel source) {
        this.attach(source);
    }

    public final void attachCapped(SelectPanel source) {
        // maxCount must be set before setIndex runs, so the page index is already clamped to 10.
        this.maxCount = 10;
        source.setListener(this);
        if (source.getCount() > 10) {
            this.setCount(10);
        } else {
            this.setCount(source.getCount());
        }
        this.setIndex(source.getCurrent());
    }
}
