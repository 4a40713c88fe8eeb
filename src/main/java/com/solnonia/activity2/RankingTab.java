/*
 * Drives one tab of the ranking view. requestRank stores the chosen rank type (6, 7 or 8), shows
 * again the rows cached from the previous reply, sends a request with that type and opens a wait
 * tip. onRankPacket takes a reply whose first byte is the type. It empties the owner's list view,
 * parses the rows into LegionRankItem or MemberRankItem widgets, adds them to the list view and
 * hides the tip. Types 6 and 7 share the legionEntries cache and type 8 uses memberEntries, so
 * each cache keeps its rows until a reply of its own kind replaces them.
 */
package com.solnonia.activity2;

import com.solnonia.TipDialog;
import com.solnonia.battle.GameLog;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.TextButton;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.Widget;

import java.util.ArrayList;

final class RankingTab extends TextButton {

    /**
     * Rank type this tab requests. requestRank overwrites it, and RankingScreen also writes it
     * directly when a tab is tapped, then reads it back through the panel's detailPanel.
     */
    byte mode;

    /**
     * Rows from the last type 6 or 7 reply. They are cleared only when a new reply of those types
     * arrives, so addEntriesToScroll shows them again while the next request is pending.
     */
    private ArrayList legionEntries = new ArrayList();
    /**
     * Rows from the last type 8 reply, kept the same way until the next type 8 reply.
     */
    private ArrayList memberEntries = new ArrayList();
    final RankPanel owner;

    public RankingTab(RankPanel rankPanel, byte mode, String text) {
        super(text);
        this.owner = rankPanel;
        this.mode = mode;
        GameLog.log("军团排行，个人排行，猎魔之王（按钮）", mode);
    }

    /**
     * Builds message 13506 with the single rank-type byte as its only payload and sends it on the
     * game server connection.
     */
    private static void sendRankRequest(byte rankType) {
        GameLog.log("客户端请求排行榜信息 (猎魔血战排行榜协议)", rankType);
        Message2 req = PacketSender.newPacket(13506);
        req.writeByte(rankType);
        ServerManager.instance.sendToGame(req);
    }

    /**
     * Lays the list view out for itemCount entries; callers pass the size of the list they just
     * added, so the layout matches what was appended.
     */
    private void refreshScroll(int itemCount) {
        owner.listView.setOrientation(1);
        owner.listView.layoutColumns(itemCount);
    }

    /**
     * Empties the list view, then appends both caches to it, legion rows before member
     * rows, and lays out after each non-empty list. When both hold rows, the final layout uses
     * only the member count.
     */
    private void addEntriesToScroll() {
        GameLog.log("添加数据到滚动面板");
        owner.listView.removeAllChildren();
        if (!legionEntries.isEmpty()) {
            for (int i = 0; i < legionEntries.size(); i++) {
                owner.listView.addChild((Widget) this.legionEntries.get(i));
            }
            refreshScroll(legionEntries.size());
        }
        if (!memberEntries.isEmpty()) {
            for (int i = 0; i < memberEntries.size(); i++) {
                owner.listView.addChild((Widget) this.memberEntries.get(i));
            }
            refreshScroll(memberEntries.size());
        }
    }

    /**
     * Only types 6, 7 and 8 do anything; any other value is still stored in mode but sends
     * nothing. For a valid type the cached rows go up first, then the request is sent, then the
     * wait tip opens, which onRankPacket later hides.
     */
    public final void requestRank(byte type) {
        GameLog.log("请求数据000000000000000000000000000 客户端发送消息到服务器");
        this.mode = type;
        switch (this.mode) {
            case 6:
                addEntriesToScroll();
                sendRankRequest(this.mode);
                GameLog.log("showWaitDialog();");
                TipDialog.show();
                return;
            case 7:
                addEntriesToScroll();
                sendRankRequest(this.mode);
                TipDialog.show();
                return;
            case 8:
                addEntriesToScroll();
                sendRankRequest(this.mode);
                TipDialog.show();
                return;
            default:
                return;
        }
    }

