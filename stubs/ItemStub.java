/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for items: bag, equipment enhance, gems, crafting, star map, spirit training and mount (issue 13). The request and reply layouts are written above each handler.
 */
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ItemStub implements GameServerStub.Area {
    private final GameServerStub server;
    /** The bag tabs of 8053, in seed order: {category, order} and their labels. */
    private final List<int[]> tabs = new ArrayList<>();
    private final List<String> tabLabels = new ArrayList<>();
    /** Each role's bag, by role name (seed 'item' lines; an unseeded role starts empty). */
    private final Map<String, Bag> bags = new HashMap<>();
    private long nextItemId = 130001;

    ItemStub(GameServerStub server) {
        this.server = server;
    }

    /** One item of a bag: the fields of the client's item record (ItemRepository.readItem). */
    static final class Item {
        long id;
        int category;
        int template;
        int icon;
        int grade;
        int stack;
        int level;
        int flags;
        boolean sellable;
        int price;
        String name;
    }

    /** A role's bag: its items by id, its size and its money. */
    static final class Bag {
        final Map<Long, Item> items = new LinkedHashMap<>();
        /** Worn equipment by grade (the equipment slot). */
        final Map<Integer, Item> worn = new HashMap<>();
        int capacity;
        long gold;
    }

    /*
     * Seed lines (stubs/seed.txt, issue 13):
     *   bagtab CATEGORY ORDER LABEL
     *   bagitem ROLE CATEGORY TEMPLATE ICON GRADE STACK LEVEL FLAGS SELLABLE PRICE NAME
     *   baggold ROLE AMOUNT
     */
    @Override
    public boolean seed(String kind, String rest) {
        String[] w = rest.trim().split("\\s+");
        switch (kind) {
            case "bagtab":
                tabs.add(new int[] {Integer.parseInt(w[0]), Integer.parseInt(w[1])});
                tabLabels.add(w[2]);
                return true;
            case "bagitem": {
                Item item = new Item();
                item.id = nextItemId++;
                item.category = Integer.parseInt(w[1]);
                item.template = Integer.parseInt(w[2]);
                item.icon = Integer.parseInt(w[3]);
                item.grade = Integer.parseInt(w[4]);
                item.stack = Integer.parseInt(w[5]);
                item.level = Integer.parseInt(w[6]);
                item.flags = Integer.parseInt(w[7]);
                item.sellable = w[8].equals("1");
                item.price = Integer.parseInt(w[9]);
                item.name = w[10];
                bagOf(w[0]).items.put(item.id, item);
                return true;
            }
            case "baggold":
                bagOf(w[0]).gold = Long.parseLong(w[1]);
                return true;
            default:
                return false;
        }
    }

    private synchronized Bag bagOf(String roleName) {
        Bag bag = bags.get(roleName);
        if (bag == null) {
            bag = new Bag();
            bags.put(roleName, bag);
        }
        // The settings are read once the seed is loaded (seed lines come before the state is set).
        if (bag.capacity == 0 && server.state != null) {
            bag.capacity = server.state.intSetting("bagCapacity");
        }
        return bag;
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        switch (id) {
            case 8001:
                replies.add(itemsOf(role, in));
                return true;
            case 8002:
                replies.add(itemTip(role, in));
                return true;
            case 8033:
                sell(role, in, replies);
                return true;
            case 8034:
                replies.add(capacity(role));
                return true;
            case 8048:
                expand(role, replies);
                return true;
            case 8049:
                use(role, in, replies);
                return true;
            default:
                return false;
        }
    }

    /*
     * 8053 global tables, pushed after entering the world (ProtocolHandler case 8053; every reader
     * in order):
     *   b mapNameCount 0, b iconCount 0, b classCount 0, s text x3 (ServerTexts) "",
     *   z activity false, z activityEnabled false, l flowerPrice, l eggPrice, l dropPrice (settings),
     *   InventoryScreen.showSellItems: b tabCount, tabCount x {i category, s label, b order}
     *     (the seed's bagtab lines),
     *   EnhancePanel.readCooldownData: z ready true, l cooldown 0,
     *   l serverTime,
     *   BonusPanel.loadReward: b state -1 (no draw offered), l countdown 0.
     */
    @Override
    public void enteredWorld(GameServerStub.Session session, GameServerStub.Role role, List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8053);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        for (int i = 0; i < 3; i++) {
            out.writeString("");
        }
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeLong(server.state.intSetting("flowerPrice"));
        out.writeLong(server.state.intSetting("eggPrice"));
        out.writeLong(server.state.intSetting("dropPrice"));
        out.writeByte(tabs.size());
        for (int i = 0; i < tabs.size(); i++) {
            out.writeInt(tabs.get(i)[0]);
            out.writeString(tabLabels.get(i));
            out.writeByte(tabs.get(i)[1]);
        }
        out.writeBoolean(true);
        out.writeLong(0);
        out.writeLong(System.currentTimeMillis());
        out.writeByte(-1);
        out.writeLong(0);
        replies.add(out.frame());
    }

    /** The client's item record (ItemRepository.readItem). */
    private static void writeItem(GameServerStub.Out out, Item item) {
        out.writeString(item.name);
        out.writeByte(item.grade);
        out.writeInt(item.template);
        out.writeLong(item.id);
        out.writeShort(item.stack);
        out.writeShort(item.level);
        out.writeByte(0);
        out.writeBoolean(item.sellable);
        out.writeInt(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeInt(item.icon);
        out.writeByte(item.flags);
        out.writeInt(0);
    }

    /*
     * 8001 the items of one bag tab (PacketHandlerO.sendAcceptUpdate): l roleId, i category.
     * Reply (InventoryScreen.onExpandResult): z ok, i count, count x item record; failure z false,
     * s message.
     */
    private byte[] itemsOf(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        int category = in.readInt();
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8001);
        if (role == null) {
            out.writeBoolean(false);
            out.writeString("请先进入游戏");
            return out.frame();
        }
        List<Item> list = new ArrayList<>();
        for (Item item : bagOf(role.name).items.values()) {
            if (item.category == category) {
                list.add(item);
            }
        }
        out.writeBoolean(true);
        out.writeInt(list.size());
        for (Item item : list) {
            writeItem(out, item);
        }
        return out.frame();
    }

    /*
     * 8002 item tip (PacketHandlerO.submitTradeDetailed): l ownerId, z byId, i count, l key (byId
     * only), z hasPair, l pairKey (hasPair only). By id the item is the bag's (or a worn) item of
     * that id; otherwise count is a template id and any bag item of that template answers.
     * Reply (PacketHandlerO case 8002): z ok, b lineCount, lineCount x s (line 0 the title),
     * z pair false; failure z false, s message.
     */
    private byte[] itemTip(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        boolean byId = in.readByte() != 0;
        int count = in.readInt();
        long key = byId ? in.readLong() : 0;
        Item found = null;
        if (role != null) {
            Bag bag = bagOf(role.name);
            List<Item> all = new ArrayList<>(bag.items.values());
            all.addAll(bag.worn.values());
            for (Item item : all) {
                if (byId ? item.id == key : item.template == count) {
                    found = item;
                    break;
                }
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8002);
        String[] soulTip = found != null || byId ? null : soulCardTip(count);
        if (soulTip != null) {
            return tipLines(out, soulTip);
        }
        if (found == null) {
            out.writeBoolean(false);
            out.writeString("道具不存在");
            return out.frame();
        }
        String[] lines = {found.name, "需要等级：" + found.level, "数量：" + found.stack,
                found.sellable ? "售价：" + found.price + "铜钱" : "不可出售"};
        return tipLines(out, lines);
    }

    private static byte[] tipLines(GameServerStub.Out out, String[] lines) {
        out.writeBoolean(true);
        out.writeByte(lines.length);
        for (String line : lines) {
            out.writeString(line);
        }
        out.writeBoolean(false);
        return out.frame();
    }

    /** A soul card's tip (the soul part's card kinds, issue 14), or null. */
    private String[] soulCardTip(int template) {
        for (GameServerStub.Area area : server.state.areas) {
            if (area instanceof SoulStub) {
                return ((SoulStub) area).tip(template);
            }
        }
        return null;
    }

    /*
     * 8033 sale (InventoryScreen's batch sale and the tip's 出售 through ConfirmHandler): l roleId,
     * i count, count x {h category, l itemId}. Every item must be in the bag and sellable, or
     * nothing is sold. The role gets price x stack for each; the bag change follows as 8051 and
     * 8059. Reply (InventoryScreen.onBatchSellResult): z ok; failure z false, s message.
     */
    private void sell(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        in.readLong();
        int count = in.readInt();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            in.readShort();
            ids.add(in.readLong());
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8033);
        String error = role == null ? "请先进入游戏" : null;
        Bag bag = role == null ? null : bagOf(role.name);
        for (int i = 0; error == null && i < ids.size(); i++) {
            Item item = bag.items.get(ids.get(i));
            if (item == null) {
                error = "道具不存在";
            } else if (!item.sellable) {
                error = item.name + "不能出售";
            }
        }
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        List<Item> removed = new ArrayList<>();
        for (long itemId : ids) {
            Item item = bag.items.remove(itemId);
            bag.gold += (long) item.price * item.stack;
            removed.add(item);
        }
        out.writeBoolean(true);
        replies.add(out.frame());
        replies.add(changes(null, null, removed));
        replies.add(capacityPush(bag));
    }

    /*
     * 8034 bag size (PacketHandlerO.requestRecord): l roleId.
     * Reply (InventoryScreen.applyPlayerInfo): z ok, i capacity, i used; failure z false, s message.
     */
    private byte[] capacity(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8034);
        if (role == null) {
            out.writeBoolean(false);
            out.writeString("请先进入游戏");
            return out.frame();
        }
        Bag bag = bagOf(role.name);
        out.writeBoolean(true);
        out.writeInt(bag.capacity);
        out.writeInt(bag.items.size());
        return out.frame();
    }

    /** 8059 bag size push (ProtocolHandler case 8059): i capacity, i used. */
    private static byte[] capacityPush(Bag bag) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8059);
        out.writeInt(bag.capacity);
        out.writeInt(bag.items.size());
        return out.frame();
    }

    /*
     * 8048 expand the bag (PacketHandlerO.requestList), no body. It adds the setting bagExpandStep
     * cells for bagExpandCost gold, up to bagMaxCapacity. Reply (InventoryScreen.reportFailure):
     * z ok; failure z false, s message; on success 8059 follows.
     */
    private void expand(GameServerStub.Role role, List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8048);
        Bag bag = role == null ? null : bagOf(role.name);
        int cost = server.state.intSetting("bagExpandCost");
        String error = bag == null ? "请先进入游戏"
                : bag.capacity >= server.state.intSetting("bagMaxCapacity") ? "背包已扩充到最大容量"
                : bag.gold < cost ? "铜钱不足，扩容需要" + cost + "铜钱" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        bag.gold -= cost;
        bag.capacity = Math.min(bag.capacity + server.state.intSetting("bagExpandStep"),
                server.state.intSetting("bagMaxCapacity"));
        out.writeBoolean(true);
        replies.add(out.frame());
        replies.add(capacityPush(bag));
    }

    /*
     * 8049 use or equip an item (PacketHandlerO.sendCountedRequest from GeneralScreen.useItem):
     * l itemId, i count. Equipment (category 10001) is worn in the slot of its grade, and what was
     * worn there comes back to the bag; any other item loses count from its stack (gone at 0).
     * Reply (PacketHandlerO case 8049): z ok; failure z false, s message; on success the bag change
     * follows as 8051 and 8059.
     */
    private void use(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        long itemId = in.readLong();
        int count = in.readInt();
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8049);
        Bag bag = role == null ? null : bagOf(role.name);
        Item item = bag == null ? null : bag.items.get(itemId);
        String error = item == null ? "道具不存在"
                : item.level > role.level ? "等级不足，需要" + item.level + "级"
                : count < 1 || count > item.stack ? "数量不足" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        List<Item> added = new ArrayList<>();
        List<Item> changed = new ArrayList<>();
        List<Item> removed = new ArrayList<>();
        if (item.category == 10001) {
            bag.items.remove(item.id);
            removed.add(item);
            Item old = bag.worn.put(item.grade, item);
            if (old != null) {
                bag.items.put(old.id, old);
                added.add(old);
            }
        } else {
            item.stack -= count;
            if (item.stack == 0) {
                bag.items.remove(item.id);
                removed.add(item);
            } else {
                changed.add(item);
            }
        }
        out.writeBoolean(true);
        replies.add(out.frame());
        replies.add(changes(added, changed, removed));
        replies.add(capacityPush(bag));
    }

    /*
     * 8051 bag changes (ProtocolHandler.readTableUpdates), one block per category touched:
     *   b blockCount, blockCount x {i category, b addCount, addCount x {b itemType 0, item record},
     *   b changeCount, changeCount x {l id, h stack, i icon}, b removeCount, removeCount x l id}
     */
    private static byte[] changes(List<Item> added, List<Item> changed, List<Item> removed) {
        Map<Integer, List<List<Item>>> blocks = new LinkedHashMap<>();
        List<List<Item>> kinds = List.of(added == null ? List.of() : added, changed == null ? List.of() : changed,
                removed == null ? List.of() : removed);
        for (int k = 0; k < 3; k++) {
            for (Item item : kinds.get(k)) {
                blocks.computeIfAbsent(item.category, c -> List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>()))
                        .get(k).add(item);
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8051);
        out.writeByte(blocks.size());
        for (Map.Entry<Integer, List<List<Item>>> block : blocks.entrySet()) {
            out.writeInt(block.getKey());
            out.writeByte(block.getValue().get(0).size());
            for (Item item : block.getValue().get(0)) {
                out.writeByte(0);
                writeItem(out, item);
            }
            out.writeByte(block.getValue().get(1).size());
            for (Item item : block.getValue().get(1)) {
                out.writeLong(item.id);
                out.writeShort(item.stack);
                out.writeInt(item.icon);
            }
            out.writeByte(block.getValue().get(2).size());
            for (Item item : block.getValue().get(2)) {
                out.writeLong(item.id);
            }
        }
        return out.frame();
    }
}
