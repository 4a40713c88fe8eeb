/*
 * Rich text view whose createSegment hands back a new TextLabel3, so segments made through it are
 * drawn by that label's painting rules.
 */
package com.solnonia.widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;

import com.cyvolia.kvm.engine.widget.RichTextView;

public class EntryListBase extends RichTextView {
    
    /**
     * 当列表需要自动创建列表项时，调用此方法获取一个新的列表项模板。
     *
     * @return 新的 {@link TextLabel3} 对象作为列表项模板
     */
    @Override
    public final com.cyvolia.kvm.engine.widget.TextLabel createSegment() {
        return new TextLabel3();
    }
}
