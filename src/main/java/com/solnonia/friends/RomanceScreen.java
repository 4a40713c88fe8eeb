/*
 * Runs the romance hub: a four-tab screen holding a profile area, a match list and two ranking
 * lists, plus a GiftScreen and a FriendListScreen that it feeds. onShow builds the whole widget
 * tree once. Server packets arrive through onNetData, onInviteData and onGiftData, also reachable
 * under the handle* and onRelationList names. onHit turns clicks into requests or sub-screen
 * calls. Match rows arrive in bulk into rankRows and are paged into rankBoard 25 at a time by
 * refreshList, while the timer and the dataLoaded flag decide how refreshes reach the server.
 */
package com.solnonia.friends;

import com.solnonia.MessageOverlay;
import com.solnonia.config.CountdownTimer;
import com.solnonia.dispatch.handlers.FriendActions;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.network.PacketSender;
import com.solnonia.network.GameScreen;
import com.solnonia.ui.ExchangeConfirm;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.IconPanel;
import com.solnonia.widget.TextButton;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.FlowGroup;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

/** 情缘主界面。 */
public final class RomanceScreen extends WidgetNode {
    /** Four-tab header. */
    private FlowGroup tabPanel = new FlowGroup();
    /** Tab labels: 我的情侣 / 情缘速配 / 婚礼排行 / 亲密排行. */
    private static final String[] TAB_TITLES = {"我的情侣", "情缘速配", "婚礼排行", "亲密排行"};
    /** Tab buttons. */
    private TextButton[] tabs = new TextButton[4];
    /** One panel per tab. */
    private SimpleWidget[] tabPanels = new SimpleWidget[tabs.length];
    /** Personal info box on tab 0. */
    private MessageDialog profileDialog;
    /** "最亲密的追求者" box under the profile box. */
    private MessageDialog matchDialog;
    /** Name / action list on tab 0. */
    private SimpleWidget rankList;
    /** List inside {@link #rankList}. */
    private GridListView rankHeader = new GridListView();
    /** Match list on tab 1. */
    private GridListView rankBoard = new GridListView();
    /** Rows waiting to be moved into {@link #rankBoard}. */
    private ArrayList rankRows = new ArrayList();
    /** "我的追求" box + the six buttons inside it. */
    private MessageDialog followDialog;
    /**
     * Laid out by onShow as a two-column, three-row grid in followDialog.
     */
    private IconPanel[] iconButtons = new IconPanel[6];
    private TextLabel2 viewButton;
    private TextLabel2 wishButton;
    private SpriteWidget explainPanel;
    private TextLabel2 contractButton;
    /** Buttons under the match list on tab 1. */
    private IconPanel flowerButton;
    private IconPanel refreshButton;
    /** Wedding list below tab 2. */
    private GridListView marriageBoard = new GridListView();
    /** Kindred-spirit list below tab 3. */
    private GridListView kindredBoard = new GridListView();
    /** Members of the gift / detail sub-screens. */
    private FriendListScreen giftScreen = new FriendListScreen();
    public final GiftScreen giftView = new GiftScreen();
    /**
     * Acts as the close button: a 50x50 area in the top-right corner that hides the screen when
     * hit.
     */
    private PartButton rootPanel = new PartButton();
    private boolean initialized;
    /**
     * Throttles the refresh button: refreshList restarts it and onHit checks isFinished.
     */
    private CountdownTimer timer = new CountdownTimer();
    /**
     * Set from each successful match-list packet and also passed to timer.startMillis by
     * refreshList.
     */
    long myId;
    /**
     * Set by onInviteData and checked before a row's invite button acts.
     */
    boolean inviteAllowed;

