/*
 * One entry in TitleSelectPanel's list: an icon image whose id is the rank, the colored name below
 * it, and a use label at the top right that the panel checks for taps. After the base paint it
 * draws sprite 2161, centered, 10 pixels above its own top edge.
 */
package com.solnonia.companion;

import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.text.HtmlTags;

final class TitleItem extends SimpleWidget
{
    final TitleSelectPanel owner;

    ImageView iconPanel;

    RichTextView nameText;

    TextLabel2 useLabel;

    boolean current;

    final int titleId;

    final int rank;

    final String titleName;

    public TitleItem(TitleSelectPanel panel, boolean current, int titleId, int rank, String name)
    {
        iconPanel = new ImageView();
        nameText = new RichTextView();
        useLabel = new TextLabel2();
        owner = panel;
        this.current = current;
        this.titleId = titleId;
        this.rank = rank;
        // The stored name already carries the 0xFFE014 color markup, so titleName is not the plain
        // name.
        titleName = HtmlTags.colorize(name, 0xFFE014);
        iconPanel.setImage(rank);
        addChild(iconPanel);
        nameText.setText(titleName, 270);
        addChild(nameText);
        useLabel.setText("\u4f7f\u7528");
        // Width is fixed at 270, and height keeps its current value while the children are placed.
        setSize(270, getHeight());
        // The factor 0 makes the icon's x always 0, so the icon is left-aligned.
        iconPanel.setPosition((width - iconPanel.getWidth()) * 0 / 2, 0);
        // The name sits 5 pixels below the icon, and the use label is right-aligned 7 pixels from
        // the top.
        nameText.setPosition(0, iconPanel.getY() + iconPanel.getHeight() + 5);
        useLabel.setPosition(getWidth() - useLabel.getWidth(), 7);
        addChild(useLabel);
        CampMatcher.applyTheme(this);
    }

    @Override
    protected final void paintSelf(com.cyvolia.kvm.platform.Renderer g, int x, int y, int anchor)
    {
        super.paintSelf(g, x, y, anchor);
        SpriteImage spriteimage = ImageCache.getSprite(2161);
        if(spriteimage != null)
            spriteimage.drawFrame(g, (width - spriteimage.getImageWidth()) / 2 + x, y - 10, 0);
    }

    @Override
    public final void dispose()
    {
        super.dispose();
        int iconRank = rank;
        ImageCache.release();
    }
}
