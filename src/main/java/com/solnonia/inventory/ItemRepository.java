/*
 * Keeps the player's items twice: in a HashMap by id for lookup and in one sorted list for each
 * category value 10001 to 10004. New items are registered through addItem, which first removes any
 * entry with the same id and then re-sorts its category list; removeItem undoes both. Categories
 * 10005 and 10006 are never stored. getItemsByType returns a re-sorted read-only view, and
 * getSortedItems returns a sorted copy.
 */
package com.solnonia.inventory;
import com.cyvolia.kvm.engine.net.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 背包仓库 — 管理玩家道具数据
 * <p>维护按类型分类的道具列表，
 * 支持按道具ID快速查找，提供增删查操作和排序功能。
 */
public final class ItemRepository {
    /** 已占用格数 */
    public int sortMode;
    /** 最大容量 */
    public int capacity;
    /**
     * 道具ID→道具对象快速查找表
     */
    private final HashMap itemsById;
    /**
     * 10002 类道具列表
     */
    private final ArrayList consumables;
    /**
     * 装备列表
     */
    private final ArrayList equipment;
    /**
     * 10004 类道具列表
     */
    private final ArrayList materials;
    /**
     * 10003 类（可镶嵌）道具列表
     */
    private final ArrayList gems;

    public ItemRepository() {
        this.itemsById = new HashMap(200);
        this.consumables = new ArrayList(100);
        this.equipment = new ArrayList(100);
        this.materials = new ArrayList(100);
        this.gems = new ArrayList(100);
    }

    /** 创建新道具（临时实例） */
    public static RankedPlayer createItem(int i) {
        // The item has id 0 and wins set to i, and it is not registered; ItemSlot.drawItemSlot
        // shows wins as text for such ids.
        RankedPlayer item = new RankedPlayer(0L);
        item.wins = i;
        return item;
    }

    /** 从列表中移除道具 */
    private static void removeFromList(List list, RankedPlayer item) {
        list.remove(item);
    }

    /** 判断是否为特殊类型道具（此类道具不入库） */
    private static boolean isSpecialType(int rank) {
        return rank == 10005 || rank == 10006;
    }

    /** 从响应读取道具（存在则覆盖，不存在则新增） */
    public final RankedPlayer readItem(int rank, com.cyvolia.io.DataReader response) {
        // Read order: name, grade byte, wins int, id long, stars short, power short, tier byte,
        // locked boolean, losses int, subTier byte, score short, index int, rankLevel byte, and
        // rating as an int. Every field is read before the lookup, so the stream advances the same
        // way for new and known items.
        boolean z = true;
        String name = response.readString();
        byte grade = response.readByte();
        int wins = response.readInt();
        long id = response.readLong();
        short stars = response.readShort();
        short power = response.readShort();
        byte recommendId = response.readByte();
        boolean changed = response.readBoolean();
        int locked = response.readInt();
        byte campId = response.readByte();
        short campScore = response.readShort();
        int value = response.readInt();
        byte rankLevel = response.readByte();
        // Narrowing keeps only the low 16 bits, so 70000 becomes 4464.
        short rating = (short) response.readInt();
        // A known id is updated in place and keeps its category and list position; only a new id
        // goes through addItem with rank.
        RankedPlayer item = findItem(id);
        if (item != null) {
            z = false;
        }
        if (z) {
            item = new RankedPlayer(id);
        }
        item.name = name;
        item.grade = grade;
        item.stars = stars;
        item.power = power;
        item.tier = recommendId;
        item.locked = changed;
        item.losses = locked;
        item.wins = wins;
        item.subTier = campId;
        item.score = campScore;
        item.index = value;
        item.rankLevel = rankLevel;
        item.rating = rating;
        if (z) {
            addItem(rank, item);
        }
        return item;
    }

    /** 根据道具ID查找道具 */
    public final RankedPlayer findItem(long itemId) {
        return (RankedPlayer) this.itemsById.get(itemId);
    }

    /** 根据道具ID查询或创建道具 */
    public final RankedPlayer getOrCreateItem(long itemId, int rank) {
        RankedPlayer item;
        // For 10005 and 10006 a fresh instance is returned on every call and nothing is stored, so
        // two calls with the same id give different objects.
        if (isSpecialType(rank)) {
            item = new RankedPlayer(itemId);
            item.rank = rank;
        } else {
            item = (RankedPlayer) this.itemsById.get(itemId);
            if (item == null) {
                item = new RankedPlayer(itemId);
                addItem(rank, item);
            }
        }
        return item;
    }