    @Override
    protected final void paintSelf(Renderer renderer, int worldX, int worldY, int screenWidth) {
        // When sprite 3045 is cached it is drawn with the fourth argument as its frame. Otherwise
        // the base paint runs, then a full-size rectangle is filled using that same value as its
        // color. The title is drawn at (20, 22) in both cases.
        SpriteImage heart = ImageCache.get(3045);
        if (heart != null) {
            heart.drawFrame(renderer, worldX, worldY, screenWidth);
        } else {
            super.paintSelf(renderer, worldX, worldY, screenWidth);
            renderer.setColor(screenWidth);
            renderer.fillRect((float) worldX, (float) worldY, width, height);
        }
        CampMatcher.drawText(renderer, "情缘奇遇", worldX + 20, worldY + 22, 0);
    }

    @Override
    public final void setShown(boolean screenHeight) {
        super.setShown(screenHeight);
        // Every show through this method returns to tab 0; reopen calls super.setShown directly so
        // it can pick tab 1 instead.
        if (screenHeight) {
            this.tabPanel.selectTab(0);
        }
    }

    /** Builds the widget tree once, then centers the screen. */
    @Override
    public final void onShow() {
        // Built once behind initialized; later shows only recenter and recheck the screen size.
        if (!initialized) {
            setSize(800, 480);

            rootPanel.setSize(50, 50);
            rootPanel.setPosition(width - rootPanel.getWidth(), 0);
            add(rootPanel);

            //四个按钮
            for (int i = 0; i < tabs.length; i++) {
                TextButton tab = (tabs[i] = new TextButton(TAB_TITLES[i]));
                // Tabs sit in a row from x 190 with 30px gaps; for an 80px tab the x values are
                // 190, 300, 410 and 520.
                tab.setPosition(190 + i * (tab.getWidth() + 30), 15);
                SimpleWidget panel_tab = tabPanels[i] = new SimpleWidget();
                /*4个面板重新设置大小。 */
                panel_tab.setSize(773, 386);
                // Each 773x386 panel is centered at (800 - 773) / 2 = 13 and placed at y 77, below
                // the tab row.
                panel_tab.setPosition((width - panel_tab.getWidth()) / 2, 50 + 27);
                tabPanel.addTab(tab, panel_tab);
            }

            add(tabPanel);

            SimpleWidget panel = tabPanels[0];
            profileDialog = new MessageDialog();
            profileDialog.initFrame();
            profileDialog.setSize(370, 50 + 148);
            profileDialog.setPosition(12, 10);
            // setMessage reuses the current width, so it follows setSize to center the title on
            // 370.
            profileDialog.setMessage("个人信息");

            viewButton = new TextLabel2("查看");
            viewButton.setPosition(240, 110);
            profileDialog.add(viewButton);

            wishButton = new TextLabel2("许愿");
            wishButton.setPosition(240, 110 + 45);
            profileDialog.add(wishButton);

            explainPanel = new SpriteWidget();
            TextLabel wish = new TextLabel("？情缘说明");
            wish.color = 111377;
            wish.shadowColor = 111377;

            explainPanel.setSize(wish.getWidth(), wish.getHeight());
            explainPanel.add(wish);
            explainPanel.setPosition(10, 158);
            profileDialog.add(explainPanel);

            panel.add(profileDialog);

            matchDialog = new MessageDialog();
            matchDialog.initFrame();
            // Here the position comes first; setMessage afterwards still recenters the title on
            // the final width.
            matchDialog.setPosition(12, 215);
            matchDialog.setSize(370, 50 + 110);
            matchDialog.setMessage("最亲密的追求者");

            contractButton = new TextLabel2("约会");
            contractButton.setPosition(240, 113);
            matchDialog.add(contractButton);

            panel.add(matchDialog);

            rankList = new SimpleWidget();
            rankList.initFrame();
            rankList.setPosition(390, 10);
            rankList.setSize(370, 50 + 315);

            rankHeader.setPosition(0, 40);
            // The list starts 40px down, below the column captions at y 10, and is 50px shorter
            // than its frame.
            rankHeader.setSize(rankList.getWidth(), rankList.getHeight() - 50);
            rankList.add(rankHeader);

            //名字等级操作
            TextLabel nameLabel = new TextLabel("名字");
            nameLabel.setPosition(70, 10);
            rankList.add(nameLabel);

            TextLabel levelLabel = new TextLabel("等级");
            levelLabel.setPosition(210, 10);

            TextLabel actionLabel = new TextLabel("操作");
            actionLabel.setPosition(270, 10);
            rankList.add(actionLabel);

            actionLabel.color = 16755247;
            levelLabel.color = 16755247;
            nameLabel.color = 16755247;
            panel.add(rankList);

            followDialog = new MessageDialog();
            followDialog.initFrame();
            followDialog.setPosition(390, 10);
            followDialog.setSize(370, 50 + 315);
            followDialog.setMessage("我的追求");

            for (int j = 0; j < iconButtons.length; j++) {
                IconPanel iconPanel = (iconButtons[j] = new IconPanel());
                iconPanel.setDefaultIcons(4523, 5104);
                // Column is j % 2 and row is j / 2; j = 3 gives column 1, row 1, so x = 75 + w +
                // 45 and y = 170 + h + 20.
                iconPanel.setPosition(75 + (iconPanel.getWidth() + 45) * (j % 2),
                        170 + (iconPanel.getHeight() + 20) * (j / 2));
                followDialog.add(iconPanel);
            }

            // Each button takes its own frame index in sprites 2120 and 3041; flowerButton uses 0
            // and refreshButton uses 7.
            iconButtons[0].setOverlay(2120, 4, 3041, 4);
            iconButtons[1].setOverlay(2120, 5, 3041, 5);
            iconButtons[2].setOverlay(2120, 3, 3041, 3);
            iconButtons[3].setOverlay(2120, 6, 3041, 6);
            iconButtons[4].setOverlay(2120, 1, 3041, 1);
            iconButtons[5].setOverlay(2120, 2, 3041, 2);

            panel.add(followDialog);

            /*tab 2 : 情缘速配*/
            panel = tabPanels[1];
            TextLabel matchNameLabel = new TextLabel("名字");
            matchNameLabel.setPosition(55 + 39, 10);
            panel.add(matchNameLabel);
            TextLabel matchLevelLabel = new TextLabel("等级");
            matchLevelLabel.setPosition(310 + 55, 10);
            panel.add(matchLevelLabel);
            TextLabel matchActionLabel = new TextLabel("操作");
            matchActionLabel.setPosition(560 + 72, 10);
            panel.add(matchActionLabel);
            matchActionLabel.color = 16755247;
            matchLevelLabel.color = 16755247;
            matchNameLabel.color = 16755247;

            SimpleWidget scroll = new SimpleWidget();

            scroll.initFrame();
            scroll.setPosition(13, 40);
            // The match frame is 740x280, and rankBoard inside it is 260 tall from y 15.
            scroll.setSize(740, 430 - 150);

            rankBoard.setPosition(0, 15);
            rankBoard.setSize(scroll.getWidth(), scroll.getHeight() - 20);
            scroll.add(rankBoard);
            panel.add(scroll);

            flowerButton = new IconPanel();
            flowerButton.setDefaultIcons(4523, 5104);
            flowerButton.setOverlay(2120, 0, 3041, 0);
            flowerButton.setPosition(30, 325);
            panel.add(flowerButton);

            refreshButton = new IconPanel();
            refreshButton.setDefaultIcons(4523, 5104);
            refreshButton.setOverlay(2120, 7, 3041, 7);
            // Placed to the right of flowerButton at x = flower width + 70, on the same y of 325.
            refreshButton.setPosition(flowerButton.getWidth() + 70, 325);
            panel.add(refreshButton);
            /*tab 3 : 婚礼排行*/
            panel = tabPanels[2];
            TextLabel weddingRankLabel = new TextLabel("排名");
            weddingRankLabel.setPosition(55 + 5, 10);
            panel.add(weddingRankLabel);
            TextLabel weddingNameLabel = new TextLabel("名字");
            weddingNameLabel.setPosition(310 - 45, 10);
            panel.add(weddingNameLabel);
            TextLabel weddingLabel = new TextLabel("婚礼");
            weddingLabel.setPosition(560 - 50, 10);
            panel.add(weddingLabel);
            TextLabel blessingLabel = new TextLabel("祝福");
            blessingLabel.setPosition(610 + 48, 10);
            panel.add(blessingLabel);
            blessingLabel.color = 16755247;
            weddingLabel.color = 16755247;
            weddingNameLabel.color = 16755247;
            weddingRankLabel.color = 16755247;

            SimpleWidget rightPanel2 = new SimpleWidget();
            rightPanel2.initFrame();
            rightPanel2.setPosition(13, 40);
            // Tabs 2 and 3 share a taller 740x330 frame holding a 300px list.
            rightPanel2.setSize(740, 430 - 100);
            marriageBoard.setPosition(0, 15);
            marriageBoard.setSize(rightPanel2.getWidth(), rightPanel2.getHeight() - 30);
            rightPanel2.add(marriageBoard);
            panel.add(rightPanel2);

            /*tab 4 : 亲密排行*/
            panel = tabPanels[3];
            TextLabel intimacyRankLabel = new TextLabel("排名");
            intimacyRankLabel.setPosition(55 + 5, 10);
            panel.add(intimacyRankLabel);
            TextLabel intimacyNameLabel = new TextLabel("名字");
            intimacyNameLabel.setPosition(310 + 20, 10);
            panel.add(intimacyNameLabel);
            TextLabel intimacyLabel = new TextLabel("亲密度");
            intimacyLabel.setPosition(560 + 60, 10);
            panel.add(intimacyLabel);
            intimacyLabel.color = 16755247;
            intimacyNameLabel.color = 16755247;
            intimacyRankLabel.color = 16755247;

            SimpleWidget rightPanel3 = new SimpleWidget();
            rightPanel3.initFrame();
            rightPanel3.setPosition(13, 40);
            rightPanel3.setSize(740, 430 - 100);
            kindredBoard.setPosition(0, 15);
            kindredBoard.setSize(rightPanel3.getWidth(), rightPanel3.getHeight() - 30);
            rightPanel3.add(kindredBoard);
            panel.add(rightPanel3);

            initialized = true;
        }

        centerOnScreen();

        // When the 800x480 screen covers the whole display in both directions, the world is
        // deactivated; onHide turns it back on.
        if (EngineDispatcher.getScreenWidth() <= getWidth()
                && EngineDispatcher.getScreenHeight() <= getHeight()) {
            GameScreen.world.setActive(false);
        }

    }

