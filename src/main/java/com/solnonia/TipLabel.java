/*
 * Rich-text label used for overlay messages starting with '<'. setText lays the text out with
 * size-22 metrics and no width limit, and createSegment supplies TextLabel3 segments at font size
 * 22 in a fixed color.
 */
package com.solnonia;

import com.solnonia.widget.TextLabel3;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * 带格式的提示文字标签。。。
 */
final class TipLabel extends RichTextView {

    @Override
    public final void setText(String text) {
        setRichText(TextMetrics.forSize(22), text, Integer.MAX_VALUE);
    }

    @Override
    public final TextLabel createSegment() {
        TextLabel3 item = new TextLabel3();
        item.color = 0xffe014;
        item.setFontSize(22);
        return item;
    }

}
