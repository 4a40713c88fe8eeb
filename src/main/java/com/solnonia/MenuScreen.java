/*
 * Builds a menu dialog. showMenu checks its arguments, clears old children, reuses a single header
 * label and stacks one new TextLabel2 per item in a panel a third of the screen wide. It then
 * sizes the panel from the item count and header height and opens it. dispose removes the
 * children, notifies any BackListener given through setListener and releases resources through
 * ResourceManager.
 */
package com.solnonia;

import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.TextLabel2;
import com.solnonia.widget.TextUtil;
import com.cyvolia.text.HtmlTags;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * 菜单对话框
 * 
 * 
 */
public class MenuScreen extends BaseScreen {

    TipLabel header = null;// 标题

    protected TextLabel2[] menuItems = null;// 菜单选项列表

    BackListener listener = null;// 取消事件监听器

    /**
     * Computed once per instance from the screen width at construction.
     */
    private final int itemWidth = EngineDispatcher
            .getScreenWidth() / 3;// 每个菜单的宽度

    private final int itemHeight = 20;

    public MenuScreen() {

    }

    /**
     * 设置菜单关闭时的监听
     * 
     * @param listener
     *            监听器
     */
    public final void setListener(BackListener listener) {
        this.listener = listener;
    }

    /**
     * @param title
     *            标题
     * @param items
     *            菜单项
     * @param listener
     *            事件监听器
     */
    public final void showMenu(String title,
            String[] items, EventListener listener) {
        // 参数合法
        if (TextUtil.isEmpty(title)
                || (items == null || items.length <= 0)
                || listener == null) {
            // An empty title or an empty items array also raises NullPointerException, not only
            // null arguments.
            throw new NullPointerException("你所指定的参数有误:| 标题 :"
                    + title + ",菜单 :" + items + ",每个菜单的监听器 : "
                    + listener);
        }

        removeAll();

        if (header == null) {
            header = new TipLabel();
        }

        add(header);

        header.setFormattedText(
                TextMetrics.getDefault(),
                HtmlTags.colorize(
                        title, "ffff00"),
                Integer.MAX_VALUE);

        menuItems = new TextLabel2[items.length];
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = new TextLabel2();
            // A width of itemWidth - 80 with x at 40 leaves 40 on each side. Rows start below two
            // header line heights and are spaced by each item's height plus 20; with line height
            // 16 and item height 24, row 0 sits at y 42 and row 1 at y 86.
            menuItems[i].setTextAndBounds(items[i], listener, itemWidth
                    - 80, menuItems[i].getDefaultHeight());
            menuItems[i].setPosition(40,
                    10 + TextMetrics.getDefault().getLineHeight() * 2
                            + (menuItems[i].getDefaultHeight() + 20)
                            * i);
            add(menuItems[i]);
        }

        // The height uses the first item's height for every row, plus twice the header height and
        // 10.
        setSize(itemWidth,
                (menuItems[0].getDefaultHeight() + 20)
                        * menuItems.length + header.getHeight() * 2 + 10);
        // Placed after setSize because centring needs the final width.
        header.setPosition((width - header
                .getWidth()) / 2, 5);
        open();
    }

    @Override
    public void dispose() {
        removeAll();
        if (listener != null) {
            listener.onBack();
        }
        // 释放各种资源
        ResourceManager.getInstance();
        ResourceManager.release();
        ResourceManager.getInstance();
        ResourceManager.release();
        ResourceManager.getInstance();
        ResourceManager.release();
    }
}
