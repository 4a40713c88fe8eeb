/*
 * Sends task and world requests in the 6000 range and routes their replies to the task list, world
 * selection, message box, level manager and other GameScreen parts. Most senders show a wait tip
 * that the matching reply branch hides, but sendSelectEntry and sendIndex show none. Several
 * branches share GameScreen.world.hudPanel and the current task detail from GameScreen.questPanel,
 * so a reply can reset the user's selection. dispatch returns false only for ids outside its
 * switch.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.activity2.ActivityList;
import com.solnonia.actor.EntityTracker;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.task.TaskDetail;
import com.solnonia.task.TaskListScreen;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;

public final class TaskPacketHandler {
    public static final TaskPacketHandler instance = new TaskPacketHandler();

    public static void sendClaimAll() {
        Message2 msg = PacketSender.newPacket(6008);
        ServerManager.sendToGame(msg);
        TipDialog.show();
    }

    public static void sendItemAction(int value) {
        Message2 msg = PacketSender.newPacket(6001);
        msg.writeInt(value);
        ServerManager.sendToGame(msg);
        TipDialog.show();
    }

    public static void sendToggle(int value, boolean flag) {
        Message2 msg = PacketSender.newPacket(6014);
        msg.writeInt(value);
        msg.writeBoolean(flag);
        ServerManager.sendToGame(msg);
        TipDialog.show();
    }

    /**
     * index is used by both the 6006 and 6009 loops. Only one case runs per call, so it always
     * starts at 0.
     */
    public static boolean dispatch(Packet packet) {
        int index = 0;
        boolean handled = true;
        switch (packet.getId()) {
            case 6001: {
                // Status 1 carries a message: the touch target is set to the current task, the
                // message is shown and the world is marked dirty, with no event data read. Any
                // other status carries level events, which are read before anything else in that
                // path.
                if (packet.readByte() == 1) {
                    if (GameScreen.questPanel.getCurrentDetail() != null) {
                        GameScreen.taskStateStore.clearLoopIfEquals(GameScreen.questPanel.getCurrentDetail().amount);
                    }
                    MessageOverlay.show(packet.readString());
                    TipDialog.hideTip();
                    GameScreen.world.setVisible(true);
                    break;
                }
                EntityTracker.readEvents(packet);
                GameScreen.hero.addEffect(183);
                TaskDetail detail = GameScreen.questPanel.getCurrentDetail();
                if (detail != null) {
                    int id = detail.amount;
                    String label = detail.title;
                    GameScreen.taskStateStore.clearLoopIfEquals(GameScreen.questPanel.getCurrentDetail().amount);
                }
                GameScreen.world.setVisible(true);
                // When the current task is the selected entry, the selection is cleared.
                if (detail != null && detail.amount == GameScreen.world.hudPanel.getId()) {
                    GameScreen.world.hudPanel.reset();
                }
                TipDialog.hideTip();
                break;
            }
            case 6002: {
                // Here any nonzero status is a failure with a message, unlike 6001, where only 1
                // is. The message box is cleared on both outcomes.
                if (packet.readByte() != 0) {
                    MessageOverlay.show(packet.readString());
                    TipDialog.hideTip();
                    GameScreen.world.msgBox.clear();
                    break;
                }
                EntityTracker.readEvents(packet);
                GameScreen.hero.addEffect(437);
                GameScreen.world.hudPanel.reset();
                GameScreen.world.msgBox.clear();
                if (GameScreen.questPanel.getCurrentDetail() != null) {
                    GameScreen.taskStateStore.clearLoopIfEquals(GameScreen.questPanel.getCurrentDetail().amount);
                }
                TipDialog.hideTip();
                break;
            }
            // 6003 is consumed without reading its body and still counts as handled.
            case 6003:
                break;
            case 6006: {
                GameScreen.world.msgBox.clear();
                // An int count is followed by that many strings. The box is cleared first, so the
                // new list replaces the old one rather than extending it.
                int count = packet.readInt();
                for (; index < count; index++) {
                    String text = packet.readString();
                    GameScreen.world.msgBox.add(text);
                }
                break;
            }
            case 6007: {
                EntityTracker.readEvents(packet);
                break;
            }
            case 6008:
                TipDialog.hideTip();
                // falls through: the claim reply carries the same task state as 6018
            case 6018:
                GameScreen.taskListScreen.applyTaskState(packet);
                break;
            case 6009: {
                // Each entry is an int id plus a string, and the string is read only to move past
                // it. The break leaves only the for loop once an id matches the selection, so
                // later entries stay unread.
                int count = packet.readInt();
                for (; index < count; index++) {
                    int entryId = packet.readInt();
                    packet.readString();
                    if (entryId == GameScreen.world.hudPanel.getId()) {
                        break;
                    }
                }
                break;
            }
            case 6012:
                GameScreen.questScreen.infoPanel.addChildListener(packet);
                TipDialog.hideTip();
                break;
            case 6013:
                GameScreen.storyScene.handle(packet);
                break;
            case 6016: {
                TaskListScreen.showNotice(packet);
                break;
            }
            case 6017:
                GameScreen.taskListScreen.loadStages(packet);
                TipDialog.hideAll();
                break;
            case 6019:
                GameScreen.taskWindow.refreshTask(packet);
                break;
            case 6020:
                GameScreen.taskWindow.applyTask(packet);
                break;
            case 6022:
                GameScreen.taskWindow.updateProgress(packet);
                break;
            case 6023:
                GameScreen.taskStateStore.readEntries(packet);
                break;
            case 6024:
                ActivityList.addChildListener(packet);
                break;
            case 6025: {
                // The body is id, text and flag in that order, passed straight to select.
                int entryId = packet.readInt();
                String text = packet.readString();
                boolean flag = packet.readBoolean();
                GameScreen.world.hudPanel.select(entryId, text, flag);
                break;
            }
            case 6026:
                GameScreen.taskPanel.handleTouch(packet);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    // Other spellings the game calls
    /** 6008: the loop-task action; its reply carries the task state like 6018. */
    public static void sendTaskAction() {
        sendClaimAll();
    }

    /** 6014: go to / give up a task. */
    public final void requestTask(int value, boolean flag) {
        sendToggle(value, flag);
    }

    public static void sendRefreshAll() {
        Message2 msg = PacketSender.newPacket(6017);
        ServerManager.sendToGame(msg);
        TipDialog.show();
    }

    /**
     * Sends one int with no wait tip.
     */
    public static void sendSelectEntry(int value) {
        Message2 msg = PacketSender.newPacket(6005);
        msg.writeInt(value);
        ServerManager.sendToGame(msg);
    }

    public static void sendReset() {
        Message2 msg = PacketSender.newPacket(6016);
        ServerManager.sendToGame(msg);
        TipDialog.show();
    }

    public static void sendAmount(int value) {
        Message2 msg = PacketSender.newPacket(6002);
        msg.writeInt(value);
        ServerManager.sendToGame(msg);
        TipDialog.show();
    }

    /**
     * Sends one int with no wait tip; a 6006 reply refills the message box.
     */
    public static void sendIndex(int value) {
        Message2 msg = PacketSender.newPacket(6006);
        msg.writeInt(value);
        ServerManager.sendToGame(msg);
    }
}
