package com.solnonia.widget;

import com.cyvolia.kvm.engine.res.SpriteBank;
import com.cyvolia.kvm.engine.res.SpriteCache;
import com.cyvolia.kvm.engine.ui.ButtonBase;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * 切换图标。根据开关状态在两个图标之间切换显示。
 * <p>
 * 继承 {@link ButtonBase}，用于显示可切换状态的图标按钮。
 * 当 {@link #selected} 为 {@code true} 时绘制 {@link #onIconId} 对应的精灵，
 * 否则绘制 {@link #offIconId} 对应的精灵。
 * </p>
 */
public class ToggleIcon extends ButtonBase {

    /** 当前开关状态。{@code true} 表示显示开启图标，{@code false} 表示显示关闭图标。 */
    protected boolean selected = false;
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
        this.selected = initialState;
    }

    /**
     * 绘制图标。根据 {@link #selected} 的值绘制对应的图标。
     *
     * @param g   图形渲染上下文
     * @param x   绘制起点 X 坐标
     * @param y   绘制起点 Y 坐标
     * @param anchor 锚点标志
     */
    @Override
    public void paint(Renderer g, int x, int y, int anchor) {
        if (this.selected) {
            // Only the sprite for the current state is loaded and drawn; a null sprite is skipped.
            SpriteBank.ensureLoaded();
            SpriteImage pri = SpriteBank.get(this.onIconId);
            if (pri != null) {
                pri.drawFrame(g, x, y, 0);
            }
        } else {
            SpriteBank.ensureLoaded();
            SpriteImage pri = SpriteBank.get(this.offIconId);
            if (pri != null) {
                pri.drawFrame(g, x, y, 0);
            }
        }
    }

    /**
     * 设置两种状态对应的图标索引。
     * <p>
     * 同时根据关闭状态的资源ID从 {@link SpriteCache} 获取精灵，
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
        SpriteImage pri = (offIconId == -1 ? null : SpriteCache.get(offIconId, true));
        setSize((pri == null ? 100 : pri.getImageWidth()),
              (pri == null ? 50 : pri.getImageHeight()));
    }

    /**
     * 设置开关状态。
     *
     * @param sw {@code true} 表示开启，{@code false} 表示关闭
     */
    public final void setSelected(boolean sw) {
        this.selected = sw;
    }
}