    /** 获取按等级与类型条件排序的装备列表副本 */
    final List getSortedItems(int rank, short stage, byte excludedType) {
        // Sets the shared ThresholdComparator.INSTANCE thresholds, then sorts a shallow clone, so
        // the stored equipment order stays as it was. Only 10001 is handled; other values return
        // null.
        switch (rank) {
            case 10001:
                ThresholdComparator.INSTANCE.setMinRank(stage);
                ThresholdComparator.INSTANCE.setExcludedType(excludedType);
                List sorted = (List) this.equipment.clone();
                Collections.sort(sorted, ThresholdComparator.INSTANCE);
                return sorted;
            default:
                return null;
        }
    }

    /** 清空所有道具数据 */
    public final void clear() {
        this.itemsById.clear();
        this.equipment.clear();
        this.consumables.clear();
        this.materials.clear();
        this.gems.clear();
    }

    /** 添加新道具到对应类型列表 */
    public final void addItem(int rank, RankedPlayer item) {
        if (item == null) {
            throw new NullPointerException(RankedPlayer.class.getSimpleName() + "不能为空");
        }
        // Removing the id first means a repeated add moves the item instead of duplicating it,
        // even across categories, because removeItem uses the item's previous rank. Example:
        // adding id 7 as 10002 and then as 10004 leaves it only in the 10004 list. Each add
        // re-sorts its whole list.
        if (!isSpecialType(rank)) {
            removeItem(item.id);
            item.rank = rank;
            this.itemsById.put(item.id, item);
            switch (rank) {
                case 10001:
                    this.equipment.add(item);
                    Collections.sort(this.equipment, RankComparator.DEFAULT);
                    return;
                case 10002:
                    this.consumables.add(item);
                    Collections.sort(this.consumables, ItemOrderComparator.instance);
                    return;
                case 10003:
                    this.gems.add(item);
                    Collections.sort(this.gems, ItemOrderComparator.instance);
                    return;
                case 10004:
                    this.materials.add(item);
                    Collections.sort(this.materials, ItemOrderComparator.instance);
                    return;
                // Any other non-special rank goes into the map only, not into a list.
                default:
                    return;
            }
        }
    }

    /** 根据道具ID移除道具 */
    public final RankedPlayer removeItem(long itemId) {
        // Returns null for an unknown id; the list to clean is chosen by the stored item's rank.
        RankedPlayer item = (RankedPlayer) this.itemsById.remove(itemId);
        if (item != null) {
            switch (item.rank) {
                case 10001:
                    removeFromList(this.equipment, item);
                    break;
                case 10002:
                    removeFromList(this.consumables, item);
                    break;
                case 10003:
                    removeFromList(this.gems, item);
                    break;
                case 10004:
                    removeFromList(this.materials, item);
                    break;
            }
        }
        return item;
    }

    // Other spellings the game calls
    public final RankedPlayer obtain(long itemId, int rank) {
        return getOrCreateItem(itemId, rank);
    }

    public final RankedPlayer getEntry(long itemId, int rank) {
        return getOrCreateItem(itemId, rank);
    }

    public final RankedPlayer removeEntry(long itemId) {
        return removeItem(itemId);
    }

    public final RankedPlayer find(long itemId) {
        return findItem(itemId);
    }

    public final RankedPlayer findById(long itemId) {
        return findItem(itemId);
    }

    public final void put(int rank, RankedPlayer item) {
        addItem(rank, item);
    }

    /** 获取指定类型的道具列表（返回不可变视图） */
    public final List getItemsByType(int rank) {
        // The live list is sorted in place on each call, and the read-only view reflects later
        // adds; unknown categories give null.
        switch (rank) {
            case 10001:
                Collections.sort(this.equipment, RankComparator.DEFAULT);
                return Collections.unmodifiableList(this.equipment);
            case 10002:
                Collections.sort(this.consumables, ItemOrderComparator.instance);
                return Collections.unmodifiableList(this.consumables);
            case 10003:
                Collections.sort(this.gems, ItemOrderComparator.instance);
                return Collections.unmodifiableList(this.gems);
            case 10004:
                Collections.sort(this.materials, ItemOrderComparator.instance);
                return Collections.unmodifiableList(this.materials);
            default:
                return null;
        }
    }
}
