/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for items: bag, sale, equipping, equipment enhance, wash and transfer, gems, crafting and gear upgrade. The request and reply layouts are written above each handler.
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
    /** The attributes a wash may give {kind, max} and their names (seed 'attr' lines). */
    private final List<int[]> attrKinds = new ArrayList<>();
    private final Map<Integer, String> attrNames = new LinkedHashMap<>();
    /** The skills a weapon's skill wash may give {name, text} (seed 'weaponskill' lines). */
    private final List<String[]> skills = new ArrayList<>();
    /** Per role id: when its enhance cooldown runs out (ms). */
    private final Map<Long, Long> cooldownUntil = new HashMap<>();
    private final java.util.Random random = new java.util.Random();
    /** Gem template -> {level, next template, next icon} and the next one's name (seed 'gem' lines). */
    private final Map<Integer, int[]> gemLevels = new HashMap<>();
    private final Map<Integer, String> gemNext = new HashMap<>();
    /** Gear template -> its next tier {template, icon, level, silver, material, count, material icon} and name (seed 'upgrade'). */
    private final Map<Integer, int[]> upgrades = new HashMap<>();
    private final Map<Integer, String> upgradeNames = new HashMap<>();
    /** The crafting recipes (seed 'recipe' lines), in seed order. */
    private final List<Recipe> recipes = new ArrayList<>();

    /** A crafting recipe: what it makes (an equipment item), its price and materials {template, count, icon}. */
    static final class Recipe {
        int slot;
        Item product;
        long price;
        final List<int[]> materials = new ArrayList<>();
    }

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
        /** Enhance level, its washed attributes {kind, tier, value, max} and a wash's groups not yet taken. */
        int enhance;
        final List<int[]> attrs = new ArrayList<>();
        List<List<int[]>> washed;
        /** A weapon's skill and a skill wash not yet taken (indexes of the seed's weaponskill lines, -1 none). */
        int skill = -1;
        int washedSkill = -1;
        /** The gems set in this gear. */
        final List<Item> gems = new ArrayList<>();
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
     * Seed lines (stubs/seed.txt):
     *   bagtab CATEGORY ORDER LABEL
     *   bagitem ROLE CATEGORY TEMPLATE ICON GRADE STACK LEVEL FLAGS SELLABLE PRICE NAME
     *   baggold ROLE AMOUNT
     *   attr KIND MAX NAME
     *   gem TEMPLATE LEVEL NEXT_TEMPLATE NEXT_ICON NEXT_NAME
     *   recipe SLOT TEMPLATE ICON QUALITY GRADE LEVEL PRICE NAME MATERIAL:COUNT:ICON[,...]
     *   weaponskill NAME TEXT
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
            case "gem":
                gemLevels.put(Integer.parseInt(w[0]), new int[] {Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                        Integer.parseInt(w[3])});
                gemNext.put(Integer.parseInt(w[0]), w[4]);
                for (Bag bag : bags.values()) {
                    for (Item item : bag.items.values()) {
                        item.enhance = item.template == Integer.parseInt(w[0]) ? Integer.parseInt(w[1]) : item.enhance;
                    }
                }
                return true;
            case "recipe": {
                Recipe recipe = new Recipe();
                recipe.slot = Integer.parseInt(w[0]);
                recipe.price = Long.parseLong(w[6]);
                Item item = new Item();
                item.category = BAG_GEAR;
                item.template = Integer.parseInt(w[1]);
                item.icon = Integer.parseInt(w[2]);
                item.flags = Integer.parseInt(w[3]);
                item.grade = Integer.parseInt(w[4]);
                item.level = Integer.parseInt(w[5]);
                item.stack = 1;
                item.sellable = true;
                item.name = w[7];
                recipe.product = item;
                for (String material : w[8].split(",")) {
                    String[] m = material.split(":");
                    recipe.materials.add(new int[] {Integer.parseInt(m[0]), Integer.parseInt(m[1]), Integer.parseInt(m[2])});
                }
                recipes.add(recipe);
                return true;
            }
            case "upgrade": {
                int[] plan = new int[7];
                for (int i = 0; i < 7; i++) {
                    plan[i] = Integer.parseInt(w[i + 1]);
                }
                upgrades.put(Integer.parseInt(w[0]), plan);
                upgradeNames.put(Integer.parseInt(w[0]), w[8]);
                return true;
            }
            case "attr":
                attrKinds.add(new int[] {Integer.parseInt(w[0]), Integer.parseInt(w[1])});
                attrNames.put(Integer.parseInt(w[0]), w[2]);
                return true;
            case "weaponskill":
                skills.add(new String[] {w[0], w[1]});
                return true;
            default:
                return false;
        }
    }

    synchronized Bag bagOf(String roleName) {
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
            case 8014:
                replies.add(enhancePanel(role, in));
                return true;
            case 8007:
                enhance(role, in, replies);
                return true;
            case 8023:
                clearCooldown(role, replies);
                return true;
            case 8018:
                wash(role, in, replies);
                return true;
            case 8021:
                replies.add(takeWash(role, in));
                return true;
            case 8019:
                directedWash(role, in, replies);
                return true;
            case 8020:
                skillWash(role, in, replies);
                return true;
            case 8022:
                replies.add(takeSkill(role, in));
                return true;
            case 8043:
                replies.add(gemPanel(role, in));
                return true;
            case 8035:
                replies.add(gemsOf(role, in));
                return true;
            case 8006:
                inlay(role, in, replies);
                return true;
            case 8009:
                unload(role, in, replies);
                return true;
            case 8029:
                replies.add(synthesisCount(role, in));
                return true;
            case 8005:
                synthesize(role, in, replies);
                return true;
            case 8012:
                replies.add(recipesOf(role, in));
                return true;
            case 8041:
                replies.add(materials(role, in));
                return true;
            case 8013:
                craft(role, in, replies);
                return true;
            case 8090:
                replies.add(upgradePlans(role, in));
                return true;
            case 8091:
                upgrade(role, in, replies);
                return true;
            case 8036:
            case 8008:
                transfer(role, id, in, replies);
                return true;
            default:
                return false;
        }
    }

    /*
     * 8053 global tables, pushed after entering the world (ProtocolHandler case 8053; every reader
     * in order):
     *   b nameCount, nameCount x {b kind, s name} (attribute names: the seed's attr lines),
     *   b colourCount, colourCount x {b tier, i colour} (setting tierColours), b classCount 0,
     *   s text x3 (ServerTexts) "",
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
        out.writeByte(attrNames.size());
        for (Map.Entry<Integer, String> name : attrNames.entrySet()) {
            out.writeByte(name.getKey());
            out.writeString(name.getValue());
        }
        String[] colours = server.state.setting("tierColours").trim().split("\\s+");
        out.writeByte(colours[0].isEmpty() ? 0 : colours.length);
        for (int i = 0; i < colours.length && !colours[0].isEmpty(); i++) {
            out.writeByte(i);
            out.writeInt(Integer.decode(colours[i]));
        }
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
        out.writeShort(item.enhance);
        out.writeInt(item.icon);
        out.writeByte(item.flags);
        out.writeInt(0);
    }

    /*
     * 8001 the items of one bag tab (ItemListPacketHandler.sendAcceptUpdate): l roleId, i category.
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
     * 8002 item tip (ItemListPacketHandler.submitTradeDetailed): l ownerId, z byId, i count, l key (byId
     * only), z hasPair, l pairKey (hasPair only). By id the item is the bag's (or a worn) item of
     * that id; otherwise count is a template id and any bag item of that template answers.
     * Reply (ItemListPacketHandler case 8002): z ok, b lineCount, lineCount x s (line 0 the title),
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

    /** A soul card's tip (the soul part's card kinds), or null. */
    private String[] soulCardTip(int template) {
        return server.part(SoulStub.class).tip(template);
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
     * 8034 bag size (ItemListPacketHandler.requestRecord): l roleId.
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
     * 8048 expand the bag (ItemListPacketHandler.requestList), no body. It adds the setting bagExpandStep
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
     * 8049 use or equip an item (ItemListPacketHandler.sendCountedRequest from GeneralScreen.useItem):
     * l itemId, i count. Equipment (category 10001) is worn in the slot of its grade, and what was
     * worn there comes back to the bag; any other item loses count from its stack (gone at 0).
     * Reply (ItemListPacketHandler case 8049): z ok; failure z false, s message; on success the bag change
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
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8051);
        writeChanges(out, blocks(added, changed, removed));
        return out.frame();
    }

    /** The bag changes by category: {added, changed, removed} lists. */
    private static Map<Integer, List<List<Item>>> blocks(List<Item> added, List<Item> changed, List<Item> removed) {
        Map<Integer, List<List<Item>>> blocks = new LinkedHashMap<>();
        List<List<Item>> kinds = List.of(added == null ? List.of() : added, changed == null ? List.of() : changed,
                removed == null ? List.of() : removed);
        for (int k = 0; k < 3; k++) {
            for (Item item : kinds.get(k)) {
                blocks.computeIfAbsent(item.category, c -> List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>()))
                        .get(k).add(item);
            }
        }
        return blocks;
    }

    /** The body of 8051 (ProtocolHandler.readTableUpdates), also carried by the gem replies. */
    private static void writeChanges(GameServerStub.Out out, Map<Integer, List<List<Item>>> blocks) {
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
    }

    // ============ equipment enhance, wash, transfer (EnhancePanel, feature 146) ============

    /** Gear slot of the enhance panel: the bag's equipment or what the role wears (ItemRepository). */
    private static final int BAG_GEAR = 10001;
    private static final int WORN_GEAR = 10006;

    private Item gear(Bag bag, int slot, long itemId) {
        Item item = slot == WORN_GEAR ? null : bag.items.get(itemId);
        if (slot == WORN_GEAR) {
            for (Item worn : bag.worn.values()) {
                item = worn.id == itemId ? worn : item;
            }
        }
        return item == null || item.category != BAG_GEAR ? null : item;
    }

    /** The enhance bonus: attack for weapons (grades 5-7), else defence; its value at a level. */
    private static int bonusKind(Item item) {
        return item.grade >= 5 && item.grade <= 7 ? 1 : 2;
    }

    private static int bonus(Item item, int level) {
        return Math.max(1, item.level) * (10 + 3 * level);
    }

    /** Silver for the next level: enhanceCost, doubled with each level the item has. */
    private long enhanceCost(Item item) {
        return (long) server.state.intSetting("enhanceCost") << item.enhance;
    }

    private synchronized long cooldownLeft(GameServerStub.Role role) {
        return Math.max(0, cooldownUntil.getOrDefault(role.id, 0L) - System.currentTimeMillis());
    }

    /** Enhancing is open while the cooldown left stays under enhanceCooldownMax. */
    private boolean cooldownReady(GameServerStub.Role role) {
        return cooldownLeft(role) < server.state.intSetting("enhanceCooldownMax");
    }

    private ShopStub shop() {
        return server.part(ShopStub.class);
    }

    private static byte[] failure(int id, String message) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, id);
        out.writeBoolean(false);
        out.writeString(message);
        return out.frame();
    }

    /*
     * 8014 the enhance panel's gear of one owner (ProtocolHandler.requestGeneralEquipment):
     * l owner, z general, [z main, [l generalId unless main]]. Not a general: the bag's equipment
     * (slot 10001); the main general (the role): what it wears (slot 10006); the other generals'
     * gear is kept by GeneralStub, so none is listed for them here.
     * Reply (EnhancePanel.readPanelData): z ok, z cooldownReady, l cooldown ms, z skipDetails false,
     *   z superTransfer false, b its VIP level, z batchWash (the role's VIP reaches batchWashVip),
     *   b its VIP level, [b washes of a batch (batchWashCount): batchWash], z twoLines false,
     *   s note, b count, count x s (more notes), l directed wash gold, l skill wash gold, s x3 (the
     *   transfer tab's rule lines), s upgrade title, b itemCount, itemCount x {i slot, l id, s name,
     *   b subTier 0, b grade, h enhance level, b bonus kind, i bonus now, i bonus next, i silver of
     *   the next level, i count 0, [s skill, s skill text: grades 5-7, its weaponskill line or
     *   none], b attrCount, attrCount x
     *   {b kind, b tier, i value, i max}, i icon, l wash silver, b flags}; failure z false, s message.
     */
    private byte[] enhancePanel(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        boolean general = in.readByte() != 0;
        boolean main = general && in.readByte() != 0;
        if (role == null) {
            return failure(8014, "请先进入游戏");
        }
        Bag bag = bagOf(role.name);
        List<Item> list = new ArrayList<>();
        int slot = main ? WORN_GEAR : BAG_GEAR;
        for (Item item : (main ? bag.worn.values() : general ? List.<Item>of() : bag.items.values())) {
            if (item.category == BAG_GEAR) {
                list.add(item);
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8014);
        out.writeBoolean(true);
        out.writeBoolean(cooldownReady(role));
        out.writeLong(cooldownLeft(role));
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeByte(server.state.intSetting("superTransferVip"));
        out.writeBoolean(batchUnlocked(role));
        out.writeByte(server.state.intSetting("batchWashVip"));
        if (batchUnlocked(role)) {
            out.writeByte(server.state.intSetting("batchWashCount"));
        }
        out.writeBoolean(false);
        out.writeString("每次强化花费银币并增加冷却时间");
        out.writeByte(1);
        out.writeString("强化等级不能超过主将等级");
        out.writeLong(server.state.intSetting("directedWashGold"));
        out.writeLong(server.state.intSetting("skillWashGold"));
        out.writeString("普通转移：新装备得到旧装备强化等级减一");
        out.writeString("超级转移：保留全部强化等级，花费金币");
        out.writeString("转移后旧装备强化等级清零");
        out.writeString("装备升级");
        out.writeByte(list.size());
        for (Item item : list) {
            out.writeInt(slot);
            out.writeLong(item.id);
            out.writeString(item.name);
            out.writeByte(0);
            out.writeByte(item.grade);
            out.writeShort(item.enhance);
            out.writeByte(bonusKind(item));
            out.writeInt(bonus(item, item.enhance));
            out.writeInt(bonus(item, item.enhance + 1));
            out.writeInt((int) enhanceCost(item));
            out.writeInt(0);
            if (item.grade >= 5 && item.grade <= 7) {
                out.writeString(item.skill < 0 ? "无技能" : skills.get(item.skill)[0]);
                out.writeString(item.skill < 0 ? "武器技能淬洗可得技能" : skills.get(item.skill)[1]);
            }
            out.writeByte(item.attrs.size());
            for (int[] attr : item.attrs) {
                out.writeByte(attr[0]);
                out.writeByte(attr[1]);
                out.writeInt(attr[2]);
                out.writeInt(attr[3]);
            }
            out.writeInt(item.icon);
            out.writeLong(server.state.intSetting("washCost"));
            out.writeByte(item.flags);
        }
        return out.frame();
    }

    /*
     * 8007 enhance (ProtocolHandler.requestEnhance): l roleId, i slot, l itemId. One level up for
     * enhanceCost silver doubled per level the item has; the level stays below the role's; each
     * enhance adds enhanceCooldown ms to the role's cooldown, and none is taken while that is at
     * enhanceCooldownMax or more.
     * Reply (EnhancePanel.readSmeltResult): z ok, z cooldownReady, l cooldown ms, s message "",
     *   h new level, i silver of the next, i count 0, i bonus at the next level; failure z false,
     *   s message. The silver (8601 slot 1) follows.
     */
    private void enhance(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        in.readLong();
        int slot = in.readInt();
        long itemId = in.readLong();
        Item item = role == null ? null : gear(bagOf(role.name), slot, itemId);
        long[] money = role == null ? null : shop().moneyOf(role);
        String error = item == null ? "装备不存在"
                : item.enhance >= role.level ? "装备的强化等级不能超过主将的等级！"
                : !cooldownReady(role) ? "冷却时间未到"
                : money[1] < enhanceCost(item) ? "银币不足，强化需要" + enhanceCost(item) + "银币" : null;
        if (error != null) {
            replies.add(failure(8007, error));
            return;
        }
        synchronized (this) {
            money[1] -= enhanceCost(item);
            item.enhance++;
            cooldownUntil.put(role.id, System.currentTimeMillis() + cooldownLeft(role)
                    + server.state.intSetting("enhanceCooldown"));
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8007);
        out.writeBoolean(true);
        out.writeBoolean(cooldownReady(role));
        out.writeLong(cooldownLeft(role));
        out.writeString("");
        out.writeShort(item.enhance);
        out.writeInt((int) enhanceCost(item));
        out.writeInt(0);
        out.writeInt(bonus(item, item.enhance + 1));
        replies.add(out.frame());
        replies.add(shop().moneyUpdate(role, 1));
    }

    /*
     * 8023 clear the enhance cooldown (ProtocolHandler.requestClearCooldown): l roleId. It costs
     * cooldownGold gold (8601 slot 3) per started minute left.
     * Reply (EnhancePanel.readClearCooldownResult): z ok, l gold paid; failure z false, s message.
     */
    private void clearCooldown(GameServerStub.Role role, List<byte[]> replies) {
        long left = role == null ? 0 : cooldownLeft(role);
        long cost = (left + 59999) / 60000 * server.state.intSetting("cooldownGold");
        long[] money = role == null ? null : shop().moneyOf(role);
        String error = role == null ? "请先进入游戏" : left == 0 ? "没有冷却时间"
                : money[3] < cost ? "金币不足，需要" + cost + "金币" : null;
        if (error != null) {
            replies.add(failure(8023, error));
            return;
        }
        synchronized (this) {
            money[3] -= cost;
            cooldownUntil.remove(role.id);
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8023);
        out.writeBoolean(true);
        out.writeLong(cost);
        replies.add(out.frame());
        replies.add(shop().moneyUpdate(role, 3));
    }

    /** Batch washes open at the role's VIP level batchWashVip (ShopStub's VIP levels). */
    private boolean batchUnlocked(GameServerStub.Role role) {
        return shop().vipOf(role) >= server.state.intSetting("batchWashVip");
    }

    /** Up to three different attributes of the seed's attr lines, each of tier 1-4 and a value up to its max times tier / 4. */
    private List<int[]> roll() {
        List<int[]> kinds = new ArrayList<>(attrKinds);
        kinds.removeIf(kind -> kind[1] == 0);
        java.util.Collections.shuffle(kinds, random);
        List<int[]> rolled = new ArrayList<>();
        for (int[] kind : kinds.subList(0, Math.min(3, kinds.size()))) {
            rolled.add(rollAttr(kind));
        }
        return rolled;
    }

    private int[] rollAttr(int[] kind) {
        int tier = 1 + random.nextInt(4);
        int max = kind[1] * tier / 4;
        return new int[] {kind[0], tier, 1 + random.nextInt(Math.max(1, max)), max};
    }

    /** The gear's attributes with the one of that kind rolled again, or null without it. */
    private List<int[]> rollDirected(Item item, int kind) {
        List<int[]> rolled = new ArrayList<>();
        boolean found = false;
        for (int[] attr : item.attrs) {
            int[] again = attr;
            for (int[] known : attrKinds) {
                again = attr[0] == kind && known[0] == kind ? rollAttr(known) : again;
            }
            found |= attr[0] == kind;
            rolled.add(again);
        }
        return found ? rolled : null;
    }

    /*
     * Reply of 8018 and 8019 (EnhancePanel.readAttributeSets): z ok, b groupCount, groupCount x
     * {b group (1, 2, ...), b attrCount, attrCount x {b kind, b tier, i value, i max}}; failure
     * z false, s message. The groups wait for 8021 to take one.
     */
    private byte[] washGroups(int id, List<List<int[]>> groups) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, id);
        out.writeBoolean(true);
        out.writeByte(groups.size());
        for (int g = 0; g < groups.size(); g++) {
            out.writeByte(g + 1);
            out.writeByte(groups.get(g).size());
            for (int[] attr : groups.get(g)) {
                out.writeByte(attr[0]);
                out.writeByte(attr[1]);
                out.writeInt(attr[2]);
                out.writeInt(attr[3]);
            }
        }
        return out.frame();
    }

    /*
     * 8018 normal wash (ProtocolHandler.requestPolish): l roleId, i slot, l itemId, z batch. One
     * roll (roll()) for washCost silver; a batch (batch tab, VIP batchWashVip) rolls
     * batchWashCount groups for as many times washCost. Reply: washGroups; 8601 follows.
     */
    private void wash(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        in.readLong();
        int slot = in.readInt();
        Item item = role == null ? null : gear(bagOf(role.name), slot, in.readLong());
        boolean batch = in.readByte() != 0;
        int count = batch ? server.state.intSetting("batchWashCount") : 1;
        long cost = (long) count * server.state.intSetting("washCost");
        long[] money = role == null ? null : shop().moneyOf(role);
        String error = item == null ? "装备不存在"
                : batch && !batchUnlocked(role) ? "VIP" + server.state.intSetting("batchWashVip") + "以上才可使用！"
                : money[1] < cost ? "银币不足，淬洗需要" + cost + "银币" : null;
        if (error != null) {
            replies.add(failure(8018, error));
            return;
        }
        List<List<int[]>> groups = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            groups.add(roll());
        }
        synchronized (this) {
            money[1] -= cost;
            item.washed = groups;
        }
        replies.add(washGroups(8018, groups));
        replies.add(shop().moneyUpdate(role, 1));
    }

    /*
     * 8019 directed wash (ProtocolHandler.requestAttributePolish): l roleId, i slot, l itemId,
     * z batch, h attribute kind. The gear's attribute of that kind is rolled again, the others
     * kept, for directedWashGold gold; a batch (VIP batchWashVip) rolls batchWashCount groups for
     * as many times that. Reply: washGroups; 8601 (gold) follows.
     */
    private void directedWash(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        in.readLong();
        int slot = in.readInt();
        Item item = role == null ? null : gear(bagOf(role.name), slot, in.readLong());
        boolean batch = in.readByte() != 0;
        int kind = in.readShort();
        int count = batch ? server.state.intSetting("batchWashCount") : 1;
        long cost = (long) count * server.state.intSetting("directedWashGold");
        long[] money = role == null ? null : shop().moneyOf(role);
        String error = item == null ? "装备不存在"
                : rollDirected(item, kind) == null ? "装备没有这个属性"
                : batch && !batchUnlocked(role) ? "VIP" + server.state.intSetting("batchWashVip") + "以上才可使用！"
                : money[3] < cost ? "金币不足，定向淬洗需要" + cost + "金币" : null;
        if (error != null) {
            replies.add(failure(8019, error));
            return;
        }
        List<List<int[]>> groups = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            groups.add(rollDirected(item, kind));
        }
        synchronized (this) {
            money[3] -= cost;
            item.washed = groups;
        }
        replies.add(washGroups(8019, groups));
        replies.add(shop().moneyUpdate(role, 3));
    }

    /*
     * 8021 take a wash's group (ProtocolHandler.requestReplaceAttributes): l roleId, i slot,
     * l itemId, h group. Reply (EnhancePanel.readReplaceResult): z ok; failure z false, s message.
     */
    private byte[] takeWash(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        int slot = in.readInt();
        Item item = role == null ? null : gear(bagOf(role.name), slot, in.readLong());
        int group = in.readShort();
        if (item == null || item.washed == null || group < 1 || group > item.washed.size()) {
            return failure(8021, item == null ? "装备不存在" : "请先淬洗");
        }
        synchronized (this) {
            item.attrs.clear();
            item.attrs.addAll(item.washed.get(group - 1));
            item.washed = null;
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8021);
        out.writeBoolean(true);
        return out.frame();
    }

    /*
     * 8020 weapon skill wash (ProtocolHandler.requestSkillPolish): l roleId, i slot, l itemId.
     * Weapons (grades 5-7) only; for skillWashGold gold one of the seed's weaponskill lines other
     * than the weapon's own, waiting for 8022 to take it.
     * Reply (EnhancePanel.readSkillSmeltResult): z ok, i skill (its line's index), s name, s text;
     *   failure z false, s message. 8601 (gold) follows.
     */
    private void skillWash(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        in.readLong();
        int slot = in.readInt();
        Item item = role == null ? null : gear(bagOf(role.name), slot, in.readLong());
        long cost = server.state.intSetting("skillWashGold");
        long[] money = role == null ? null : shop().moneyOf(role);
        String error = item == null ? "装备不存在"
                : item.grade < 5 || item.grade > 7 || skills.size() < 2 ? "不是主武器！"
                : money[3] < cost ? "金币不足，武器技能淬洗需要" + cost + "金币" : null;
        if (error != null) {
            replies.add(failure(8020, error));
            return;
        }
        int skill = random.nextInt(skills.size() - (item.skill < 0 ? 0 : 1));
        skill += item.skill >= 0 && skill >= item.skill ? 1 : 0;
        synchronized (this) {
            money[3] -= cost;
            item.washedSkill = skill;
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8020);
        out.writeBoolean(true);
        out.writeInt(skill);
        out.writeString(skills.get(skill)[0]);
        out.writeString(skills.get(skill)[1]);
        replies.add(out.frame());
        replies.add(shop().moneyUpdate(role, 3));
    }

    /*
     * 8022 take the skill wash's skill (SkillLearnDialog's 替换): l roleId, i slot, l itemId.
     * Reply (EnhancePanel.readSkillReplaceResult): z ok; failure z false, s message.
     */
    private byte[] takeSkill(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        int slot = in.readInt();
        Item item = role == null ? null : gear(bagOf(role.name), slot, in.readLong());
        if (item == null || item.washedSkill < 0) {
            return failure(8022, item == null ? "装备不存在" : "请先淬洗");
        }
        synchronized (this) {
            item.skill = item.washedSkill;
            item.washedSkill = -1;
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8022);
        out.writeBoolean(true);
        return out.frame();
    }

    /*
     * 8036 transfer preview and 8008 transfer (ProtocolHandler.requestTransferPreview/Confirm):
     * l roleId, i slot, l oldId, i slot, l newId, z withGems, z super. The new gear gets the old
     * one's level less one (super: all of it, for transferGold gold), never below its own; the old
     * gear goes back to level 0.
     * Reply 8036 (EnhancePanel.readTransferPreview): z ok, z super, h new level, [l gold: super].
     * Reply 8008 (readTransferResult): z ok, then old and new gear {h level, b bonus kind,
     *   i bonus now, i bonus next, i silver of the next level}. Failure z false, s message.
     */
    private void transfer(GameServerStub.Role role, int id, GameServerStub.In in, List<byte[]> replies) {
        in.readLong();
        Bag bag = role == null ? null : bagOf(role.name);
        int slot = in.readInt();
        Item from = bag == null ? null : gear(bag, slot, in.readLong());
        slot = in.readInt();
        Item to = bag == null ? null : gear(bag, slot, in.readLong());
        in.readByte();
        boolean superTransfer = in.readByte() != 0;
        long gold = superTransfer ? server.state.intSetting("transferGold") : 0;
        long[] money = role == null ? null : shop().moneyOf(role);
        String error = from == null || to == null ? "装备不存在" : from == to ? "请选择另一件装备"
                : from.enhance == 0 ? "旧装备没强化过不能转移！"
                : money[3] < gold ? "金币不足，需要" + gold + "金币" : null;
        if (error != null) {
            replies.add(failure(id, error));
            return;
        }
        int level = Math.max(to.enhance, superTransfer ? from.enhance : from.enhance - 1);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, id);
        out.writeBoolean(true);
        if (id == 8036) {
            out.writeBoolean(superTransfer);
            out.writeShort(level);
            if (superTransfer) {
                out.writeLong(gold);
            }
            replies.add(out.frame());
            return;
        }
        synchronized (this) {
            money[3] -= gold;
            to.enhance = level;
            from.enhance = 0;
        }
        for (Item item : List.of(from, to)) {
            out.writeShort(item.enhance);
            out.writeByte(bonusKind(item));
            out.writeInt(bonus(item, item.enhance));
            out.writeInt(bonus(item, item.enhance + 1));
            out.writeInt((int) enhanceCost(item));
        }
        replies.add(out.frame());
        if (superTransfer) {
            replies.add(shop().moneyUpdate(role, 3));
        }
    }

    // ============ gem inlay and synthesis (GemInlayScreen, features 502/530) ============

    /** A gem's level: its seed gem line's, 1 for a gem no line names. */
    private int gemLevel(Item gem) {
        return gemLevels.containsKey(gem.template) ? gemLevels.get(gem.template)[0] : 1;
    }

    /** A gear's gems (GemInlayScreen.readEquipGems): b slots (setting gemSlots), b count, count x {b kind, i template, i icon}. */
    private void writeGems(GameServerStub.Out out, Item gear) {
        out.writeByte(server.state.intSetting("gemSlots"));
        out.writeByte(gear.gems.size());
        for (Item gem : gear.gems) {
            out.writeByte(gem.grade);
            out.writeInt(gem.template);
            out.writeInt(gem.icon);
        }
    }

    /*
     * 8043 the inlay tab's gear of one owner (ProtocolHandler.requestGeneralEquips): l owner,
     * z general, [z main, [l generalId unless main]]; the same owners as 8014.
     * Reply (GemInlayScreen.onGeneralEquipsReceived): z ok, z ready true, b count, count x {i slot,
     *   l id, b subTier 0, b grade, h enhance level, i icon, gems, b tier 0}, b lineCount, lines (the
     *   gem bonuses of the gear listed), b highest gem level (setting gemMaxLevel); failure z false,
     *   s message.
     */
    private byte[] gemPanel(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        boolean general = in.readByte() != 0;
        boolean main = general && in.readByte() != 0;
        if (role == null) {
            return failure(8043, "请先进入游戏");
        }
        Bag bag = bagOf(role.name);
        List<Item> list = new ArrayList<>();
        for (Item item : (main ? bag.worn.values() : general ? List.<Item>of() : bag.items.values())) {
            if (item.category == BAG_GEAR) {
                list.add(item);
            }
        }
        int gems = 0;
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8043);
        out.writeBoolean(true);
        out.writeBoolean(true);
        out.writeByte(list.size());
        for (Item item : list) {
            out.writeInt(main ? WORN_GEAR : BAG_GEAR);
            out.writeLong(item.id);
            out.writeByte(0);
            out.writeByte(item.grade);
            out.writeShort(item.enhance);
            out.writeInt(item.icon);
            writeGems(out, item);
            out.writeByte(0);
            gems += item.gems.size();
        }
        out.writeByte(1);
        out.writeString("已镶嵌宝石：" + gems + "颗");
        out.writeByte(server.state.intSetting("gemMaxLevel"));
        return out.frame();
    }

    /*
     * 8035 one gear's gems (ProtocolHandler.requestEquipGems): l roleId, i slot, l gearId.
     * Reply (GemInlayScreen.onEquipGemsReceived): z ok, gems; failure z false, s message.
     */
    private byte[] gemsOf(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        int slot = in.readInt();
        Item gear = role == null ? null : gear(bagOf(role.name), slot, in.readLong());
        if (gear == null) {
            return failure(8035, "装备不存在");
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8035);
        out.writeBoolean(true);
        writeGems(out, gear);
        return out.frame();
    }

    /*
     * 8006 inlay (ProtocolHandler.requestInlay): l roleId, i slot, l gearId, l gemId. One piece of
     * the bag's gem goes into the gear while it has a free slot (gemSlots) and no gem of that kind.
     * Reply (GemInlayScreen.onInlayResult): z ok, the bag change (8051's body); failure z false,
     * s message.
     */
    private void inlay(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        in.readLong();
        int slot = in.readInt();
        Bag bag = role == null ? null : bagOf(role.name);
        Item gear = bag == null ? null : gear(bag, slot, in.readLong());
        Item gem = bag == null ? null : bag.items.get(in.readLong());
        String error = gear == null ? "装备不存在" : gem == null || gem.category != 10003 ? "宝石不存在"
                : gear.gems.size() >= server.state.intSetting("gemSlots") ? "装备已镶满宝石！" : null;
        for (Item set : gear == null ? List.<Item>of() : gear.gems) {
            error = error == null && set.grade == gem.grade ? "不能镶嵌相同的宝石！" : error;
        }
        if (error != null) {
            replies.add(failure(8006, error));
            return;
        }
        Item piece = copy(gem, 1);
        List<Item> changed = new ArrayList<>();
        List<Item> removed = new ArrayList<>();
        synchronized (this) {
            gear.gems.add(piece);
            takeFrom(bag, gem, 1, changed, removed);
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8006);
        out.writeBoolean(true);
        writeChanges(out, blocks(null, changed, removed));
        replies.add(out.frame());
        replies.add(capacityPush(bag));
    }

    /** A new item like the given one, of count pieces and a new id. */
    private synchronized Item copy(Item from, int count) {
        Item item = new Item();
        item.id = nextItemId++;
        item.category = from.category;
        item.template = from.template;
        item.icon = from.icon;
        item.grade = from.grade;
        item.stack = count;
        item.level = from.level;
        item.flags = from.flags;
        item.sellable = from.sellable;
        item.price = from.price;
        item.name = from.name;
        item.enhance = from.enhance;
        return item;
    }

    /** Takes count pieces of a bag item, noting it as changed, or removed when none is left. */
    private static void takeFrom(Bag bag, Item item, int count, List<Item> changed, List<Item> removed) {
        item.stack -= count;
        if (item.stack > 0) {
            changed.add(item);
        } else {
            bag.items.remove(item.id);
            removed.add(item);
        }
    }

    /** Puts pieces into the bag: onto a stack of the same template, or as a new item. */
    private static void putIn(Bag bag, Item pieces, List<Item> added, List<Item> changed) {
        for (Item item : bag.items.values()) {
            if (item.template == pieces.template && item.category == pieces.category) {
                item.stack += pieces.stack;
                changed.add(item);
                return;
            }
        }
        bag.items.put(pieces.id, pieces);
        added.add(pieces);
    }

    /*
     * 8009 take gems out (ProtocolHandler.requestUnload): l roleId, i slot, l gearId, z all,
     * [i the gem's place among the gear's gems (as 8035 lists them) unless all]. The gems go back
     * to the bag.
     * Reply (GemInlayScreen.onUnloadResult): z ok, the bag change (8051's body); failure z false,
     * s message.
     */
    private void unload(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        in.readLong();
        int slot = in.readInt();
        Bag bag = role == null ? null : bagOf(role.name);
        Item gear = bag == null ? null : gear(bag, slot, in.readLong());
        boolean all = in.readByte() != 0;
        int place = all ? -1 : in.readInt();
        List<Item> out = new ArrayList<>();
        for (Item gem : gear == null ? List.<Item>of() : gear.gems) {
            if (all || gear.gems.indexOf(gem) == place) {
                out.add(gem);
            }
        }
        if (out.isEmpty()) {
            replies.add(failure(8009, gear == null ? "装备不存在" : "没有可卸载的宝石"));
            return;
        }
        List<Item> added = new ArrayList<>();
        List<Item> changed = new ArrayList<>();
        synchronized (this) {
            for (Item gem : out) {
                gear.gems.remove(gem);
                putIn(bag, gem, added, changed);
            }
        }
        GameServerStub.Out reply = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8009);
        reply.writeBoolean(true);
        writeChanges(reply, blocks(added, changed, null));
        replies.add(reply.frame());
        replies.add(capacityPush(bag));
    }

    /*
     * 8029 what a gem makes (ProtocolHandler.requestSynthesisCount): l roleId, l gemId. gemsPerSynthesis
     * pieces of one level make one of the next (the seed's gem line of that template).
     * Reply (GemInlayScreen.onSynthesisCountReceived): z ok, i next template, i next icon, b the
     *   most that can be made; failure z false, s message.
     */
    private byte[] synthesisCount(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        Item gem = role == null ? null : bagOf(role.name).items.get(in.readLong());
        int per = server.state.intSetting("gemsPerSynthesis");
        if (gem == null || !gemLevels.containsKey(gem.template) || gem.stack < per) {
            return failure(8029, gem == null ? "宝石不存在" : gemLevels.containsKey(gem.template) ? "宝石不足！" : "宝石已经是最高级了！");
        }
        int[] next = gemLevels.get(gem.template);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8029);
        out.writeBoolean(true);
        out.writeInt(next[1]);
        out.writeInt(next[2]);
        out.writeByte(Math.min(127, gem.stack / per));
        return out.frame();
    }

    /*
     * 8005 synthesis (ProtocolHandler.requestSynthesize): l roleId, l gemId, i count. Each of count
     * takes gemsPerSynthesis pieces and gives one of the next level, for synthesisCost silver.
     * Reply (GemInlayScreen.onSynthesizeResult): z ok, the bag change (8051's body); failure
     * z false, s message. The silver (8601 slot 1) follows.
     */
    private void synthesize(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        in.readLong();
        Bag bag = role == null ? null : bagOf(role.name);
        Item gem = bag == null ? null : bag.items.get(in.readLong());
        int count = in.readInt();
        int per = server.state.intSetting("gemsPerSynthesis");
        long cost = (long) count * server.state.intSetting("synthesisCost");
        long[] money = role == null ? null : shop().moneyOf(role);
        String error = gem == null ? "宝石不存在" : !gemLevels.containsKey(gem.template) ? "宝石已经是最高级了！"
                : count < 1 || gem.stack < count * per ? "宝石不足！"
                : money[1] < cost ? "银币不足，合成需要" + cost + "银币" : null;
        if (error != null) {
            replies.add(failure(8005, error));
            return;
        }
        int[] next = gemLevels.get(gem.template);
        Item made = copy(gem, count);
        made.template = next[1];
        made.icon = next[2];
        made.name = gemNext.get(gem.template);
        made.enhance = next[0] + 1;
        List<Item> added = new ArrayList<>();
        List<Item> changed = new ArrayList<>();
        List<Item> removed = new ArrayList<>();
        synchronized (this) {
            money[1] -= cost;
            takeFrom(bag, gem, count * per, changed, removed);
            putIn(bag, made, added, changed);
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8005);
        out.writeBoolean(true);
        writeChanges(out, blocks(added, changed, removed));
        replies.add(out.frame());
        replies.add(capacityPush(bag));
        replies.add(shop().moneyUpdate(role, 1));
    }

    // ============ crafting (CraftScreen, feature 500) ============

    private Recipe recipe(int template) {
        for (Recipe recipe : recipes) {
            recipe = recipe.product.template == template ? recipe : null;
            if (recipe != null) {
                return recipe;
            }
        }
        return null;
    }

    /** How many pieces of a template the bag holds. */
    private static int owned(Bag bag, int template) {
        int count = 0;
        for (Item item : bag.items.values()) {
            count += item.template == template ? item.stack : 0;
        }
        return count;
    }

    /*
     * 8012 the recipes of one slot (ProtocolHandler.requestSlotRecipes): l roleId, h slot.
     * Reply (CraftScreen.onRecipesReceived): z ok, i count, count x {i template, s name, b quality,
     *   b grade, h level, l silver, i icon}; failure z false, s message.
     */
    private byte[] recipesOf(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        int slot = in.readShort();
        List<Recipe> list = new ArrayList<>();
        for (Recipe recipe : recipes) {
            if (recipe.slot == slot) {
                list.add(recipe);
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8012);
        out.writeBoolean(true);
        out.writeInt(list.size());
        for (Recipe recipe : list) {
            out.writeInt(recipe.product.template);
            out.writeString(recipe.product.name);
            out.writeByte(recipe.product.flags);
            out.writeByte(recipe.product.grade);
            out.writeShort(recipe.product.level);
            out.writeLong(recipe.price);
            out.writeInt(recipe.product.icon);
        }
        return out.frame();
    }

    /*
     * 8041 a recipe's materials (ProtocolHandler.sendRequest(long, int)): l roleId, i template.
     * Reply (CraftScreen.onMaterialsReceived): z ok, i 1, {i quantity 1, b count, count x
     *   {i template, i required, i owned (the bag's pieces), i icon}, b slot}; failure z false, s message.
     */
    private byte[] materials(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        Recipe recipe = recipe(in.readInt());
        if (role == null || recipe == null) {
            return failure(8041, "没有这个打造配方");
        }
        Bag bag = bagOf(role.name);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8041);
        out.writeBoolean(true);
        out.writeInt(1);
        out.writeInt(1);
        out.writeByte(recipe.materials.size());
        for (int[] material : recipe.materials) {
            out.writeInt(material[0]);
            out.writeInt(material[1]);
            out.writeInt(owned(bag, material[0]));
            out.writeInt(material[2]);
        }
        out.writeByte(recipe.slot);
        return out.frame();
    }

    /*
     * 8013 craft (ProtocolHandler.requestCraft): l roleId, i template, i quantity. Takes the
     * materials from the bag and the price in silver, and puts the equipment into the bag.
     * Reply (CraftScreen.onCraftResult): z ok, the bag change (8051's body); failure z false,
     * s message. The silver (8601 slot 1) follows.
     */
    private void craft(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        in.readLong();
        Recipe recipe = recipe(in.readInt());
        int quantity = Math.max(1, in.readInt());
        Bag bag = role == null ? null : bagOf(role.name);
        long[] money = role == null ? null : shop().moneyOf(role);
        String error = bag == null || recipe == null ? "没有这个打造配方"
                : recipe.product.level > role.level ? "等级不足，需要" + recipe.product.level + "级"
                : bag.items.size() >= bag.capacity ? "背包已满"
                : money[1] < recipe.price * quantity ? "银币不足，打造需要" + recipe.price * quantity + "银币" : null;
        for (int[] material : recipe == null ? List.<int[]>of() : recipe.materials) {
            error = error == null && owned(bag, material[0]) < material[1] * quantity ? "材料不足！" : error;
        }
        if (error != null) {
            replies.add(failure(8013, error));
            return;
        }
        List<Item> added = new ArrayList<>();
        List<Item> changed = new ArrayList<>();
        List<Item> removed = new ArrayList<>();
        synchronized (this) {
            money[1] -= recipe.price * quantity;
            for (int[] material : recipe.materials) {
                int left = material[1] * quantity;
                for (Item item : new ArrayList<>(bag.items.values())) {
                    int take = item.template == material[0] ? Math.min(left, item.stack) : 0;
                    if (take > 0) {
                        takeFrom(bag, item, take, changed, removed);
                        left -= take;
                    }
                }
            }
            for (int i = 0; i < quantity; i++) {
                Item made = copy(recipe.product, 1);
                bag.items.put(made.id, made);
                added.add(made);
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8013);
        out.writeBoolean(true);
        writeChanges(out, blocks(added, changed, removed));
        replies.add(out.frame());
        replies.add(capacityPush(bag));
        replies.add(shop().moneyUpdate(role, 1));
    }

    /** The gear of that id in the bag or worn, or null. */
    private Item gearById(Bag bag, long itemId) {
        Item item = bag.items.get(itemId);
        for (Item worn : bag.worn.values()) {
            item = worn.id == itemId ? worn : item;
        }
        return item;
    }

    /** How many pieces of that template the bag holds. */
    private static int countOf(Bag bag, int template) {
        int count = 0;
        for (Item item : bag.items.values()) {
            count += item.template == template ? item.stack : 0;
        }
        return count;
    }

    /*
     * 8090 upgrade plans of a gear (ProtocolHandler.requestUpgradePlans): l itemId. Its next tier
     * (seed 'upgrade'), if it has one.
     * Reply (UpgradeScreen.loadUpgradeData): z ok, i groups 1, {i next template, i icon, h level,
     *   b subTier 0, s name, i plans 1, {i silver, i materials 1, {i template, i needed, i owned,
     *   i icon}}}; failure z false, s message.
     */
    private byte[] upgradePlans(GameServerStub.Role role, GameServerStub.In in) {
        Item item = role == null ? null : gearById(bagOf(role.name), in.readLong());
        int[] plan = item == null ? null : upgrades.get(item.template);
        if (plan == null) {
            return failure(8090, item == null ? "装备不存在" : "该装备已是最高品阶");
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8090);
        out.writeBoolean(true);
        out.writeInt(1);
        out.writeInt(plan[0]);
        out.writeInt(plan[1]);
        out.writeShort(plan[2]);
        out.writeByte(0);
        out.writeString(upgradeNames.get(item.template));
        out.writeInt(1);
        out.writeInt(plan[3]);
        out.writeInt(1);
        out.writeInt(plan[4]);
        out.writeInt(plan[5]);
        out.writeInt(countOf(bagOf(role.name), plan[4]));
        out.writeInt(plan[6]);
        return out.frame();
    }

    /*
     * 8091 upgrade (ProtocolHandler.sendRequest(l, i, i)): l itemId, i next template, i silver. The
     * gear becomes its next tier for the plan's silver and materials, taken from the bag.
     * Reply (UpgradeScreen.onUpgradeDone): z ok; failure z false, s message. The silver (8601
     * slot 1) follows.
     */
    private void upgrade(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        Bag bag = role == null ? null : bagOf(role.name);
        Item item = bag == null ? null : gearById(bag, in.readLong());
        int[] plan = item == null ? null : upgrades.get(item.template);
        int next = in.readInt();
        long[] money = role == null ? null : shop().moneyOf(role);
        String error = plan == null || plan[0] != next ? "装备不能升级"
                : money[1] < plan[3] ? "银币不足，升级需要" + plan[3] + "银币"
                : countOf(bag, plan[4]) < plan[5] ? "材料不足，升级需要" + plan[5] + "个材料" : null;
        if (error != null) {
            replies.add(failure(8091, error));
            return;
        }
        synchronized (this) {
            money[1] -= plan[3];
            int left = plan[5];
            for (java.util.Iterator<Item> it = bag.items.values().iterator(); it.hasNext() && left > 0;) {
                Item piece = it.next();
                int taken = piece.template == plan[4] ? Math.min(left, piece.stack) : 0;
                piece.stack -= taken;
                left -= taken;
                if (taken > 0 && piece.stack == 0) {
                    it.remove();
                }
            }
            item.name = upgradeNames.get(item.template);
            item.template = plan[0];
            item.icon = plan[1];
            item.level = plan[2];
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8091);
        out.writeBoolean(true);
        replies.add(out.frame());
        replies.add(shop().moneyUpdate(role, 1));
    }
}