    /** Server returned the match list (or an error). */
    public final void onNetData(DataReader packet) {
        // needRefresh is true only when showEmpty sent the request for this reply. The flag is
        // cleared on every packet, success or error.
        boolean needRefresh = this.dataLoaded;
        this.dataLoaded = false;
        // DataReader layout: ok flag; then either myId, a row count byte and (id, name, level) per
        // row, or an error string.
        if (packet.readBoolean() == true) {
            this.myId = packet.readLong();

            // Queued rows are dropped so each packet replaces the whole list.
            this.rankRows.clear();
            // The count is a signed byte, so at most 127 rows arrive; a negative count reads none.
            byte rows = packet.readByte();
            for (byte i = 0; i < rows; i++) {
                long entityId = packet.readLong();
                String name = packet.readString();
                int level = packet.readInt();
                RankEntry entry = new RankEntry();
                entry.id = entityId;
                entry.name = name;
                entry.level = level;
                // Every row is built with the same four x values: 95, 366, 555 and 650.
                FriendRow row = new FriendRow(entry, 95, 46 + 320, 95 + 460, 46 + 604);
                rankRows.add(row);
            }
            // refreshList shows the first 25 rows and restarts the timer with myId; for a reply
            // that showEmpty did not request, the timer is then restarted with 0.
            this.refreshList();
            if (!needRefresh) {
                this.timer.startMillis(0);
            }

        } else {
            // On failure the packet carries only this message, and both rankRows and rankBoard are
            // left unchanged.
            String errorMsg = packet.readString();
            MessageOverlay.show(errorMsg);
        }
    }

