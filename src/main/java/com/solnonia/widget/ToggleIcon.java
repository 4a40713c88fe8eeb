package com.solnonia.widget;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * 切换图标。根据开关状态在两个图标之间切换显示。
 * <p>
 * 继承 {@link PartButton}，用于显示可切换状态的图标按钮。
 * 当 {@link #isSelected()} 为 {@code true} 时绘制 {@link #onIconId} 对应的精灵，
 * 否则绘制 {@link #offIconId} 对应的精灵。
 * </p>
 */
public class ToggleIcon extends PartButton {

    /** 开关开启时显示的图标资源索引。 */
    protected int onIconId = -1;
    /** 开关关闭时显示的图标资源索引。 */
    protected int offIconId = -1;

    /**
     * 构造切换图标控件。
     *
     * @param initialState 初始开关状态，{@code true} 表示开启
     */
    public ToggleIcon(boolean initialState) {
        // Icons start at -1, so nothing is drawn until setIcons is called.
        this.setSelected(initialState);
    }

    /**
     * 绘制图标。根据 {@link #isSelected()} 的值绘制对应的图标。
     *
     * @param g   图形渲染上下文
     * @param x   绘制起点 X 坐标
     * @param y   绘制起点 Y 坐标
     * @param anchor 锚点标志
     */
    @Override
    public void paintSelf(Renderer g, int x, int y, int anchor) {
        if (this.isSelected()) {
            // Only the sprite for the current state is loaded and drawn; a null sprite is skipped.
            ImageCache.ensureLoaded();
            SpriteImage pri = ImageCache.get(this.onIconId);
            if (pri != null) {
                pri.drawFrame(g, x, y, 0);
            }
        } else {
            ImageCache.ensureLoaded();
            SpriteImage pri = ImageCache.get(this.offIconId);
            if (pri != null) {
                pri.drawFrame(g, x, y, 0);
            }
        }
    }

    /**
     * 设置两种状态对应的图标索引。
     * <p>
     * 同时根据关闭状态的资源ID从 {@link ImageCache} 获取精灵，
     * 并基于精灵的宽度和高度设置组件的尺寸。
     * 若该资源ID为 -1，则使用默认的宽度（100）和高度（50）作为占位尺寸。
     * </p>
     *
     * @param onIconId  开启状态对应的图标资源索引
     * @param offIconId 关闭状态对应的图标资源索引
     */
    public final void setIcons(int onIconId, int offIconId) {
        this.onIconId = onIconId;
        this.offIconId = offIconId;
        // Size comes from the off sprite only, so the on sprite should have the same size. Without
        // an off sprite a 100×50 placeholder is used.
        SpriteImage pri = (offIconId == -1 ? null : ImageCache.get(offIconId, true));
        setSize((pri == null ? 100 : pri.getImageWidth()),
              (pri == null ? 50 : pri.getImageHeight()));
    }
}
