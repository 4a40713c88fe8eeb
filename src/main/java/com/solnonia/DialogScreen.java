/*
 * Lays out a dialog panel half the screen wide, with a title, a message, an editable input box and
 * two buttons stacked top to bottom inside a host. The constructor attaches the children and then
 * adds the panel to the host. layout must run with the texts before display, because it sets every
 * child's size and position and then sizes the host to match the panel.
 */
package com.solnonia;

import com.solnonia.widget.HighlightFrame;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * 展示性的输入框。。。
 */
final class DialogScreen extends SimpleWidget {

    // 屏幕宽度的一半。。。
    static final int halfWidth = EngineDispatcher.getScreenWidth() / 2;

    Widget host;
    
    // 标题标签
    TextLabel titleLabel = new TextLabel();
    
    // 提示信息标签。。。
    HighlightFrame messageLabel = new HighlightFrame();
    
    // 输入框。。。
    FrameBox inputBox = new FrameBox();

    TextLabel2 leftButton = new TextLabel2();

    TextLabel2 rightButton = new TextLabel2();

    DialogScreen(Widget host) {
        if (host == null) {
            // A null host is rejected before any child is attached, since the panel adds itself to
            // the host only at the end of the constructor.
            throw new NullPointerException("父不存在:"+host);
        }
        
        this.host = host;
        this.addChild(titleLabel);

        this.addChild(messageLabel);

        this.addChild(inputBox);

        this.addChild(leftButton);
        
        this.addChild(rightButton);

        inputBox.setEditable(true);
        inputBox.focus();
        inputBox.setMargin(6);
        messageLabel.enableIcon();
        
        this.host.addChild(this);
    }

    /**
     * 设置对话框的文本并重新布局.....
     */
    final void layout(String title, String message, String leftText, String rightText) {
        super.setSize(halfWidth, 0);
        titleLabel.setWrappedText(title, halfWidth - 100);

        messageLabel.setWrappedText(message, halfWidth - 100);

        leftButton.setFrameIds(2593, 3268);
        rightButton.setFrameIds(2593, 3268);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        // The box is one and a half line heights tall, and the division happens first, so a
        // 25-pixel line height gives 25/2*3 = 36.
        inputBox.setSize(halfWidth - 100, TextMetrics.getDefault().getLineHeight() / 2 * 3);

        titleLabel.setPosition((width - titleLabel.getTextWidth()) / 2,
                10);
        // dialogueHeight is a running y cursor: it takes 10 above and 10 below the title, and each
        // later row adds its own height plus a 20 gap.
        int dialogueHeight = titleLabel.getTextHeight() + 10 + 10;

        messageLabel.setPosition((width - messageLabel.getTextWidth()) / 2,
                dialogueHeight);
        dialogueHeight += (messageLabel.getTextHeight() + 20);

        inputBox.setPosition((width - inputBox.getWidth()) / 2,
                dialogueHeight);
        dialogueHeight += (inputBox.getHeight() + 20);

        //两个button分别在左右两半居中。。。
        final int center = width / 2;
        // Each button is centered in its own half of the panel: with width 400 and 80-wide buttons
        // they sit at x 60 and x 260.
        leftButton.setPosition((center - leftButton.getWidth()) / 2,
                dialogueHeight);
        rightButton.setPosition(center + (center - leftButton.getWidth()) / 2,
                dialogueHeight);
        dialogueHeight += (leftButton.getHeight() + 20);
        setSize(width, dialogueHeight);

        // The host takes the final panel size, so the background it paints covers the panel
        // exactly.
        host.setSize(width, height);
    }

}