    /** Updates the invite flag; shows the server's message when it is off. */
    public final void onInviteData(DataReader packet) {
        this.inviteAllowed = packet.readBoolean();
        if (!this.inviteAllowed) {
            // The hint is present only when the flag is false, so it is read only then.
            String hint = packet.readString();
            MessageOverlay.show(hint);
        }

    }

    /** Forwards to {@link #giftScreen}. */
    public final void onGiftData(DataReader packet) {
        this.giftScreen.readFriendList(packet);
    }

    // Other spellings the router calls
    /** The screen itself, for callers that reach it through GameScreen.romanceScreen.instance. */
    public final RomanceScreen instance = this;

    /** 8551: the match list. */
    public final void handleAdd(DataReader packet) {
        // Same handling as onNetData, so replies to showEmpty's 8551 request land here.
        onNetData(packet);
    }

    /** 8552: the invite result. */
    public final void handleRemove(DataReader packet) {
        onInviteData(packet);
    }

    /** 8553: the friends to invite. */
    public final void handleUpdate(DataReader packet) {
        onGiftData(packet);
    }

    /** 7107: the couple's data. */
    public final void onRelationList(DataReader packet) {
        giftView.onNetData(packet);
    }

    @Override
    public final void onHide() {
        // Clears the whole shared ImageCache and reactivates the world whether or not onShow
        // deactivated it.
        ImageCache.clear();
        GameScreen.world.setActive(true);
    }


