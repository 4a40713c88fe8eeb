/*
 * Routes each packet from the game server to the code that consumes it. dispatchPacket first
 * offers the packet to WorldPacketHandler, then handles login and role-selection ids itself, then
 * walks a fixed chain of feature handlers that each return true to stop the search. After that it
 * tries a few screen-bound id groups and ends with PacketDispatcher and Dispatcher. The reads in
 * each case follow the packet's field order, so reordering them misparses everything read
 * afterwards. createBuffer builds outgoing messages for other classes, such as the 7822 handshake
 * sent from ServerMessageHandler.
 */
package com.solnonia.dispatch;

import com.solnonia.GameConfig;
import com.solnonia.TipDialog;
import com.solnonia.MessageOverlay;
import com.solnonia.audio.PacketDispatcher;
import com.solnonia.battle.Dispatcher;
import com.solnonia.config.Entity;
import com.solnonia.config.Option;
import com.solnonia.dispatch.handlers.SignInPacketHandler;
import com.solnonia.dispatch.handlers.MentorPacketHandler;
import com.solnonia.dispatch.handlers.PacketHandlerL;
import com.solnonia.dispatch.handlers.StatusPacketHandler;
import com.solnonia.dispatch.handlers.PacketHandlerK;
import com.solnonia.dispatch.handlers.WorldPacketHandler;
import com.solnonia.dispatch.handlers.BattlePacketHandler;
import com.solnonia.dispatch.handlers.TaskPacketHandler;
import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.dispatch.handlers.TeamPacketHandler;
import com.solnonia.dispatch.handlers.RelationPacketHandler;
import com.solnonia.dispatch.handlers.ItemListPacketHandler;
import com.solnonia.dispatch.handlers.QuizPacketHandler;
import com.solnonia.dispatch.handlers.ChatPacketHandler;
import com.solnonia.dispatch.handlers.LoadingManager;
import com.solnonia.dispatch.handlers.MountController;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.loading.CreateRoleScreen;
import com.solnonia.mail.MailDispatcher;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.session.GameSession;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;

public final class PacketRouter {
    /**
     * Wraps an outgoing message id in a Message2 built with the fixed arguments 4 and 256;
     * messages built here go to the game server, unlike ServerMessageHandler.createPacket.
     */
    public static Message2 createBuffer(int id) {
        return new Message2(4, id, 256);
    }

