/*
 * Routes battle, stats, mission and data-loader packets by id, and buffers packets nested in reply
 * 1922 for later. A 1922 packet holds two counted groups of nested packets. readPacketCopy unpacks
 * each one into pendingMain or pendingSecondary. flushPendingMain and flushAll later post every
 * buffered packet as a FightMessageTask through EngineDispatcher.postDeferred. Buffering happens
 * only while GameScreen.instance is shown.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

public final class BattlePacketHandler {
	/**
	 * handlePacket fills these queues and the flush methods empty them; each flush locks on the
	 * queue it drains.
	 */
	private static final LinkedList pendingMain = new LinkedList();
    private static final LinkedList pendingSecondary = new LinkedList();

    public static void flushPendingMain() {
        synchronized (pendingMain) {
            drainQueue(pendingMain);
        }
    }

    /**
     * Polls in FIFO order until the queue is empty, posting each packet as a deferred task.
     * Callers hold the queue's lock.
     */
    private static void drainQueue(LinkedList queue) {
        Packet packet;
        while ((packet = (Packet) queue.poll()) != null) {
            EngineDispatcher.postDeferred(new FightMessageTask(packet));
        }
        queue.clear();
    }
    
    /**
     * The body is the flag, then the mission id as a long.
     */
    public static void sendRequestFlag(boolean flag, long missionId) {
        Message2 msg = PacketSender.newPacket(1912);
        msg.writeBoolean(flag);
        msg.writeLong(missionId);
        ProtocolHandler.sendRequest(msg);
    }
    
    /**
     * Returns true for every listed id and false otherwise.
     */
    public static boolean handlePacket(Packet packet) {
        boolean result = true;

    switch (packet.getId()) {
    case 1914:
        GameScreen.arenaScene.onStatsDetail(packet);
        break;
    case 1915:
        GameScreen.arenaScene.onStatsList(packet);
        break;
    case 1903:
        if (GameScreen.arenaScreen != null) {
            GameScreen.arenaScreen.onMissionUpdate(packet);
        }
        break;
    case 1904:
        GameScreen.arenaScene.onStatsInfo(packet);
        break;
    case 1907:
        GameScreen.arenaScene.onStatsNotice(packet);
        break;
    case 1922:
        // When the main screen is not shown, the nested packets are neither read nor kept.
        if (GameScreen.instance.isShown()) {
            // Counts are read as signed bytes, so a group is unpacked only when its count is 1 to
            // 127. The first group is read in full before the second count.
            byte size = packet.readByte();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    pendingMain.offer(readPacketCopy(packet));
                }
            }
            size = packet.readByte();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    pendingSecondary.offer(readPacketCopy(packet));
                }
            }
        }
        break;
    case 1926:
        GameScreen.arenaScene.getDetailView().update(packet);
        break;
    case 1927:
        GameScreen.arenaScene.getListView().update(packet);
        break;
    case 1928:
        GameScreen.arenaScreen.getPanel().getContent().refresh(packet);
        break;
    case 1919:
        GameScreen.arenaScreen.onMissionReward(packet);
        break;
    case 1902:
        GameScreen.arenaScreen.onMissionList(packet);
        break;
    case 1925:
        GameScreen.arenaScreen.onMissionInfo(packet);
        break;
    case 1910:
        GameScreen.arenaScene.onStatsRank(packet);
        break;
    case 1911:
        GameScreen.arenaScene.onStatsReward(packet);
        break;
    case 1913:
        GameScreen.arenaScene.onStatsChange(packet);
        break;
    case 1608:
        GameScreen.militaryMenu.showKillTargets(packet);
        break;
    case 1609:
        GameScreen.militaryMenu.showCaptureTargets(packet);
        break;
    case 1613:
        GameScreen.militaryMenu.showSkills(packet);
        break;
    case 1614:
        GameScreen.militaryMenu.onSkillStopped(packet);
        break;
    case 1615:
        GameScreen.militaryMenu.onSkillStarted(packet);
        break;
    case 1612:
        GameScreen.killListPanel.setEntries(packet);
        break;
    case 1600:
        GameScreen.dungeonScreen.idleScreen.onInit(packet);
        break;
    case 1601:
        GameScreen.dungeonScreen.idleScreen.onUpdate(packet);
        break;
    case 1602:
        if (GameScreen.dungeonScreen != null && GameScreen.dungeonScreen.idleScreen != null) {
            GameScreen.dungeonScreen.idleScreen.onRefresh(packet);
        }
        break;
    case 1603:
        int nHP = packet.readInt();
        // The packet holds only the new maximum hit points, which are set on the current entity
        // before the tip is hidden.
        Entity.current().maxHitPoints = nHP;
        TipDialog.hideTip();
        break;
    case 1604:
        GameScreen.dungeonScreen.idleScreen.onFinish(packet);
        break;
    case 1605:
        // The packet is read as an int, then a text; onMessage takes them in reverse order.
        int m = packet.readInt();
        String cost = packet.readString();
        GameScreen.dungeonScreen.idleScreen.onMessage(cost, m);
        break;
    case 1606:
        GameScreen.arenaScene.onStatsSync(packet);
        break;
    case 1607:
        GameScreen.entityTracker.releaseAll();
        break;
    case 1610:
        GameScreen.militaryMenu.showMessage(packet);
        break;
    case 1918:
        // A false flag means failure: tips are hidden, the text is shown and the dispatcher is
        // marked ready.
        if (packet.readBoolean()) {
            GameScreen.arenaScreen.onMissionSuccess(packet);
        } else {
            TipDialog.hideAll();
            MessageOverlay.show(packet.readString());
            EngineDispatcher.markReady();
        }
        break;
    default:
        return false;
    }
    return result;
}
    
    

/**
 * Reads a packet embedded in the given one: length, type, id and body.
 */
private static Packet readPacketCopy(Packet src) {
    // The length covers the 1-byte type, the 2-byte id and the body, so it must be at least 3 or
    // an IllegalArgumentException is thrown. Example: length 5000 leaves 4997 body bytes, read as
    // 4096 and then 901. Length 3 gives an empty body.
    int length = src.readInt();
    if (length < 3) {
        throw new IllegalArgumentException("Invalid embedded packet length: " + length);
    }
    byte type = src.readByte();
    short id = src.readShort();
    int remaining = length - 3;
    // Buffer sizes are capped at 4096, so a large length is not allocated in full up front.
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(remaining, 4096));
    byte[] chunk = new byte[Math.min(remaining, 4096)];
    while (remaining > 0) {
        int n = Math.min(remaining, chunk.length);
        // The final, shorter pass gets an array of exact size, because readBytes is given the
        // whole array and no length.
        if (n != chunk.length) {
            chunk = new byte[n];
        }
        src.readBytes(chunk);
        out.write(chunk, 0, n);
        remaining -= n;
    }
    byte[] data = out.toByteArray();
    return new Packet(type, id, data);
}

    
    
    /**
     * Drains the main queue first, then the secondary one, each under its own lock.
     */
    public static void flushAll() {
        flushPendingMain();
        synchronized (pendingSecondary) {
            drainQueue(pendingSecondary);
        }
    }

}