    public final void reopen() {
        // Calling super.setShown skips this class's override, so tab 0 is not selected before tab
        // 1.
        super.setShown(true);
        tabPanel.selectTab(1);
    }

    /** Requests the match list from the server. */
    private void showEmpty() {
        // Marks dataLoaded so onNetData treats the 8551 reply as requested.
        ProtocolHandler.send(PacketSender.newPacket(8551));
        this.dataLoaded = true;
    }

    private boolean dataLoaded;

    /**
     * Moves up to 25 waiting rows into the match list and restarts the timer.
     */
    private void refreshList() {
        // Rows are taken from the front of rankRows: with 60 queued, successive calls show 25, 25
        // and 10, after which refresh asks the server again. A null row still counts toward the
        // 25.
        rankBoard.clear();

        int shown = 0;
        while (!rankRows.isEmpty() && shown < 25) {
            FriendRow row = (FriendRow) rankRows.remove(0);
            if (row != null) {
                rankBoard.add(row);
            }
            shown++;
        }
        rankBoard.setLayoutMode(1);

        rankBoard.arrange(2147483647, 1, 0, 25);
        // Restarts the refresh throttle using myId as the millisecond argument.
        timer.startMillis(myId);

    }

    /** Routes clicks on the screen's buttons and list rows. */
    @Override
    public final void onHit(Widget component, TouchEvent event) {
        // Buttons are matched by identity, in order, and the first match wins. The final else
        // treats any other component as part of a list row.
        if (rootPanel == component) {
            setShown(false);
        } else if (viewButton == component) {
            // Like the other placeholder buttons below, this only shows the same notice.
            MessageOverlay.show("系统即将开放，敬请期待");
        } else if (wishButton == component) {
            MessageOverlay.show("系统即将开放，敬请期待");
        } else if (contractButton == component) {
            MessageOverlay.show("系统即将开放，敬请期待");
        } else if (explainPanel == component) {
            MessageOverlay.show("系统即将开放，敬请期待");
        } else if (iconButtons[0] == component) {
            MessageOverlay.show("系统即将开放，敬请期待");
        } else if (iconButtons[1] == component) {
            MessageOverlay.show("系统即将开放，敬请期待");
        } else if (iconButtons[2] == component) {
            MessageOverlay.show("系统即将开放，敬请期待");
        } else if (iconButtons[3] == component) {
            MessageOverlay.show("系统即将开放，敬请期待");
        } else if (iconButtons[4] == component) {
            MessageOverlay.show("系统即将开放，敬请期待");
        } else if (iconButtons[5] == component) {
            MessageOverlay.show("系统即将开放，敬请期待");
        } else if (tabs[0] == component) {
            MessageOverlay.show("系统即将开放，敬请期待");
            // Tabs 0, 2 and 3 show the notice and call focusIndex(1).
            this.tabPanel.focusIndex(1);
        } else if (tabs[1] == component) {
            // Tab 1 requests a fresh match list on every click.
            showEmpty();
        } else if (tabs[2] == component) {
            MessageOverlay.show("系统即将开放，敬请期待");
            this.tabPanel.focusIndex(1);
        } else if (tabs[3] == component) {
            MessageOverlay.show("系统即将开放，敬请期待");
            this.tabPanel.focusIndex(1);
        } else if (flowerButton == component) {
            giftScreen.setShown(true);
        } else if (refreshButton == component) {
            // Refresh is allowed only after the timer has finished; queued rows are shown locally
            // before the server is asked again.
            if (timer.isFinished()) {
                if (rankRows.isEmpty()) {
                    showEmpty();
                } else {
                    refreshList();
                }
            } else {
                MessageOverlay.show("请不要频繁刷新！");
            }
        } else {
            // The parent's type identifies the row kind; a null parent matches none of these
            // branches.
            Widget parent = component.getParent();
            if (parent instanceof ActionPanel) {
                ActionPanel panel = (ActionPanel) parent;
                if (panel.iconPanel == component) {
                    // info.time and info.text are passed as the player id and name.
                    GameScreen.playerMenu.open(panel.info.time, panel.info.text);
                }

            } else if (parent instanceof FriendRow) {
                FriendRow row = (FriendRow) parent;
                if (row.profileButton == component) {
                    GameScreen.playerMenu.open(row.entry.id, row.entry.name);
                } else if (row.privateChatButton == component) {
                    GameScreen.chatScreen.openChat(row.entry.id, row.entry.name);
                } else if (row.inviteButton == component) {
                    // FriendActions.invite is sent only while inviteAllowed is false; otherwise
                    // the waiting notice is shown.
                    if (!this.inviteAllowed) {
                        FriendActions.invite(row.entry.id);
                    } else {
                        MessageOverlay.show("已经邀请对方了，请耐心等待对方的回复！");
                    }
                }
            } else if (parent instanceof FriendSlot) {
                FriendSlot slot = (FriendSlot) parent;
                if (slot.nameCell == component) {
                    GameScreen.playerMenu.open(slot.entry.id, slot.entry.name);
                } else if (slot.levelCell == component) {
                    // levelCell opens the menu with the slot's time and label, rather than its id
                    // and name.
                    GameScreen.playerMenu.open(slot.entry.time, slot.entry.label);
                }
            } else if (parent instanceof InviteItem) {
                InviteItem item = (InviteItem) parent;
                if (item.replyButton == component) {
                    GameScreen.playerMenu.open(item.entry.id, item.entry.name);
                } else if (item.acceptButton == component) {
                    // Sends ExchangeConfirm for the row's player with true, as GiftScreen's flower
                    // button does.
                    ExchangeConfirm.INSTANCE.send(item.entry.id, true);
                } else if (item.declineButton == component) {
                    // Shows the literal string as given.
                    MessageOverlay.show("rwe.button_woo");
                }
            }
        }
    }
}