    /**
     * The list view is emptied before the switch, so even an unknown type leaves it empty. Fields
     * must be read strictly in wire order, because the packet is consumed sequentially, and each
     * row loop ends only on its -1 sentinel.
     */
    public final void onRankPacket(Packet ds) {
        LegionRankItem km;
        MemberRankItem km_member;
        int boolCount = 0;
        int index;
        byte rankType = ds.readByte();
        owner.listView.removeAllChildren();
        int score;
        boolean highlight;
        String playerName;
        String serverName;
        switch (rankType) {
            // Type 6 layout: a header name and score, then rows of rank, name and score, ended by
            // a rank of -1.
            case 6:
                this.legionEntries.clear();
                // The header never gets a rank, so rank stays 0 and LegionRankItem paints it with
                // the record label. It is always highlighted and is only cached when its score is
                // above 0.
                km = new LegionRankItem(owner);
                km.type = rankType;
                // Concatenating with "" guarantees a non-null string; a null from readString would
                // show as the text null.
                km.playerName = "" + ds.readString();
                km.score = ds.readInt();
                km.highlighted = true;
                km.hidden = false;
                if (km.score > 0) {
                    this.legionEntries.add(km);
                }
                // The striping counter starts at 1, so the first ranked row is plain and the
                // second highlighted (1 % 2 != 0, 2 % 2 == 0).
                boolCount = 1;
                while (true) {
                    km = new LegionRankItem(owner);
                    km.type = rankType;

                    score = ds.readInt();
                    km.rank = score;
                    // A rank of -1 ends the list; the item built for it is discarded without being
                    // cached.
                    if (score == -1) {
                        break;
                    }
                    String playerName2 = ds.readString();
                    km.playerName = playerName2;
                    score = ds.readInt();
                    km.score = score;
                    highlight = boolCount % 2 == 0;
                    km.highlighted = highlight;
                    km.hidden = false;
                    this.legionEntries.add(km);
                    boolCount++;
                }
                // Every cached row, header included, goes into the list view that was emptied at
                // the top.
                for (index = 0; index < legionEntries.size(); index++) {
                    owner.listView.addChild((Widget) this.legionEntries.get(index));
                }
                refreshScroll(this.legionEntries.size());
                // Closes the wait tip opened by requestRank.
                TipDialog.hideTip();
                return;
            // Type 7 matches type 6, except that a long role id comes before the name in the
            // header and in each row; LegionRankItem uses that id to open the player's info on
            // touch.
            case 7:
                this.legionEntries.clear();
                km = new LegionRankItem(owner);
                km.type = rankType;
                long roleId = ds.readLong();
                km.roleId = roleId;
                playerName = ds.readString();
                km.playerName = playerName;
                score = ds.readInt();
                km.score = score;
                km.highlighted = true;
                km.hidden = false;

                GameLog.log(km.playerName + "    >>>>>", km.score);
                if (km.score > 0) {
                    this.legionEntries.add(km);
                }
                boolCount = 1;
                while (true) {
                    km = new LegionRankItem(owner);
                    km.type = rankType;
                    score = ds.readInt();
                    km.rank = score;
                    if (km.rank == -1) {
                        break;
                    }
                    roleId = ds.readLong();
                    km.roleId = roleId;
                    playerName = ds.readString();
                    km.playerName = playerName;
                    score = ds.readInt();
                    km.score = score;
                    highlight = boolCount % 2 == 0;
                    km.highlighted = highlight;
                    km.hidden = false;
                    this.legionEntries.add(km);
                    boolCount++;
                }
                for (index = 0; index < legionEntries.size(); index++) {
                    owner.listView.addChild((Widget) this.legionEntries.get(index));
                }
                refreshScroll(this.legionEntries.size());
                TipDialog.hideTip();
                return;
            // Type 8 has no header row. Each row is a role id, three strings stored as playerName,
            // legionName and roleName, and a score; a role id of -1 ends the list. Striping starts
            // at 0 here, so the first row is highlighted.
            case 8:
                this.memberEntries.clear();
                // here score counts the position of each entry
                score = 0;
                int count = 0;
                while (true) {
                    km_member = new MemberRankItem(owner);
                    km_member.type = rankType;

                    long id = ds.readLong();
                    km_member.roleId = id;
                    GameLog.log("角色id              ", km_member.roleId);
                    if (km_member.roleId == -1L) {
                        break;
                    }
                    playerName = "" + ds.readString();
                    km_member.playerName = playerName;
                    serverName = "" + ds.readString();
                    km_member.legionName = serverName;
                    serverName = "" + ds.readString();
                    km_member.roleName = serverName;
                    int score2 = ds.readInt();
                    km_member.score = score2;
                    highlight = count % 2 == 0;
                    km_member.highlighted = highlight;
                    km_member.hidden = false;
                    km_member.position = score;
                    GameLog.log("km.isTop    ", km_member.position);
                    score = score + 1;
                    GameLog.log("积分   " + Integer.toString(km_member.score) + "   角色名称   " + km_member.roleName + "  称号名字   " + km_member.playerName);
                    this.memberEntries.add(km_member);
                    count++;
                }

                // After the loop km_member is the item built for the -1 sentinel, so this logs -1.
                GameLog.log("角色id    sdde ", km_member.roleId);

                GameLog.log("kMembers的长度          ", this.memberEntries.size());
                // entries are added in reverse order; with fewer than three the positions are shifted
                if (this.memberEntries.size() == 3) {
                    for (index = this.memberEntries.size() - 1; index >= 0; index--) {
                        owner.listView.addChild((Widget) this.memberEntries.get(index));
                    }
                } else {
                    if (this.memberEntries.size() == 2) {
                        for (index = this.memberEntries.size() - 1; index >= 0; index--) {
                            ((MemberRankItem) this.memberEntries.get(index)).position++;
                            owner.listView.addChild((Widget) this.memberEntries.get(index));
                        }
                    } else {
                        for (index = this.memberEntries.size() - 1; index >= 0; index--) {
                            ((MemberRankItem) this.memberEntries.get(index)).position += 2;
                            owner.listView.addChild((Widget) this.memberEntries.get(index));
                        }
                    }
                }
                refreshScroll(this.memberEntries.size());
                TipDialog.hideTip();
                return;
            default:
                return;
        }
    }
}
