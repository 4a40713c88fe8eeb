package com.solnonia.arena;

import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.cyvolia.net.PacketReader;
import com.cyvolia.kvm.engine.widget.ImageBox;
import com.cyvolia.kvm.engine.widget.Label;
import com.cyvolia.kvm.engine.widget.ScrollList;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

public final class RankingScreen extends com.solnonia.ui.BaseScreen
{

    public RankingScreen()
    {
        titleLabel = new Label();
        iconBox = new ImageBox();
        width = 250;
        height = 350;
        setSize(250, 350);
        titleLabel.color = 0xf5ed0c;
        titleLabel.setText("\u82F1\u96C4\u699C", 18);
        titleLabel.setPosition((250 - titleLabel.getWidth()) / 2, 6);
        iconBox.setPicture(3066);
        iconBox.setPosition((250 - iconBox.getWidth()) / 2, titleLabel.getHeight() + 8);
        add(iconBox);
        add(titleLabel);
        list = new ScrollList();
        add(list);
    }

    @Override
    public final void onWidgetEvent(Widget widget, TouchEvent event)
    {
        // Tapping a row sends that entry's playerId and name to soundBank.request.
        if(widget instanceof RankEntry)
        {
            RankEntry entry = (RankEntry)widget;
            GameScreen.soundBank.request(entry.playerId, entry.name);
        }
    }

    @Override
    public final void onHide()
    {
    }

    /**
     * Rebuilds the list from a packet. The layout is a count byte, then for each entry: rank byte,
     * name string, level short and id long.
     */
    public final void loadRanking(PacketReader data)
    {
        // Clearing first prevents a repeated load from appending to the old entries.
        list.clear();
        // The count is a signed byte, so a value of zero or a negative value adds no entries.
        byte n = data.readByte();
        for(int i = 0; i < n; i++)
        {
            RankEntry entry = new RankEntry(this);
            entry.rank = data.readByte();
            entry.name = data.readString();
            entry.level = data.readShort();
            entry.playerId = data.readLong();
            list.add(entry);
        }

        // The list is placed below the title and the icon, with the same 8px gap used for the
        // icon.
        list.setPosition(0, titleLabel.getHeight() + iconBox.getHeight() + 8);
        list.setSize(sizeW, sizeH - 37);
        list.setScrollMode(1);
        list.setGrid(100, 1, 5, 5);
        // Hides the tip that presumably covered the request; this only runs after the whole packet
        // has been read.
        TipDialog.hideTip();
    }

    private Label titleLabel;
    private ImageBox iconBox;
    private ScrollList list;
    private final int width;
    private final int height;
}
