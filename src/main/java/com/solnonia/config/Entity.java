/*
 * Mutable record for a game object or player that packet readers and screens fill field by field.
 * A static registry list holds entities, and findById scans it in order. Value slots 1 to 7 live
 * in fields and every other slot number lives in a private map. getValue and setValue route each
 * slot to the right place. Each instance also owns an item repository and an item list; clear
 * empties those two and leaves every other field as it is.
 */
package com.solnonia.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Entity {
    /**
     * findById returns the first entry whose id matches, so a later entry with a duplicate id is
     * never found.
     */
    public static final List registry = new ArrayList(3);

    public int hitPoints;
    public long valueSlot1;
    public long valueSlot3;
    public long valueSlot2;
    public long valueSlot4;
    public long valueSlot5;
    public long valueSlot6;
    public long valueSlot7;
    public int maxHitPoints;
    public int attack;
    public byte kind;
    public int defense;
    public int speed;
    public int luck;
    public int cost;
    public byte grade;
    public byte tier;
    /** Non-zero when tier and width follow in the enter-game reply (7802). */
    public byte tierFlag;
    // Fields other screens fill from their own packets (player info card 7805, tavern, arena,
    // login flags 8053 ...), under the names those screens use.
    public String name;
    public int exp;
    public int maxExp;
    public byte camp;
    public String guildName;
    public int merit;
    public int prestige;
    public int command;
    public int storage;
    public byte rank;
    public byte quality;
    public byte remainingBuys;
    public int titleId;
    public int activityId;
    public boolean activityEnabled;
    public int arenaPoints;
    public byte tavernState;
    public long gold;
    public long food;
    public long silver;
    public short expansionLevel;
    public boolean expansionUnlocked;
    // Read by the HUD status bar (activity/UpgradePanel, RechargePanel); no packet reader in this
    // tree fills them yet, so the bar shows them as hidden/zero and the month card as absent.
    public int staminaMax;
    public short couponBonusRate;
    public short goldBonusRate;
    public int bonusMode;
    public boolean showRefresh;
    public int cardDaysLeft;
    public short width;
    public short height;
    public short offset;
    public int price;
    public boolean locked;
    public long id;
    public int posX;
    public int posY;
    public int mapX;
    public int mapY;
    public int depth;
    public byte direction;
    public byte state;
    public int startFrame;
    public int endFrame;
    public String label;
    public byte type;
    public int frameCount;
    public int scale;
    public int rotation;
    public int alpha;
    public String title;
    /**
     * Holds slots outside 1 to 7, keyed by the boxed Byte of the slot. getValue and setValue box
     * the same byte, so their keys match.
     */
    private Map extraValues;
    public byte maxLevel;
    public byte minLevel;
    public boolean visible;
    public final com.solnonia.inventory.ItemRepository inventory;
    public final List itemList;

    public Entity() {
        this.title = "";
        this.extraValues = new HashMap();
        this.maxLevel = Byte.MAX_VALUE;
        this.minLevel = Byte.MAX_VALUE;
        this.visible = false;
        this.inventory = new com.solnonia.inventory.ItemRepository();
        this.itemList = new ArrayList(8);
        // -1: no month card.
        this.cardDaysLeft = -1;
    }

    /**
     * Linear scan that returns null when no entity has the id or the registry is empty.
     */
    public static Entity findById(final long wantedId) {
        Object found = null;
        for (int index = 0; index < registry.size(); ++index) {
            if (((Entity) registry.get(index)).id == wantedId) {
                found = registry.get(index);
                break;
            }
        }
        return (Entity) found;
    }

    public static Entity current() {
        // Returns the session's currentRoom field directly, without looking in the registry.
        return com.solnonia.session.GameSession.currentRoom;
    }

    // Slots 1 to 7 have own fields, any other slot is kept in the map.
    public final long getValue(final byte slot) {
        long value = 0L;
        switch (slot) {
            case 1:
                value = this.valueSlot1;
                break;
            case 2:
                value = this.valueSlot2;
                break;
            case 3:
                value = this.valueSlot3;
                break;
            case 4:
                value = this.valueSlot4;
                break;
            case 5:
                value = this.valueSlot5;
                break;
            case 6:
                value = this.valueSlot6;
                break;
            case 7:
                value = this.valueSlot7;
                break;
            default:
                // A slot never set reads as 0, like an untouched numbered field. For example,
                // getValue(9) gives 0 until setValue(9, 40), then 40.
                final Long stored = (Long) this.extraValues.get(slot);
                if (stored != null) {
                    value = stored;
                    break;
                }
                break;
        }
        return value;
    }

    public final void clear() {
        // Only the two item containers are emptied; hit points, value slots and the extra map keep
        // their values.
        this.inventory.clear();
        this.itemList.clear();
    }

    public final void setValue(final byte slot, final long value) {
        switch (slot) {
            case 1:
                this.valueSlot1 = value;
                break;
            case 2:
                this.valueSlot2 = value;
                break;
            case 3:
                this.valueSlot3 = value;
                break;
            case 4:
                this.valueSlot4 = value;
                break;
            case 5:
                this.valueSlot5 = value;
                break;
            case 6:
                this.valueSlot6 = value;
                break;
            case 7:
                this.valueSlot7 = value;
                break;
            default:
                // Slot 0, negative slots and slots 8 and up are stored boxed; setting the same
                // slot again replaces the earlier value.
                this.extraValues.put(slot, new Long(value));
                break;
        }
    }

    @Override
    public String toString() {
        // Record overrides this method and passes true as the flag instead.
        return com.solnonia.widget.TextUtil.dumpFields(this, false);
    }
}