    public static void dispatchPacket(Packet packet) {
        // WorldPacketHandler gets the first look, so any id it accepts never reaches the cases
        // below, even ids listed here.
        if (WorldPacketHandler.handleMessage(packet)) return;
        // Set by every case of the first switch; ids not listed keep it false and fall through to
        // the handler chain.
        boolean handled = false;
        switch (packet.getId()) {
            case 7802:
                // 7802: a status byte of 0 shows loading and lets GameSession consume the rest of
                // the packet; any other value is followed by an error string.
                if (packet.readByte() == 0) {
                    EngineDispatcher.showLoading();
                    GameSession.loadData(packet);
                } else {
                    GameSession.dialog.showMessage(packet.readString());
                }
                handled = true;
                break;
            case 7803:
                // 7803: clears the busy indicator before logging out, so the loading screen is not
                // left spinning.
                GameSession.loadingScreen.setBusy(false);
                GameSession.logoutKeepServer();
                handled = true;
                break;
            case 7600:
                // chatScreen can be null; the packet is still marked handled, so it is dropped
                // rather than passed down the chain.
                if (GameScreen.chatScreen != null) {
                    GameScreen.chatScreen.handlePacket(packet);
                }
                handled = true;
                break;
            case 7804:
                GameSession.roleListScreen.handlePacket(packet);
                handled = true;
                break;
            case 7814:
                // 7814: byte 1 carries a failure message; any other value means a purchase
                // succeeded, and the current entity is updated from its own tier and width plus
                // the bytes that follow.
                if (packet.readByte() == 1) {
                    String msg = packet.readString();
                    GameSession.dialog.showMessage(msg);
                    GameSession.dialog.showCentered();
                } else {
                    Entity entity = Entity.current();
                    // maxHitPoints grows by the old tier; e.g. tier 5 and width 20 add 5 points
                    // and the message reports 5 points for 20 coins.
                    entity.maxHitPoints += entity.tier;
                    entity.remainingBuys = packet.readByte();
                    // The message is built from tier and width before they are overwritten below,
                    // so it reports the purchase just made, not the next price.
                    GameSession.dialog.showMessage("成功购买" + entity.tier + "点体力，消耗" + entity.width
                            + "金币，剩余购买次数为" + entity.remainingBuys + "次");
                    GameSession.dialog.showCentered();
                    // tier and width are read only while purchases remain; at zero the previous
                    // values stay and no further fields are read.
                    if (entity.remainingBuys > 0) {
                        entity.tier = packet.readByte();
                        entity.width = packet.readShort();
                    }
                }
                // Runs on both branches so no tip stays open after the reply.
                TipDialog.hideAll();
                handled = true;
                break;
            case 7933:
                GameSession.createRoleScreen.handlePacket(packet);
                handled = true;
                break;
            case 7800:
                // 7800: byte 0 is followed by the new character id and map id; the rest of the
                // local Entity comes from the choices held on CreateRoleScreen, not from the
                // packet.
                if (packet.readByte() == 0) {
                    long charId = packet.readLong();
                    short mapId = packet.readShort();
                    Entity entity = new Entity();
                    entity.direction = (byte) CreateRoleScreen.professionOf(CreateRoleScreen.selectedIndex);
                    entity.title = CreateRoleScreen.roleName;
                    entity.posY = CreateRoleScreen.gender;
                    entity.startFrame = CreateRoleScreen.profession;
                    // mapX comes from the Option whose kind matches the chosen profession, keyed
                    // by gender (posY); with no matching Option it keeps its default.
                    Option option = Option.findByKind(entity.startFrame);
                    if (option != null) {
                        entity.mapX = option.valueFor(entity.posY);
                    }
                    entity.id = charId;
                    entity.posX = mapId;
                    // The new character id is saved as timestamp, which the 7801 reconnect path
                    // later looks up with Entity.findById.
                    if (GameSession.selectedServer != null) {
                        GameSession.saveData.selectServer(GameSession.selectedServer);
                        GameSession.saveData.timestamp = charId;
                        GameSession.saveData.save();
                    }
                    // The entity becomes current and joins the registry before entering the game,
                    // so later lookups by id find it.
                    GameSession.currentRoom = entity;
                    Entity.registry.add(entity);
                    GameSession.loadingScreen.setBusy(false);
                    PacketSender.sendEnterGame(charId);
                } else {
                    GameSession.loadingScreen.setBusy(false);
                    GameSession.dialog.showMessage(packet.readString());
                }
                TipDialog.hideTip();
                handled = true;
                break;
            case 7801:
                // 7801: two default bytes, then a count of Option records, each read as score
                // byte, range short, kind short and a string.
                Option.defaultValue = packet.readByte();
                Option.defaultKey = packet.readByte();
                byte optionCount = packet.readByte();
                for (byte i = 0; i < optionCount; i++) {
                    byte score = packet.readByte();
                    short range = packet.readShort();
                    short kind = packet.readShort();
                    String value = packet.readString();
                    Option slot;
                    // Slots are reused by index and appended only when the registry is shorter;
                    // e.g. with 3 stored and a count of 2, slots 0 and 1 are reconfigured and slot
                    // 2 keeps its old values.
                    if (Option.registry.size() > i) {
                        slot = (Option) Option.registry.get(i);
                    } else {
                        slot = new Option();
                        Option.registry.add(slot);
                    }
                    slot.configure(value, range, kind, score);
                }
                // Byte 0 introduces the role list; any other value is followed by an error string
                // shown on the overlay.
                if (packet.readByte() == 0) {
                    byte roleCount = packet.readByte();
                    // Cleared before refilling, so the role registry holds exactly the roles in
                    // this packet.
                    Entity.registry.clear();
                    for (int i = 0; i < roleCount; i++) {
                        Entity role = new Entity();
                        role.id = packet.readLong();
                        role.title = packet.readString();
                        role.direction = packet.readByte();
                        role.posX = packet.readShort();
                        role.mapX = packet.readShort();
                        Entity.registry.add(role);
                    }
                    if (GameSession.selectedServer != null) {
                        // Stores the role count under the selected server id and persists it.
                        GameSession.saveData.setCounter(GameSession.selectedServer.serverId, Entity.registry.size());
                        GameSession.saveData.save();
                    }
                    // With roles present: a kicked session enters the first role; a reconnect with
                    // a saved id enters that role if it is still listed; with isLogEnabled the
                    // first role is entered; otherwise the player returns to server selection. No
                    // roles leads to user settings.
                    if (Entity.registry.size() > 0) {
                        if (GameSession.kicked) {
                            GameSession.currentRoom = (Entity) Entity.registry.get(0);
                            PacketSender.sendEnterGame(GameSession.currentRoom.id);
                        } else if (GameSession.reconnecting && GameSession.saveData.timestamp != 0) {
                            GameSession.currentRoom = Entity.findById(GameSession.saveData.timestamp);
                            if (GameSession.currentRoom != null) {
                                PacketSender.sendEnterGame(GameSession.saveData.timestamp);
                            } else {
                                // The saved id is cleared and persisted so the next reconnect does
                                // not look up a role that is gone, then the same fallback as below
                                // applies.
                                GameSession.saveData.timestamp = 0;
                                GameSession.saveData.save();
                                if (GameConfig.isLogEnabled) {
                                    GameSession.currentRoom = (Entity) Entity.registry.get(0);
                                    PacketSender.sendEnterGame(GameSession.currentRoom.id);
                                } else {
                                    GameSession.loginScreen.enterServerSelection();
                                    GameSession.loadingScreen.setBusy(false);
                                }
                            }
                        } else if (GameConfig.isLogEnabled) {
                            GameSession.currentRoom = (Entity) Entity.registry.get(0);
                            PacketSender.sendEnterGame(GameSession.currentRoom.id);
                        } else {
                            GameSession.loginScreen.enterServerSelection();
                            GameSession.loadingScreen.setBusy(false);
                        }
                    } else {
                        GameSession.loginScreen.enterUserSettings();
                        GameSession.loadingScreen.setBusy(false);
                    }
                } else {
                    MessageOverlay.show(packet.readString());
                }
                handled = true;
                break;
        }
        if (handled) return;
        // Offer the packet to each feature handler in turn until one accepts it.
        if (MailDispatcher.dispatch(packet)) return;
        if (BattlePacketHandler.handlePacket(packet)) return;
        if (QuizPacketHandler.handlePacket(packet)) return;
        if (StatusPacketHandler.handlePacket(packet)) return;
        if (PacketHandlerL.dispatch(packet)) return;
        if (RelationPacketHandler.INSTANCE.handlePacket(packet)) return;
        if (LegionPacketHandler.instance.handleMessage(packet)) return;
        if (ProtocolHandler.INSTANCE.dispatchPacket(packet)) return;
        if (PacketHandlerK.instance.handleMessage(packet)) return;
        if (ItemListPacketHandler.instance.dispatch(packet)) return;
        if (SignInPacketHandler.dispatch(packet)) return;
        if (MountController.INSTANCE.handlePacket(packet)) return;
        if (ChatPacketHandler.dispatch(packet)) return;
        if (LoadingManager.dispatch(packet)) return;
        if (MentorPacketHandler.dispatch(packet)) return;
        if (TeamPacketHandler.handlePacket(packet)) return;
        // A packet no handler accepts continues to the id switches below.
        if (TaskPacketHandler.dispatch(packet)) return;

        // 8551 to 8553 go to romanceScreen; add hides tips after handling, remove hides them
        // before.
        boolean spawn = false;
        switch (packet.getId()) {
            case 8551:
                GameScreen.romanceScreen.handleAdd(packet);
                TipDialog.hideAll();
                spawn = true;
                break;
            case 8552:
                TipDialog.hideAll();
                GameScreen.romanceScreen.handleRemove(packet);
                spawn = true;
                break;
            case 8553:
                // Updates go through romanceScreen.instance rather than romanceScreen itself.
                GameScreen.romanceScreen.instance.handleUpdate(packet);
                spawn = true;
                break;
        }
        if (spawn) return;

        boolean status = false;
        switch (packet.getId()) {
            case 7611:
                // 7611: two shorts, stored on the current entity as height then offset in that
                // order.
                short hp = packet.readShort();
                short maxHp = packet.readShort();
                Entity self = Entity.current();
                self.height = hp;
                self.offset = maxHp;
                status = true;
                break;
            case 7710:
                // 7710 to 7712 go to shakeMoneyScreen as init, settle and gift result.
                GameScreen.shakeMoneyScreen.onInit(packet);
                status = true;
                break;
            case 7711:
                GameScreen.shakeMoneyScreen.onSettle(packet);
                status = true;
                break;
            case 7712:
                GameScreen.shakeMoneyScreen.onGiftResult(packet);
                status = true;
                break;
            case 7825:
                // 7825 and 7826 hide tips before generalScreen handles them; 7827 does not.
                TipDialog.hideAll();
                GameScreen.generalScreen.handleStart(packet);
                status = true;
                break;
            case 7826:
                TipDialog.hideAll();
                GameScreen.generalScreen.handleStop(packet);
                status = true;
                break;
            case 7827:
                GameScreen.generalScreen.handleReset(packet);
                status = true;
                break;
        }
        if (status) return;

        boolean ranking = false;
        switch (packet.getId()) {
            // 10500 to 10509 go to challengePanel; the other ids in that range are not matched
            // here.
            case 10500:
                GameScreen.challengePanel.handleRankList(packet);
                ranking = true;
                break;
            case 10502:
                GameScreen.challengePanel.handleRankUpdate(packet);
                ranking = true;
                break;
            case 10504:
                // 10504: true clears the ranking; false shows the error string and clears the busy
                // indicator.
                if (packet.readBoolean()) {
                    GameScreen.challengePanel.clearRanking();
                } else {
                    MessageOverlay.show(packet.readString());
                    GameSession.loadingScreen.setBusy(false);
                }
                ranking = true;
                break;
            case 10505:
                GameScreen.challengePanel.handleRankReward(packet);
                ranking = true;
                break;
            case 10507:
                GameScreen.challengePanel.handleRankShare(packet);
                ranking = true;
                break;
            case 10508:
                GameScreen.challengePanel.handleRankNotice(packet);
                ranking = true;
                break;
            case 10509:
                GameScreen.challengePanel.handleRankBoard(packet);
                ranking = true;
                break;
        }
        if (ranking) return;

        // Dispatcher receives whatever is left; its result is not checked, so it is the last stop.
        if (PacketDispatcher.dispatch(packet)) return;

        Dispatcher.dispatch(packet);
    }
}
