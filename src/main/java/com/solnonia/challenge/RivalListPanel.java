/*
 * Draws the 165x245 rival panel: a background, a centred title, a description at (10,165), and one
 * row per RivalEntry that the refresh panel assigns. setTitleAndDesc wraps both texts to 155 px.
 */
package com.solnonia.challenge;

import com.solnonia.widget.EntryListBase;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/** 对手名单面板 */
final class RivalListPanel extends SimpleWidget {

    /** 所属刷新面板 */
    final RefreshScreen owner;

    /** 对手列表，由 applyRefreshData 填入 */
    RivalEntry[] entries;

    /** 面板标题标签 */
    RichTextView titleLabel;

    /** 面板描述标签 */
    RichTextView descLabel;

    /**
     * 创建标题/描述标签并设置面板尺寸。
     *
     * @param owner 所属刷新面板
     */
    RivalListPanel(RefreshScreen owner) {
        super();
        this.owner = owner;
        this.titleLabel = new EntryListBase();
        this.descLabel = new EntryListBase();
        setSize(165, 245);
    }

    @Override
    protected final void paintSelf(Renderer renderer, int screenX, int screenY, int z) {
        SpriteImage background = ImageCache.get(4593);
        background.drawFrame(renderer, screenX, screenY, 0);
        titleLabel.draw(renderer,
            (width - titleLabel.getTextWidth()) / 2 + screenX,
            screenY + 15,
            z);
        descLabel.draw(renderer, screenX + 10, screenY + 165, z);
        // Null entries means no rows are drawn. Rows start below the title's line height and are
        // 40 px apart; with a 20 px line height, row 2 starts at y 15+20+80 = 115.
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                RivalEntry entry = entries[i];
                int posX = screenX + 15;
                int posY = screenY + 15 + renderer.getPalette().getLineHeight() + i * 40;
                SpriteImage icon = ImageCache.get(entry.templateId);
                // Each icon is centred in a 35x35 box, and the name starts 5 px to the right of
                // that box, centred vertically against it.
                icon.drawFrame(
                    renderer,
                    (35 - icon.getImageWidth()) / 2 + posX,
                    (35 - icon.getImageHeight()) / 2 + posY,
                    z);
                entry.nameLabel.draw(renderer,
                    posX + 35 + 5,
                    posY + (35 - renderer.getPalette().getLineHeight()) / 2,
                    z);
            }
        }
    }

    /**
     * 设置面板标题和描述文本，左右留出内边距。
     *
     * @param line1 标题
     * @param line2 描述文本
     */
    final void setTitleAndDesc(String line1, String line2) {
        titleLabel.setWrappedText(line1, width - 10);
        descLabel.setWrappedText(line2, width - 10);
    }
}
