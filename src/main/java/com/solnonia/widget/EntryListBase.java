package com.solnonia.widget;

import com.cyvolia.kvm.engine.ui.Label;
import com.cyvolia.kvm.engine.ui.Panel;

public class EntryListBase extends Panel {
    
    /**
     * 当列表需要自动创建列表项时，调用此方法获取一个新的列表项模板。
     *
     * @return 新的 {@link TextLabel3} 对象作为列表项模板
     */
    @Override
    public final Label createItem() {
        // Every auto-created item is a TextLabel3 with no text and default styling.
        return new TextLabel3();
    }
}
