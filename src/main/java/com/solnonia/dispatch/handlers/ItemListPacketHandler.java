/*
 * Requests item lists from the server and caches the replies, so repeat requests are answered
 * locally. On a cache miss, submitTradeDetailed queues one ItemBatch per expected list in
 * pendingQueue and then sends packet 8002. dispatch polls that queue in FIFO order as each
 * successful 8002 reply arrives, attaches the list, and files the batch in a cache. Flagged
 * batches are kept in itemsById under a long key, and unflagged ones in requestTable under their
 * count. The other senders and replies pass records, details and failures to
 * GameScreen.inventoryScreen, InventoryScreen and MessageOverlay.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.inventory.InventoryScreen;
import com.solnonia.inventory.ItemBatch;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.config.Entity;
import com.solnonia.inventory.RankedPlayer;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.util.IntMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public final class ItemListPacketHandler {
    public static final ItemListPacketHandler instance = new ItemListPacketHandler();
    public static final ItemListPacketHandler handler = instance;
    /**
     * Cache of unflagged batches, keyed by their int count.
     */
    private final IntMap requestTable = new IntMap();
    /**
     * Cache of flagged batches, keyed by their autoboxed long timestamp, which holds the key
     * argument.
     */
    private final HashMap itemsById = new HashMap();
    /**
     * Batches waiting for an 8002 reply, in send order. Replies must arrive in that same order for
     * each list to land on the right batch.
     */
    private final LinkedList pendingQueue = new LinkedList();

    private ItemListPacketHandler() {
    }

    public static void requestList() {
        ProtocolHandler.sendRequest(PacketSender.newPacket(8048));
    }

    public static void requestRecord(long id) {
        Message2 msg = PacketSender.newPacket(8034);
        msg.writeLong(id);
        ProtocolHandler.sendRequest(msg);
    }

    public static void sendCountedRequest(long id, int value) {
        Message2 msg = PacketSender.newPacket(8049);
        msg.writeLong(id);
        msg.writeInt(value);
        ProtocolHandler.sendRequest(msg);
    }

    /**
     * Unlike the other senders here, this goes straight to ServerManager and shows no wait tip.
     * The 8001 reply goes to inventoryScreen.handleRecord.
     */
    public static void sendAcceptUpdate(long id, int value) {
        Message2 msg = PacketSender.newPacket(8001);
        msg.writeLong(id);
        msg.writeInt(value);
        ServerManager.sendToGame(msg);
    }

    /**
     * Single-list form with no pair key, so only the key cache and one queued batch are involved.
     */
    public final void submitTrade(long itemId, boolean flagged, int count, long key) {
        submitTradeDetailed(itemId, flagged, count, key, false, 0L);
    }

    public final void submitTradeDetailed(long itemId, boolean flagged, int count, long key, boolean hasPair, long pairKey) {
        // A flagged request whose count is neither 10001 nor 10006 becomes an unflagged one if the
        // inventory entry for key has nonzero wins. For example, count 5 with wins 3 becomes
        // flagged false and count 3, and is looked up in requestTable under 3.
        if (flagged && count != 10001 && count != 10006) {
            RankedPlayer player = Entity.current().inventory.findById(key);
            if (player != null && player.wins != 0) {
                flagged = false;
                count = player.wins;
            }
        }
        // Show cached lists directly; otherwise queue the request so the reply can be matched in order
        if (flagged) {
            ItemBatch existing = (ItemBatch) this.itemsById.get(key);
            if (hasPair) {
                ItemBatch existingPair = (ItemBatch) this.itemsById.get(pairKey);
                // Both lists must be cached to skip the network. If either is missing, both are
                // requested again and two batches are queued, key first, so the reply's first list
                // matches it.
                if (existing != null && existingPair != null) {
                    ItemGridPanel.scrollHelper.setResultLists(existingPair.items, existing.items);
                    return;
                }
                ItemBatch batch = new ItemBatch();
                batch.itemId = itemId;
                batch.flagged = flagged;
                batch.count = count;
                batch.timestamp = key;
                pendingQueue.offer(batch);
                ItemBatch batch2 = new ItemBatch();
                batch2.itemId = itemId;
                batch2.flagged = flagged;
                batch2.count = count;
                batch2.timestamp = pairKey;
                pendingQueue.offer(batch2);
            } else {
                if (existing != null) {
                    ItemGridPanel.cellTemplate.applyItems(existing.items);
                    return;
                }
                ItemBatch batch = new ItemBatch();
                batch.itemId = itemId;
                batch.flagged = flagged;
                batch.count = count;
                batch.timestamp = key;
                pendingQueue.offer(batch);
            }
        } else {
            // Unflagged lookups use count as the key, so different itemIds with the same count
            // share one cached list.
            ItemBatch existing = (ItemBatch) requestTable.get(count);
            if (existing != null) {
                ItemGridPanel.cellTemplate.applyItems(existing.items);
                return;
            }
            ItemBatch batch = new ItemBatch();
            batch.itemId = itemId;
            batch.flagged = flagged;
            batch.count = count;
            batch.timestamp = key;
            pendingQueue.offer(batch);
        }
        // The body is a long itemId, a boolean flagged and an int count. A long key follows only
        // when flagged, then a boolean hasPair, then a long pairKey only when hasPair.
        Message2 msg = PacketSender.newPacket(8002);
        msg.writeLong(itemId);
        msg.writeBoolean(flagged);
        if (flagged) {
            msg.writeInt(count);
            msg.writeLong(key);
        } else {
            msg.writeInt(count);
        }
        msg.writeBoolean(hasPair);
        if (hasPair) {
            msg.writeLong(pairKey);
        }
        ServerManager.sendToGame(msg);
        TipDialog.show();
    }

    /**
     * Returns true for 8001, 8002, 8004, 8033, 8034, 8048 and 8049, and false otherwise.
     */
    public final boolean dispatch(Packet packet) {
        // handled is an int because it also serves as the loop index for the pair list. Every
        // known case sets it to 1 before breaking, so the result stays correct.
        int handled = 0;
        switch (packet.getId()) {
            case 8001:
                GameScreen.inventoryScreen.handleRecord(packet);
                handled = 1;
                break;
            case 8002:
                TipDialog.hideAll();
                // Success is followed by a byte count, that many strings, and a boolean saying
                // whether a second list follows. A failure reply carries only a message and empties
                // pendingQueue, since it does not say how many batches its request queued.
                if (packet.readBoolean()) {
                    byte count = packet.readByte();
                    ArrayList list = new ArrayList(count);
                    for (int i = 0; i < count; i++) {
                        list.add(packet.readString());
                    }
                    if (packet.readBoolean()) {
                        byte pairCount = packet.readByte();
                        ArrayList pairList = new ArrayList(pairCount);
                        for (; handled < pairCount; handled++) {
                            pairList.add(packet.readString());
                        }
                        // The first queued batch gets the first list and the second gets the pair
                        // list, matching the key-then-pairKey order used when queuing. A batch
                        // missing from the queue is skipped, but the lists are still shown.
                        ItemBatch first = (ItemBatch) pendingQueue.poll();
                        if (first != null) {
                            first.items = list;
                            itemsById.put(first.timestamp, first);
                        }
                        ItemBatch second = (ItemBatch) pendingQueue.poll();
                        if (second != null) {
                            second.items = pairList;
                            itemsById.put(second.timestamp, second);
                        }
                        // The pair list is passed first, the same argument order as the cached
                        // merge in submitTradeDetailed.
                        ItemGridPanel.scrollHelper.setResultLists(pairList, list);
                    } else {
                        ItemBatch next = (ItemBatch) pendingQueue.poll();
                        if (next != null) {
                            next.items = list;
                            // The batch's own flagged value picks the cache, so it is filed where
                            // submitTradeDetailed will later look for it.
                            if (next.flagged) {
                                itemsById.put(next.timestamp, next);
                            } else {
                                requestTable.put(next.count, next);
                            }
                        }
                        ItemGridPanel.cellTemplate.applyItems(list);
                    }
                } else {
                    pendingQueue.clear();
                    MessageOverlay.show(packet.readString());
                }
                handled = 1;
                break;
            // Like 8049, this reply is a success flag, and a message string follows only on
            // failure.
            case 8004:
                TipDialog.hideAll();
                if (!packet.readBoolean()) {
                    MessageOverlay.show(packet.readString());
                }
                handled = 1;
                break;
            case 8033:
                TipDialog.hideAll();
                GameScreen.inventoryScreen.handleList(packet);
                handled = 1;
                break;
            case 8034:
                TipDialog.hideAll();
                GameScreen.inventoryScreen.handleDetail(packet);
                handled = 1;
                break;
            case 8048:
                TipDialog.hideAll();
                InventoryScreen.reportFailure(packet);
                handled = 1;
                break;
            case 8049:
                TipDialog.hideAll();
                if (!packet.readBoolean()) {
                    MessageOverlay.show(packet.readString());
                }
                handled = 1;
                break;
            default:
                break;
        }
        return handled != 0;
    }

    /**
     * Clears only the flagged cache; requestTable and pendingQueue keep their entries.
     */
    public final void clearItems() {
        itemsById.clear();
    }

    /**
     * Boxes to Long to match the keys autoboxed by put; an Integer of the same value would not
     * match.
     */
    public final void removeItem(long id) {
        itemsById.remove(Long.valueOf(id));
    }

    /**
     * Drops the batches still waiting for an 8002 reply, so a late reply fills no cache entry.
     */
    public final void cancel() {
        pendingQueue.clear();
    }

    // Other spellings the game calls
    /** Drops the cached details of one item, so its next tip asks the server again. */
    public final void refresh(long id) {
        removeItem(id);
    }

    public final void clear() {
        clearItems();
    }

    /** 8001: the items of one bag category; the reply goes to inventoryScreen.handleRecord. */
    public static void requestItemInfo(long id, int category) {
        sendAcceptUpdate(id, category);
    }

    /** 8048: expand the bag. */
    public static void sendExpand() {
        requestList();
    }

    /** 8034: the bag capacity; the reply goes to inventoryScreen.handleDetail. */
    public static void requestItems(long id) {
        requestRecord(id);
    }
}
