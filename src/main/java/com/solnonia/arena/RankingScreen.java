/*
 * A fixed 250 by 350 ranking panel whose constructor builds the title, icon and list once;
 * loadRanking, also reached through update, replaces the list rows with new data, and tapping any
 * row opens the player menu for that row's player. After a byte count, each record is read in
 * order as a byte rank, a string name, a short level and a long player id.
 */
package com.solnonia.arena;
import com.cyvolia.kvm.engine.net.Packet;

import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

public final class RankingScreen extends com.solnonia.ui.BaseScreen
{

    public RankingScreen()
    {
        titleLabel = new TextLabel();
        iconBox = new ImageView();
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
        list = new GridListView();
        add(list);
    }

    @Override
    public final void onHit(Widget widget, TouchEvent event)
    {
        // Tapping a row sends that entry's playerId and name to playerMenu.request.
        if(widget instanceof RankEntry)
        {
            RankEntry entry = (RankEntry)widget;
            GameScreen.playerMenu.request(entry.playerId, entry.name);
        }
    }

    @Override
    public final void onHide()
    {
    }

    public final void loadRanking(DataReader data)
    {
        // Clearing first makes a repeated load replace the rows rather than append to them.
        list.clear();
        // A zero or negative count leaves the list empty.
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

        // The list starts 8 pixels below the title and icon heights added together.
        list.setPosition(0, titleLabel.getHeight() + iconBox.getHeight() + 8);
        list.setSize(getWidth(), getHeight() - 37);
        list.setScrollMode(1);
        list.setGrid(100, 1, 5, 5);
        TipDialog.hideTip();
    }

    private TextLabel titleLabel;
    private ImageView iconBox;
    private GridListView list;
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
        loadRanking(data);
    }
}
