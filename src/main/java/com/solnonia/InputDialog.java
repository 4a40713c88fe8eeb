/*
 * Single shared modal that holds the input dialog panel and checks what the user typed. show lays
 * the panel out, stores the listener, lifts the length limit and shows the node centered. onHit
 * treats the left button as confirm and the right one as cancel. Valid input calls the listener
 * and then hides the node, and every setShown(false) empties the input box, so getInput must be
 * read inside onConfirm.
 */
package com.solnonia;

import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 带输入框的对话框。。。
 */
public final class InputDialog extends WidgetNode {

    /**
     * Only one listener is held, and each show replaces it.
     */
    private static OnConfirmListener callback;

    private static final InputDialog INSTANCE = new InputDialog();

    /**
     * Declared after INSTANCE so that the panel's constructor receives a non-null host.
     */
    private static final DialogScreen dialog = new DialogScreen(INSTANCE);

    private InputDialog() {
        interactive = true;
    }

    /**
     * 显示InputDialog，确认输入后通知监听对象。。。
     *
     * @param title
     * @param message
     * @param leftText
     * @param rightText
     * @param callback
     */
    public static void show(String title, String message,
                            String leftText, String rightText,
                            OnConfirmListener callback) {
        dialog.layout(title, message, leftText, rightText);
        InputDialog.callback = callback;
        // This is set after layout on every show, and at Integer.MAX_VALUE the length check in
        // onHit cannot fail.
        dialog.inputBox.setMargin(Integer.MAX_VALUE);//不限制输入长度
        INSTANCE.showCentered();
    }


    /**
     * 获取文本内容
     *
     * @return
     */
    public static String getInput() {
        return dialog.inputBox.getValue();
    }

    /**
     *
     * @param source
     * @param event
     */
    @Override
    public final void onHit(Widget source, TouchEvent event) {
        if (source == dialog.leftButton) {
            // 消息输入框
            String input = getInput();
            
            // Checks run in order: empty input, input longer than the limit, then two
            // character-kind tests. The first failure shows a floating message and keeps the
            // dialog open.
            if (TextUtil.isEmpty(input)) {
                // 输入为空的消息。。。
                MessageOverlay.show("您没有输入任何内容");
            } else {
                int inputLength = dialog.inputBox.margin;
                if (input == null) {
                    throw new NullPointerException("指定字符:" + input + ",检查的长度:" + inputLength);
                }
                if (input.length() > inputLength) {
                    // 超出限制的最大长度
                    MessageOverlay.show("您输入的内容超过最大限度");
                } else if (TextUtil.hasCharKind(input, 0x1)
                        || TextUtil.hasCharKind(input, 0x8)) {
                    // 有不合法参数
                    MessageOverlay.show("你输入的内容包含非法字符!!!");
                } else {
                    // A null listener still lets valid input close the dialog.
                    if (callback != null) {
                        callback.onConfirm();
                    }
                    INSTANCE.setShown(false);
                }
            }
        } else if (source == dialog.rightButton) {
            INSTANCE.setShown(false);
        }
    }
    /**
     * 绘制InputDialog的背景。。。
     *
     * @param g
     * @param originX
     * @param originY
     * @param relativeMode
     */
    @Override
    protected final void paintSelf(
            Renderer g,
            int originX, int originY,
            int relativeMode) {
        // The background is a cached sprite frame drawn over the node's full size, which the
        // panel's layout set to match the panel.
        SpriteImage sprite = ImageCache.get(2888);
        sprite.drawFrameBasic(g, originX, originY, this.width, this.height);
    }

    @Override
    public final void onShow() {

    }

    @Override
    public final void onHide() {

    }

    /**
     * 隐藏时清空输入框。。。
     *
     * @param shown
     */
    @Override
    public final void setShown(boolean shown) {
        super.setShown(shown);
        if (!shown) {
            // 清空输入框状态。。
            dialog.inputBox.setValue("");
        }
    }

}
