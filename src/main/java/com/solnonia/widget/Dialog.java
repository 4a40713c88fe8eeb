/*
 * Builds and shows a dialog from one reused set of child widgets. Each show method empties the
 * dialog, fills in title, body and button texts, and adds only the children its layout needs. It
 * then sizes itself from their measured sizes, places them top to bottom, and calls open, which
 * calls showCentered. Button hits reach onHit, which hides the dialog and reports 0, -1 or 1 to
 * the stored listener when there is one. Once the optional no-remind row is ticked, later show
 * calls that ask for that row return false.
 */
package com.solnonia.widget;

import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 通用对话框。展示标题与正文，并提供确认/取消等按钮。
 * <p>
 * 本类继承 {@link WidgetNode}，可展示以下几种对话框：
 * </p>
 * <ul>
 *   <li><b>信息对话框</b> —— 带一个确定按钮，点击后关闭</li>
 *   <li><b>选择对话框</b> —— 两个按钮，可附带「不再提醒」选项</li>
 * </ul>
 * <p>
 * 用户点击按钮时对话框关闭，并通过 {@link SelectionListener#onSelect(int)} 通知选择结果。
 * </p>
 * <h3>关键字段</h3>
 * <ul>
 *   <li>{@link #type} —— 对话框类型</li>
 *   <li>{@link #timed} —— 是否显示右上角关闭图标</li>
 *   <li>{@link #listener} —— 选择监听器</li>
 * </ul>
 *
 * @see WidgetNode
 * @see SelectionListener
 */
public final class Dialog extends WidgetNode {

    /**
     * 最小对话框宽度，为屏幕宽度的 1/3。
     */
    private static final int maxWidth = EngineDispatcher.getScreenWidth()/3;

    /** 选择监听器 */
    private SelectionListener listener;

    /** 对话框的类型。 */
    private final byte type;

    /** 是否在点击时直接关闭。 */
    private final boolean dismissOnTouch;

    /** 是否在右上角显示关闭图标，点击该区域即关闭。 */
    private final boolean timed;

    /** 内部组件引用 */
    private final ReminderPanels parts;

    /**
     * 构造一个提示面板。
     */
    public Dialog() {
        // No touch dismissal: touches go through the inherited dispatch and the button handling in
        // onHit.
        this(false);
    }

    /**
     * 构造一个点击即关闭的对话框。
     */
    public Dialog(byte marker) {
        // The byte is ignored; choosing this overload is what gives a dialog that any touch on it
        // closes.
        this(true);
    }

    /**
     * 构造一个提示面板。
     */
    public Dialog(char marker) {
        this();
    }

    /**
     * 私有构造器。
     *
     * @param onTouchClose 是否在点击时关闭
     */
    private Dialog(boolean onTouchClose) {
        this.type = 2;
        this.dismissOnTouch = onTouchClose;
        this.timed = false;
        this.interactive = true;
        // One panel set per dialog; every show call reuses these child widgets, detaching them
        // first with removeAllChildren.
        this.parts = new ReminderPanels((byte) 0);
    }

    /**
     * 判断「不再提醒」选项是否被选中。
     *
     * @return 该选项是否被选中
     */
    public final boolean isDetailVisible() {
        // show checks this before displaying a prompt with the option row, so once the row is
        // ticked such prompts stop appearing.
        return this.parts.noRemindLabel.isSelected();
    }

    /**
     * 显示确认对话框，提供确定和取消按钮。
     *
     * @param message  信息文本
     * @param okText   确定按钮文字
     * @param cancelText 取消按钮文字
     * @param listener 选择监听器
     * @return 是否成功显示
     */
    private boolean showDialog(String message, String okText, String cancelText,
            SelectionListener listener) {

        // No option row and a fixed title; the two texts land on the left button (result -1) and
        // the right button (result 1).
        return this.show(false, "温馨提示", message, okText, cancelText, listener);
    }

    /**
     * 处理用户交互事件。根据触发者决定对话框的后续动作。
     *
     * @param widget         触发者控件
     * @param fingerPosition 触控位置
     */
    @Override
    public final void onHit(Widget widget, TouchEvent fingerPosition) {
        // Checked first, so a hit in the close area hides the dialog without notifying the
        // listener, even when a button was also hit.
        if (this.timed && CampMatcher.hitTest(fingerPosition, this, 30)) {
            this.setShown(false);
        } else if (widget == this.parts.focusBox) {
            this.setShown(false);
            if (this.listener != null)
                this.listener.onSelect(0);
        } else if (widget == this.parts.pressBox) {
            this.setShown(false);
            if (this.listener != null)
                this.listener.onSelect(-1);
        } else if (widget == this.parts.hoverBox) {
            this.setShown(false);
            if (this.listener != null)
                this.listener.onSelect(1);
        } else if (widget == this.parts.noRemindLabel) {
        }
    }

    /**
     * 绘制背景框、（可选的）关闭图标以及标题下方的分隔图。
     */
    @Override
    protected final void paintSelf(Renderer g, int x, int y, int anchor) {
        SpriteImage pri = ImageCache.get(2888);
        pri.drawFrameBasic(g, x, y, this.width, this.height);
        if (this.timed) {
            pri = ImageCache.get(3467);
            pri.drawFrame(g, x + this.width - pri.getImageWidth() - 5, y + 5, 0);
        }
        pri = ImageCache.get(2161);
        // The clip keeps the separator 10 pixels inside each side, so an image wider than the
        // dialog is cut off instead of spilling over the frame; the clear() call below follows it.
        g.clipRect(x + 10, y, this.width-20, this.height);
        // Centred horizontally, 5 pixels under the title's bottom: with the title at 10 and 20
        // high, it lands at y + 35.
        pri.drawFrame(g, (this.width - pri.getImageWidth()) / 2 + x,
                y + this.parts.firstPanel.getY() + this.parts.firstPanel.getHeight() + 5, 0);
        g.clear();
    }

    /**
     * 处理触控输入。点击即关闭的对话框在命中时关闭并消耗事件，
     * 否则交由父类处理。
     *
     * @param evt 触控事件
     * @return 是否消耗事件
     */
    @Override
    public final boolean dispatchEvent(TouchEvent evt) {
        // A dismiss-on-touch dialog consumes every touch that hits it, so its buttons never get
        // the touch and no listener is called.
        if (this.dismissOnTouch && CampMatcher.hitTest(evt, this)) {
            this.setShown(false);
            return true;
        }
        return super.dispatchEvent(evt);
    }

    /**
     * 显示带「确定」「取消」按钮的确认对话框。
     *
     * @param message  确认信息文字
     * @param listener 选择监听器
     * @return 是否成功显示
     */
    public final boolean confirm(String message, SelectionListener listener) {
        return this.showDialog(message, "确定", "取消", listener);
    }

    /**
     * 显示信息对话框。包含标题、正文，以及一个确认按钮。
     *
     * @param label   对话框标题
     * @param message 正文信息
     * @return 是否成功显示
     */
    public final boolean showInfo(String label, String message) {
        // Drops everything a previous call added, including the option row and both two-button
        // widgets, before adding this layout's three children.
        this.removeAllChildren();
        this.parts.firstPanel.setText(label, EngineDispatcher.getScreenWidth() / 2);
        this.parts.secondPanel.setText(message, EngineDispatcher.getScreenWidth() / 2);
        this.parts.focusBox.setText("确定");
        this.listener = null;
        this.addChild(this.parts.firstPanel);
        this.addChild(this.parts.secondPanel);
        this.addChild(this.parts.focusBox);
        // Example: body 200 wide, title 20 high, body 40 high and button 30 high give 260 by 155;
        // on a 960-wide screen, the 320 floor below widens it to 320.
        int width = this.parts.secondPanel.getWidth() + 60;
        int height = this.parts.firstPanel.getHeight() + this.parts.secondPanel.getHeight()
                + this.parts.focusBox.getContentHeight() + 65;

        this.setSize(width <= this.maxWidth ? this.maxWidth : width, height);
        this.parts.firstPanel.setPosition((this.width - this.parts.firstPanel.getWidth()) / 2, 10);
        // The body top is the title's height plus 30, i.e. 20 below the title, which starts at 10;
        // the button follows 20 below the body (110 in the example).
        int y = this.parts.firstPanel.getHeight() + 20;
        y += 10;
        this.parts.secondPanel.setPosition((this.width - this.parts.secondPanel.getWidth()) / 2, y);
        y += this.parts.secondPanel.getHeight() + 20;
        this.parts.focusBox.setPosition((this.width - this.parts.focusBox.getContentWidth()) / 2, y);
        this.open();
        return true;
    }

    /**
     * 显示双按钮选择对话框，不附带「不再提醒」选项。
     *
     * @param message    选择信息
     * @param okText    第一个按钮文字
     * @param cancelText  第二个按钮文字
     * @param listener 选择监听器
     * @return 是否成功显示
     */
    public final boolean showChoice(String message, String okText, String cancelText,
        SelectionListener listener) {

        return this.showDialog(message, okText, cancelText, listener);
    }

    /**
     * 显示通用对话框。
     *
     * @param allowDelay    是否附带「不再提醒」选项；该选项已选中时不显示
     * @param label        对话框标题
     * @param message      信息文字
     * @param primaryText    第一个按钮文字
     * @param secondaryText   第二个按钮文字
     * @param listener 选择监听器
     * @return 是否成功显示
     */
    public final boolean show(boolean allowDelay, String label, String message,
        String primaryText, String secondaryText, SelectionListener listener) {

        // The only way to get false: a prompt with the option row whose row is already ticked
        // shows nothing and leaves the current children and listener unchanged.
        if (allowDelay && this.isDetailVisible())
            return false;
        else {
            this.removeAllChildren();
            // Added only on request; the removeAllChildren above drops it for calls that do not
            // ask for it.
            if (allowDelay)
                this.addChild(this.parts.noRemindLabel);
            this.parts.firstPanel.setText(label, EngineDispatcher.getScreenWidth() / 2);
            this.parts.secondPanel.setText(message, EngineDispatcher.getScreenWidth() / 2);
            this.parts.pressBox.setText(primaryText);
            this.parts.hoverBox.setText(secondaryText);
            this.listener = listener;
            this.addChild(this.parts.firstPanel);
            this.addChild(this.parts.secondPanel);
            this.addChild(this.parts.pressBox);
            this.addChild(this.parts.hoverBox);
            int width = this.parts.secondPanel.getWidth() + 60;
            // Same sizing as showInfo, with 15 extra pixels when the option row is present, plus
            // the row's own height and 10 more.
            int height = this.parts.firstPanel.getHeight() + this.parts.secondPanel.getHeight()
                    + this.parts.pressBox.getContentHeight() + (allowDelay ? 80 : 65);

            if (allowDelay) {
                height += this.parts.noRemindLabel.getContentHeight() + 10;
            }
            setSize(width <= this.maxWidth ? this.maxWidth : width, height);
            this.parts.firstPanel.setPosition((this.width - this.parts.firstPanel.getWidth()) / 2, 10);
            int y = this.parts.firstPanel.getHeight() + 20;
            y += 10;
            this.parts.secondPanel.setPosition((this.width - this.parts.secondPanel.getWidth()) / 2, y);
            y += this.parts.secondPanel.getHeight() + 20;
            // Each button is centred in its half: a width of 320 and a 60-wide button put the left
            // one at 50 and the right one at 210.
            int halfWidth = this.width / 2;
            this.parts.pressBox.setPosition((halfWidth - this.parts.pressBox.getContentWidth()) / 2, y);
            this.parts.hoverBox.setPosition(halfWidth + (halfWidth - this.parts.hoverBox.getContentWidth()) / 2, y);
            if (allowDelay) {
                y += this.parts.pressBox.getContentHeight() + 20;
                this.parts.noRemindLabel.setPosition((this.width - this.parts.noRemindLabel.getContentWidth()) / 2, y);
            }
            this.open();
            return true;
        }
    }


    /** A dialog sized to its text opens in the middle of the screen. */
    @Override
    public final void open() {
        showCentered();
    }

    /** Callers' name for {@link #show}. */
    public final boolean showDialog(boolean allowDelay, String label, String message,
        String primaryText, String secondaryText, SelectionListener listener) {
        return this.show(allowDelay, label, message, primaryText, secondaryText, listener);
    }

    /** Callers' name for {@link #showChoice}: a two-button prompt without the option row. */
    public final boolean showPrompt(String message, String okText, String cancelText,
        SelectionListener listener) {
        return this.showChoice(message, okText, cancelText, listener);
    }

    /**
     * 面板隐藏时调用。
     */
    @Override
    public final void onHide() {
    }
}
