/*
 * A 600 by 400 arena reward panel whose content comes in two steps: onShow lays out two
 * title-and-icon headers and the close button and adds an empty, hidden GridListView, then
 * loadRewards (also reached through update) reads the data, fills that list and shows it. The data
 * is a byte count of entries, each a short rank and a reward string, followed by one more rank and
 * string for the current reward, which is drawn as a separate RewardEntry. loadRewards uses list
 * without a null check, so it must come after onShow; onHide empties and drops the list and the
 * current entry.
 */
package com.solnonia.arena;
import com.cyvolia.kvm.engine.net.Packet;

import com.solnonia.TipDialog;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class ArenaRewardScreen extends com.solnonia.ui.BaseScreen
{

    public ArenaRewardScreen()
    {
        rankTitle = new TextLabel();
        curRewardTitle = new TextLabel();
        rankIcon = new ImageView();
        curRewardIcon = new ImageView();
        closeBtn = new SpriteWidget();
        width = 600;
        height = 400;
        setSize(600, 400);
    }

    @Override
    public final void onHit(Widget widget, TouchEvent event)
    {
        if(closeBtn == widget)
            setShown(false);
    }

    @Override
    protected final void paintSelf(Renderer g, int x, int y, int layer)
    {
        ImageCache.prepare();
        SpriteImage titleImage = ImageCache.find(2888);
        if(titleImage != null)
            titleImage.drawStretched(g, x, y, getWidth(), getHeight());
    }

    @Override
    public final void setShown(boolean flag)
    {
        super.setShown(flag);
        closeBtn.setIcon(3467, SpriteWidget.DEFAULT_MODE);
    }

    @Override
    public final void onHide()
    {
        super.onHide();
        closeBtn.spriteId = 3467;
        // The null check guards only reset and clear; the remove calls and the null assignments
        // run either way, so the next onShow always creates a new list.
        if(list != null)
        {
            list.reset();
            list.clear();
        }
        remove(list);
        list = null;
        remove(currentEntry);
        currentEntry = null;
    }

    @Override
    public final void onShow()
    {
        super.onShow();
        // spriteId is set just before the check, so in this method the check always passes and the
        // close button is always added.
        closeBtn.spriteId = 3467;
        if(closeBtn.spriteId != -1)
        {
            closeBtn.setIcon(3467, SpriteWidget.DEFAULT_MODE);
            closeBtn.setPosition(getWidth() - closeBtn.getWidth() - 10, 10);
            add(closeBtn);
        }
        rankTitle.color = 0xf5ed0c;
        rankTitle.setText("\u7ADE\u6280\u573A\u6392\u540D\u5956\u52B1", 18);
        // Each header element is centred on the fixed width: x = (600 - elementWidth) / 2, so a
        // 200-wide title sits at x 200.
        rankTitle.setPosition((600 - rankTitle.getWidth()) / 2, 6);
        rankIcon.setPicture(1850);
        rankIcon.setPosition((600 - rankIcon.getWidth()) / 2, rankTitle.getHeight() + 8);
        curRewardTitle.color = 0xf5ed0c;
        curRewardTitle.setText("\u5F53\u524D\u5956\u52B1", 18);
        curRewardTitle.setPosition((600 - curRewardTitle.getWidth()) / 2, 241);
        curRewardIcon.setPicture(3066);
        curRewardIcon.setPosition((600 - curRewardIcon.getWidth()) / 2, curRewardTitle.getHeight() + 243);
        add(curRewardIcon);
        add(curRewardTitle);
        add(rankIcon);
        add(rankTitle);
        if(list == null)
        {
            list = new GridListView();
            add(list);
        }
        // The list stays hidden here until loadRewards fills it and shows it.
        list.setShown(false);
    }

    public final void loadRewards(DataReader data)
    {
        // The count is a signed byte, so zero or a value above 127, which reads as negative, adds
        // no rows to the list.
        byte n = data.readByte();
        for(int i = 0; i < n; i++)
        {
            RewardEntry entry = new RewardEntry(this);
            entry.rank = data.readShort();
            String text = data.readString();
            entry.rewardText.setContent(text);
            // Size 0 selects the compact stacked layout in RewardEntry.paintSelf; the
            // current-reward entry below uses 1.
            entry.size = 0;
            KnightLog.log(text);
            list.add(entry);
        }

        RewardEntry rewardEntry = new RewardEntry(this);
        rewardEntry.rank = data.readShort();
        rewardEntry.rewardText.setContent(data.readString());
        rewardEntry.size = 1;
        // positionLabel moves the text view to the wide layout that size 1 paints.
        rewardEntry.positionLabel();
        rewardEntry.setPosition(15, 270);
        // The previous current entry is removed before the new one is added, so repeated loads
        // leave only one on screen.
        remove(currentEntry);
        currentEntry = rewardEntry;
        add(rewardEntry);
        // The list starts 20 pixels below the title and icon heights added together, with a
        // 35-pixel margin on each side and a fixed height of 170.
        list.setPosition(35, rankTitle.getHeight() + rankIcon.getHeight() + 20);
        list.setSize(getWidth() - 70, 170);
        list.setGrid(1, 100, 60, 5);
        list.setShown(true);
        TipDialog.hideTip();
    }

    private GridListView list;
    private RewardEntry currentEntry;
    private TextLabel rankTitle;
    private TextLabel curRewardTitle;
    private ImageView rankIcon;
    private ImageView curRewardIcon;
    private SpriteWidget closeBtn;
    private final int width;
    private final int height;

    /**
     * Shows the panel centred on screen; the caller then requests its content.
     */
    public final void open()
    {
        showCentered();
    }

    public final void update(DataReader data)
    {
        // The whole reader goes to loadRewards unchanged.
        loadRewards(data);
    }
}
