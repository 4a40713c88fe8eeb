/*
 * Six-entry action menu for one player. open records the player id and name, clears the stored
 * callback and shows the menu titled with that name. onButtonClick maps the pressed entry, by its
 * index in menuItems, to a network, chat, relation or mail call, and then hides the menu. The
 * callback, cleared by open and onHide, is handed on to ExchangeConfirm for entries 1 and 2.
 */
package com.solnonia.ui;

import com.solnonia.MenuScreen;
import com.solnonia.dispatch.handlers.RelationPacketHandler;
import com.solnonia.mail.MailDispatcher;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 玩家操作菜单
 */
public final class PlayerMenu extends MenuScreen {

    /**
     * Order matters: onButtonClick matches menuItems[i] by these positions, so reordering the
     * labels changes which action each entry runs.
     */
    final static String[] menuLabels = new String[] {"查看资料", "送鲜花", "扔鸡蛋", "私密聊天", "发送邮件",
        "加为好友"};

    private long playerId;

    private String playerName;

    private ItemCallback callback;

    public PlayerMenu() {
        super();
    }

    /** The chat screen's name for {@link #open(long, String)}: the menu for a tapped player. */
    public final void playSound(long id, String name) {
        open(id, name);
    }

    /** Other screens' names for {@link #open(long, String)}. */
    public final void openProfile(long id, String name) {
        open(id, name);
    }

    public final void request(long id, String name) {
        open(id, name);
    }

    public final void showPlayer(long id, String name) {
        open(id, name);
    }

    public final void showPlayerInfo(long id, String name) {
        open(id, name);
    }

    public final void showTarget(long id, String name) {
        open(id, name);
    }

    public final void open(long id, String name) {
        this.playerId = id;
        this.playerName = name;
        this.callback = null;

        super.showMenu(name, menuLabels, this);
    }

    @Override
    public final void onHit(Widget widget, TouchEvent event) {
        super.onHit(widget, event);

        // Widgets are compared by identity; index 5 is tested before 4, which changes nothing
        // because at most one entry can match.
        if (menuItems[0] == widget) {
            GameScreen.generalScreen.enterScene(playerId);
        } else if (menuItems[1] == widget) {
            ExchangeConfirm.INSTANCE.send(playerId, true, callback);
        } else if (menuItems[2] == widget) {
            ExchangeConfirm.INSTANCE.send(playerId, false, callback);
        } else if (menuItems[3] == widget) {
            GameScreen.chatScreen.openPrivateChat(playerId, playerName);
        } else if (menuItems[5] == widget) {
            RelationPacketHandler.INSTANCE.sendRelationRequest((byte) 1, playerName);
        } else if (menuItems[4] == widget) {
            MailDispatcher.getInstance().setActive(true);
            MailDispatcher.getInstance().dispatch(playerName);
        }

        // Any click on a child entry closes the menu; a click reported with the menu itself as
        // source leaves it open.
        if ((widget != this)) {
            super.setShown(false);
        }
    }

    @Override
    public final void setShown(boolean visible) {
        super.setShown(visible);
    }

    @Override
    public final void onHide() {
        callback = null;
    }
}
