package com.solnonia.challenge;

import com.solnonia.widget.EntryListBase;
import com.cyvolia.kvm.engine.widget.RichTextView;

/** 对手列表中的一项数据 */
final class RivalEntry {

    /** 图标区域宽度 */
    final int width;

    /** 图标区域高度 */
    final int height;

    /** 图标图集 ID */
    final int templateId;

    /** 所属刷新面板 */
    final RefreshScreen owner;

    /** 名字标签 */
    final RichTextView nameLabel;

    /**
     * 把图标 ID 和名字封装进实例，供对手列表绘制使用。
     *
     * @param owner  所属刷新面板
     * @param type   图标 ID（不大于 0 时用默认图标）
     * @param name   显示名字
     */
    RivalEntry(RefreshScreen owner, int type, String name) {
        this.owner = owner;
        this.width = 35;
        this.height = 35;
        // Any id of 0 or below falls back to the default icon 5229. The 35×35 box is fixed
        // whatever the icon size.
        this.templateId = type <= 0 ? 5229 : type;
        this.nameLabel = new EntryListBase();
        this.nameLabel.setText(name);
    }
}
