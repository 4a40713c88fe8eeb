/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for generals: info and equipment, formation, peerage, potential, tavern, wine-soul draw.
 * The request and reply layouts are written above each handler.
 *
 * Each role leads its own generals (seed 'general' lines, by role name); the role itself is the
 * main general (special, id = the role id). Worn gear ('gear' lines) sits on a general; the bag is
 * the one the items' part keeps (ItemStub): gear taken off goes there, gear put on comes from there,
 * and what the main general wears is what the role wears there. Titles ('title' lines) are the
 * role's gained titles.
 */
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GeneralStub implements GameServerStub.Area {
    /** Item type of worn gear in the client's readEquipUpdate; gear taken off goes to bag type 10001. */
    private static final int WORN = 10006;
    private static final int EQUIP_BAG = 10001;
    /** The requests answered here; before entering the world each gets 请先进入游戏. */
    private static final List<Integer> IDS = List.of(7805, 8024, 8017, 8010, 8011, 8016, 8031, 7825, 7826,
            8080, 8081, 8082, 7815, 7620, 7621, 7622, 7623, 7624, 7625, 7603, 8704, 8705, 8706, 8707, 8708, 8651,
            8025, 8039, 8027, 8015);
    /** Slots of the formation's groups 1 (front), 2 (middle) and 3 (rear). */
    private static final int[] GROUP_SLOTS = {0, 1, 3, 3};

    private final GameServerStub server;
    /** Role name -> its generals (the main general is not listed; it is the role). */
    private final Map<String, List<General>> generals = new HashMap<>();
    /** Role name -> its titles; titleIds holds the title in use (-1 hidden). */
    private final Map<String, List<String[]>> titles = new HashMap<>();
    private final Map<String, Integer> titleInUse = new HashMap<>();
    /** The main general's skills ('genskill' lines: {id, sprite, level, name, description}). */
    private final List<String[]> skills = new ArrayList<>();
    /** Role name -> the id of its chosen skill (the first skill until one is chosen). */
    private final Map<String, Integer> skillInUse = new HashMap<>();
    /** The four wine-soul draws ('winedraw' lines by draw: {level, currency, cost, blue, purple, gold}). */
    private final int[][] draws = new int[4][];
    /** Role name -> {day of its claim window, time the claim opens, 1 once claimed that day}. */
    private final Map<String, long[]> claims = new HashMap<>();
    private final java.util.Random random = new java.util.Random();
    /** Role name -> its peerage (the type of a 'grade' line of the stand-in's rank table). */
    private final Map<String, Integer> peerage = new HashMap<>();
    private long nextId = 900000;
    /** The tavern's candidates ('tavern' lines), keyed by their cost, which also names them. */
    private final Map<Integer, Candidate> candidates = new java.util.TreeMap<>();

    /** A general the tavern offers: its page, rank (quality), kind, stats, level, grid place. */
    static final class Candidate {
        int page;
        int cost;
        int rank;
        int kind;
        int level;
        int position;
        int[] stats = new int[4];
        String name;
        String skill;
    }

    GeneralStub(GameServerStub server) {
        this.server = server;
    }

    static final class General {
        final long id;
        final String name;
        final int quality;
        int level;
        final int kind;
        /** Its slot in its group of the formation, -1 while not in battle. */
        int slot = -1;
        /** Potential points, the points raised on attack/defense/health/speed, silver activations today {day, count}. */
        int potential;
        final int[] raised = new int[4];
        final long[] silverToday = new long[2];
        /** Worn gear; the main general's is the role's worn items of its bag (see gearOf). */
        final List<ItemStub.Item> gear = new ArrayList<>();

        General(long id, String name, int quality, int level, int kind) {
            this.id = id;
            this.name = name;
            this.quality = quality;
            this.level = level;
            this.kind = kind;
        }
    }

    /*
     * general ROLE ID QUALITY LEVEL KIND NAME [POTENTIAL]
     *                                          a general led by role ROLE (its name), with
     *                                          POTENTIAL unspent potential (0 if left out)
     * gear ROLE GENERAL ID GRADE ICON LEVEL NAME
     *                                          gear worn by that general: slot GRADE (1-4, 5-7
     *                                          weapons of kind 3/2/1), icon sprite ICON, wearable
     *                                          from general level LEVEL
     * title ROLE ID RANK NAME                  a title the role has gained (its image id is ID)
     * genskill ID SPRITE LEVEL NAME TEXT       a skill of every main general, its icon sprite,
     *                                          usable from role level LEVEL
     * winedraw K LEVEL CURRENCY COST BLUE PURPLE GOLD
     *                                          wine-soul draw K (0-3), open from role level LEVEL,
     *                                          costs COST of value slot CURRENCY, gives 1..BLUE blue
     *                                          and 0..PURPLE purple, 0..GOLD gold souls
     */
    @Override
    public boolean seed(String kind, String rest) {
        String[] w = rest.split("\\s+");
        switch (kind) {
            case "general": {
                General g = new General(Long.parseLong(w[1]), w[5], Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                        Integer.parseInt(w[4]));
                g.potential = w.length > 6 ? Integer.parseInt(w[6]) : 0;
                generals.computeIfAbsent(w[0], k -> new ArrayList<>()).add(g);
                return true;
            }
            case "gear": {
                ItemStub.Item g = new ItemStub.Item();
                g.id = Long.parseLong(w[2]);
                g.category = EQUIP_BAG;
                g.grade = Integer.parseInt(w[3]);
                g.icon = Integer.parseInt(w[4]);
                g.level = Integer.parseInt(w[5]);
                g.name = w[6];
                g.stack = 1;
                g.flags = 3;
                g.sellable = true;
                g.price = g.level * 5;
                find(w[0], Long.parseLong(w[1])).gear.add(g);
                return true;
            }
            case "winedraw": {
                int[] d = new int[6];
                for (int i = 0; i < 6; i++) {
                    d[i] = Integer.parseInt(w[i + 1]);
                }
                draws[Integer.parseInt(w[0])] = d;
                return true;
            }
            case "tavern": {
                Candidate c = new Candidate();
                c.page = Integer.parseInt(w[0]);
                c.cost = Integer.parseInt(w[1]);
                c.rank = Integer.parseInt(w[2]);
                c.kind = Integer.parseInt(w[3]);
                c.level = Integer.parseInt(w[4]);
                c.position = Integer.parseInt(w[5]);
                for (int i = 0; i < 4; i++) {
                    c.stats[i] = Integer.parseInt(w[6 + i]);
                }
                c.name = w[10];
                c.skill = w[11];
                candidates.put(c.cost, c);
                return true;
            }
            case "genskill":
                skills.add(rest.trim().split("\\s+", 5));
                return true;
            case "title":
                titles.computeIfAbsent(w[0], k -> new ArrayList<>()).add(new String[] {w[1], w[2], w[3]});
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        if (role == null && IDS.contains(id)) {
            GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, id);
            out.writeByte(1);
            out.writeString("请先进入游戏");
            replies.add(out.frame());
            return true;
        }
        switch (id) {
            case 7805: replies.add(playerInfo(role, in)); return true;
            case 8024: replies.add(generalList(role, in)); return true;
            case 8017: replies.add(generalDetail(role, in)); return true;
            case 8010: equip(role, in, replies); return true;
            case 8011: replies.add(unequip(role, in)); return true;
            case 8016: replies.add(dismiss(role, in)); return true;
            case 8031: replies.add(inBattle(role, in)); return true;
            case 7825: replies.add(titleList(role)); return true;
            case 7826: replies.add(chooseTitle(role, in)); return true;
            case 8080: replies.add(formation(role)); return true;
            case 8081: replies.add(moveInFormation(role, in)); return true;
            case 8082: replies.add(withdraw(role, in)); return true;
            case 7815: replies.add(chooseSkill(role, in)); return true;
            case 7620: replies.add(potentialInfo(role, in)); return true;
            case 7603: replies.add(peerageUp(role)); return true;
            case 7621: replies.add(raise(role, in)); return true;
            case 7622: activate(role, in, replies); return true;
            case 7623: reset(role, in, replies); return true;
            case 7624: replies.add(activationCost(in)); return true;
            case 7625: inherit(role, in, replies); return true;
            case 8704: replies.add(wineState(role)); return true;
            case 8705: case 8706: case 8707: case 8708: wineDraw(role, id - 8705, replies); return true;
            case 8651: wineClaim(role, replies); return true;
            case 8025: replies.add(tavern(role, in)); return true;
            case 8039: replies.add(tavernPage(role, in)); return true;
            case 8027: replies.add(candidateDetail(role, in)); return true;
            case 8015: replies.add(recruit(role, in)); return true;
            default:
                return false;
        }
    }

    private List<General> generalsOf(GameServerStub.Role role) {
        return generals.computeIfAbsent(role.name, k -> new ArrayList<>());
    }

    /** The role's bag, kept by the items' part. */
    private ItemStub.Bag bag(GameServerStub.Role role) {
        return server.part(ItemStub.class).bagOf(role.name);
    }

    /**
     * The role's value slots (1 silver, 2 coupons, 3 gold, 4-6 blue/purple/gold wine souls), kept
     * by the shop's part.
     */
    private long[] money(GameServerStub.Role role) {
        return server.part(ShopStub.class).moneyOf(role);
    }

    /** What a general wears: the main general wears the role's worn items of the bag. */
    private List<ItemStub.Item> gearOf(GameServerStub.Role role, General g) {
        return g.id == role.id ? new ArrayList<>(bag(role).worn.values()) : g.gear;
    }

    /** Puts item on g in the slot of its grade; returns what sat there (null if nothing). */
    private ItemStub.Item wear(GameServerStub.Role role, General g, ItemStub.Item item) {
        if (g.id == role.id) {
            return bag(role).worn.put(item.grade, item);
        }
        ItemStub.Item old = null;
        for (ItemStub.Item worn : g.gear) {
            old = worn.grade == item.grade ? worn : old;
        }
        g.gear.remove(old);
        g.gear.add(item);
        return old;
    }

    /** Takes worn off g. */
    private void takeOff(GameServerStub.Role role, General g, ItemStub.Item worn) {
        if (g.id == role.id) {
            bag(role).worn.remove(worn.grade);
        } else {
            g.gear.remove(worn);
        }
    }

    private General find(String roleName, long generalId) {
        for (General g : generals.getOrDefault(roleName, new ArrayList<>())) {
            if (g.id == generalId) {
                return g;
            }
        }
        return null;
    }

    /** The main general of a role: the role itself, kind = its profession. */
    private General mainOf(GameServerStub.Role role) {
        List<General> list = generalsOf(role);
        for (General g : list) {
            if (g.id == role.id) {
                g.level = role.level;
                return g;
            }
        }
        General main = new General(role.id, role.name, 5, role.level, role.profession);
        main.slot = 0;
        list.add(0, main);
        return main;
    }

    /** Battle power from level, quality and gear: the same rule for every general. */
    private int power(GameServerStub.Role role, General g) {
        return g.level * 100 + g.quality * 250 + gearOf(role, g).size() * 180;
    }

    /**
     * The player a view asks for: the role itself, a role on its map, the role of a seeded
     * player figure of the map (1801 type 1) by its name, or a role of its server (8024 names a
     * viewed player's main general by its role's id, which 8017 sends back); null if none.
     */
    private GameServerStub.Role viewed(GameServerStub.Role self, long playerId) {
        GameServerStub.Role role = self.id == playerId ? self : null;
        for (GameServerStub.Role other : server.state.playersOn(self.mapId)) {
            role = other.id == playerId ? other : role;
        }
        for (GameServerStub.Actor a : server.state.actorsOf(self.mapId)) {
            role = role == null && a.id == playerId && a.type == 1 ? server.state.roleNamed(a.name) : role;
        }
        for (GameServerStub.Role other : server.state.rolesOf(null, self.server)) {
            role = role == null && other.id == playerId ? other : role;
        }
        return role;
    }

    /*
     * 7805 player info (ProtocolHandler.requestPlayerInfo): l playerId.
     * Reply (GeneralScreen.onPlayerDataLoaded): b 0, s name, b camp 0, b kind 0 (the VIP rank 7807
     *   sets; none here), h level,
     *   i exp, i maxExp, s legion, b grade (its peerage: index in 7802's rank list, 7603), i merit,
     *   i prestige, i command, i storage, i cost; or b 1, s message for an unknown player.
     * The role's figures follow from its level and generals.
     */
    private byte[] playerInfo(GameServerStub.Role self, GameServerStub.In in) {
        GameServerStub.Role role = viewed(self, in.readLong());
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7805);
        if (role == null) {
            out.writeByte(1);
            out.writeString("玩家不存在");
            return out.frame();
        }
        mainOf(role);
        out.writeByte(0);
        out.writeString(role.name);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(role.level);
        out.writeInt(role.level * 37 % 100);
        out.writeInt(role.level * 100);
        out.writeString("");
        out.writeByte(peerage.getOrDefault(role.name, 0));
        out.writeInt(role.level * 15);
        out.writeInt(role.level * 3);
        out.writeInt(generalsOf(role).size());
        out.writeInt(bag(role).items.size());
        out.writeInt(role.level * 2);
        return out.frame();
    }

    /*
     * 8024 general list (ProtocolHandler.requestGenerals): l playerId.
     * Reply (ProtocolHandler case 8024 -> Prize.all, GeneralScreen.refresh): z true, then the main
     *   general: l id, b type 1 (special), b rank (quality), b tier, s name, h icon; b count, count x
     *   {i quality (colour key), l id, b type 0, b rank (quality), s name, h icon, i order (level),
     *   b tier}; or z false, s message. The tier is the weapon grade the general wears (5/6/7 for
     *   kinds 3/2/1): the client's equipment grid greys other weapons with it.
     */
    private byte[] generalList(GameServerStub.Role self, GameServerStub.In in) {
        GameServerStub.Role role = viewed(self, in.readLong());
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8024);
        if (role == null) {
            out.writeBoolean(false);
            out.writeString("玩家不存在");
            return out.frame();
        }
        General main = mainOf(role);
        out.writeBoolean(true);
        out.writeLong(main.id);
        out.writeByte(1);
        out.writeByte(main.quality);
        out.writeByte(8 - main.kind);
        out.writeString(main.name);
        out.writeShort(main.level);
        List<General> list = generalsOf(role);
        out.writeByte(list.size() - 1);
        for (General g : list) {
            if (g != main) {
                out.writeInt(g.quality);
                out.writeLong(g.id);
                out.writeByte(0);
                out.writeByte(g.quality);
                out.writeString(g.name);
                out.writeShort(g.level);
                out.writeInt(g.level);
                out.writeByte(8 - g.kind);
            }
        }
        return out.frame();
    }

    /** Reads "l roleOrOwner, z special, [l generalId]" and finds the general (main when special). */
    private General readGeneral(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        return readOwnGeneral(role, in);
    }

    /** Reads "z special, [l generalId]" and finds the role's general (main when special). */
    private General readOwnGeneral(GameServerStub.Role role, GameServerStub.In in) {
        boolean special = in.readByte() != 0;
        return special ? mainOf(role) : find(role.name, in.readLong());
    }

    /*
     * 8017 details of a general (ProtocolHandler.requestGeneralDetail): l ownerId, z special,
     *   [l generalId when not special].
     * Reply (GeneralScreen.onCardReady): z true, the worn gear (b count, i type 10006, count x
     *   {l itemId, b grade, i icon, b rankLevel 0}), the card (i exp, i maxExp, h level, b kind,
     *   b camp 0, i power, s name, s description, 5 x i value, s skill, 4 x i attribute, 8 x h rate:
     *   see writeCard), i level icon 0; or z false, s message.
     * The owner is found as for 7805.
     */
    private byte[] generalDetail(GameServerStub.Role self, GameServerStub.In in) {
        GameServerStub.Role role = viewed(self, in.readLong());
        General g = role == null ? null : readOwnGeneral(role, in);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8017);
        if (g == null) {
            out.writeBoolean(false);
            out.writeString("武将不存在");
            return out.frame();
        }
        List<ItemStub.Item> worn = gearOf(role, g);
        out.writeBoolean(true);
        out.writeByte(worn.size());
        out.writeInt(WORN);
        for (ItemStub.Item gear : worn) {
            out.writeLong(gear.id);
            out.writeByte(gear.grade);
            out.writeInt(gear.icon);
            out.writeByte(0);
        }
        writeCard(out, role, g, worn.size());
        out.writeInt(0);
        return out.frame();
    }

    /*
     * A general's card (GeneralScreen.readCardData): i exp, i maxExp, h level, b kind, b camp 0,
     *   i power, s name, s description, five values that GeneralScreen names by attributes 1, 2,
     *   4, 6, 3 (attack, defense, speed, agility, health; its fields say health, speed, intellect
     *   for the last three), s skill, 4 x i attribute, 8 x h rate. Attack, defense, health and
     *   speed include the potential levels raised on them (7621, BONUS a level).
     */
    private void writeCard(GameServerStub.Out out, GameServerStub.Role role, General g, int worn) {
        int[] raised = g.raised;
        out.writeInt(g.level * 41 % 100);
        out.writeInt(g.level * 100);
        out.writeShort(g.level);
        out.writeByte(g.kind);
        out.writeByte(0);
        out.writeInt(power(role, g));
        out.writeString(g.name);
        out.writeString(g.name + "，品质" + g.quality + "，装备" + worn + "件。");
        int base = g.level * 10 + g.quality * 20;
        out.writeInt(base + worn * 15 + raised[0] * BONUS[0]);
        out.writeInt(base / 2 + worn * 10 + raised[1] * BONUS[1]);
        out.writeInt(g.level + g.quality + raised[3] * BONUS[3]);
        out.writeInt(g.level * 2);
        out.writeInt(base * 5 + raised[2] * BONUS[2]);
        out.writeString(g.kind == 1 ? "横扫" : g.kind == 2 ? "连射" : "火球");
        for (int i = 0; i < 4; i++) {
            out.writeInt(base / (i + 2));
        }
        for (int i = 0; i < 8; i++) {
            out.writeShort(g.quality * (i + 1));
        }
    }

    /**
     * One entry of readEquipUpdate: i type (10006 worn, else the bag's category), then the bag's
     * item record (ItemRepository.readItem, as ItemStub writes it).
     */
    private static void writeGear(GameServerStub.Out out, ItemStub.Item gear, int type) {
        out.writeInt(type);
        out.writeString(gear.name);
        out.writeByte(gear.grade);
        out.writeInt(gear.template);
        out.writeLong(gear.id);
        out.writeShort(gear.stack);
        out.writeShort(gear.level);
        out.writeByte(0);
        out.writeBoolean(gear.sellable);
        out.writeInt(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeInt(gear.icon);
        out.writeByte(gear.flags);
        out.writeInt(0);
    }

    /*
     * 8010 equip (ProtocolHandler.sendEquip): l ownerId, z special, [l generalId], z false, l itemId
     *   (an equipment item of the role's bag).
     * Reply (GeneralScreen.onEquipListResult -> readEquipUpdate): z true, i count, count x gear
     *   entries: the item now worn (type 10006) and what it replaced, back in the bag (type 10001);
     *   or z false, s message (unknown item, general too low, a weapon of another kind: grades
     *   5/6/7 fit kinds 3/2/1). After a success the worn item leaves the client's bag: 8051 (bag
     *   changes, ProtocolHandler.readTableUpdates: b 1 block, i 10001, b 0 added, b 0 changed,
     *   b 1 removed, l itemId) and 8059 (i capacity, i used) follow, as the bag's own equip sends.
     */
    private void equip(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        General g = readGeneral(role, in);
        long itemId = in.readByte() != 0 ? 0 : in.readLong();
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8010);
        ItemStub.Bag bag = bag(role);
        ItemStub.Item item = bag.items.get(itemId);
        String error = g == null ? "武将不存在" : item == null || item.category != EQUIP_BAG ? "背包中没有该装备"
                : item.level > g.level ? "武将等级不够！"
                : item.grade >= 5 && item.grade != 8 - g.kind ? "装备职业不符合要求！" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        bag.items.remove(item.id);
        ItemStub.Item old = wear(role, g, item);
        out.writeBoolean(true);
        out.writeInt(old == null ? 1 : 2);
        writeGear(out, item, WORN);
        if (old != null) {
            bag.items.put(old.id, old);
            writeGear(out, old, EQUIP_BAG);
        }
        replies.add(out.frame());
        GameServerStub.Out gone = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8051);
        gone.writeByte(1);
        gone.writeInt(EQUIP_BAG);
        gone.writeByte(0);
        gone.writeByte(0);
        gone.writeByte(1);
        gone.writeLong(item.id);
        replies.add(gone.frame());
        GameServerStub.Out size = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8059);
        size.writeInt(bag.capacity);
        size.writeInt(bag.items.size());
        replies.add(size.frame());
    }

    /*
     * 8011 unequip (ProtocolHandler.sendUnequip): l ownerId, z special, [l generalId], z all,
     *   [l itemId when not all].
     * Reply (GeneralScreen.onEquipAck -> readEquipUpdate): z true, i count, count x gear entries of
     *   type 10001 (now in the bag); or z false, s message (nothing such worn, or no room in the bag).
     */
    private byte[] unequip(GameServerStub.Role role, GameServerStub.In in) {
        General g = readGeneral(role, in);
        boolean all = in.readByte() != 0;
        long itemId = all ? 0 : in.readLong();
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8011);
        List<ItemStub.Item> off = new ArrayList<>();
        if (g != null) {
            for (ItemStub.Item worn : gearOf(role, g)) {
                if (all || worn.id == itemId) {
                    off.add(worn);
                }
            }
        }
        ItemStub.Bag bag = bag(role);
        String error = g == null ? "武将不存在" : off.isEmpty() ? "该武将没有穿戴这件装备"
                : bag.items.size() + off.size() > bag.capacity ? "背包已满" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            return out.frame();
        }
        out.writeBoolean(true);
        out.writeInt(off.size());
        for (ItemStub.Item o : off) {
            takeOff(role, g, o);
            bag.items.put(o.id, o);
            writeGear(out, o, EQUIP_BAG);
        }
        return out.frame();
    }

    /*
     * 8016 dismiss a general (ProtocolHandler.dismissGeneral): l roleId, l generalId.
     * Reply (GeneralScreen.onUnequipResult; bonus/GeneralScreen.onDismissed when the tavern is
     *   open): z true; or z false, s message (unknown, the main general, or still wearing gear).
     */
    private byte[] dismiss(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        long generalId = in.readLong();
        General g = find(role.name, generalId);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8016);
        String error = g == null ? "武将不存在" : g.id == role.id ? "主将不能解雇" : !g.gear.isEmpty() ? "请先卸下武将的装备" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            return out.frame();
        }
        generalsOf(role).remove(g);
        out.writeBoolean(true);
        return out.frame();
    }

    /*
     * 8031 companions in battle (ProtocolHandler.requestCompanions): l playerId.
     * Reply (GeneralScreen.onBuffList): z true, b count, count x {s name, i quality, i rating
     *   (power), i level}: the role's generals.
     */
    private byte[] inBattle(GameServerStub.Role self, GameServerStub.In in) {
        GameServerStub.Role found = viewed(self, in.readLong());
        GameServerStub.Role role = found == null ? self : found;
        mainOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8031);
        out.writeBoolean(true);
        List<General> list = generalsOf(role);
        out.writeByte(list.size());
        for (General g : list) {
            out.writeString(g.name);
            out.writeInt(g.quality);
            out.writeInt(power(role, g));
            out.writeInt(g.level);
        }
        return out.frame();
    }

    /*
     * 7825 title list (TitleSelectPanel, empty body).
     * Reply (TitleSelectPanel.loadTitles): b 0, per title {i id, i rank, s name} with the title in
     *   use first, then i -1.
     */
    private byte[] titleList(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7825);
        out.writeByte(0);
        List<String[]> list = new ArrayList<>(titles.getOrDefault(role.name, new ArrayList<>()));
        int inUse = titleInUse.getOrDefault(role.name, -1);
        list.sort((a, b) -> Boolean.compare(Integer.parseInt(b[0]) == inUse, Integer.parseInt(a[0]) == inUse));
        for (String[] t : list) {
            out.writeInt(Integer.parseInt(t[0]));
            out.writeInt(Integer.parseInt(t[1]));
            out.writeString(t[2]);
        }
        out.writeInt(-1);
        return out.frame();
    }

    /*
     * 7826 choose a title (MiscRequests.sendRequest): h titleId, -1 hides the title.
     * Reply (GeneralScreen.onTitleResult): b 0, z true; or b 1, s message (a title not gained).
     */
    private byte[] chooseTitle(GameServerStub.Role role, GameServerStub.In in) {
        int titleId = in.readShort();
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7826);
        boolean owned = titleId == -1;
        for (String[] t : titles.getOrDefault(role.name, new ArrayList<>())) {
            owned |= Integer.parseInt(t[0]) == titleId;
        }
        if (!owned) {
            out.writeByte(1);
            out.writeString("尚未获得该称号");
            return out.frame();
        }
        titleInUse.put(role.name, titleId);
        out.writeByte(0);
        out.writeBoolean(true);
        return out.frame();
    }

    /** The formation group of a general: the main general in front (1), kind 1 in the middle, the others behind. */
    private static int groupOf(GameServerStub.Role role, General g) {
        return g.id == role.id ? 1 : g.kind == 1 ? 2 : 3;
    }

    /** The general of group group in slot slot, or null. */
    private General inSlot(GameServerStub.Role role, int group, int slot) {
        for (General g : generalsOf(role)) {
            if (g.slot == slot && groupOf(role, g) == group) {
                return g;
            }
        }
        return null;
    }

    /** A general in the formation's replies: l id, b state (1 the main general, 2 the others), then more. */
    private static void writeDeployed(GameServerStub.Out out, GameServerStub.Role role, General g, int group) {
        out.writeLong(g.id);
        out.writeByte(g.id == role.id ? 1 : 2);
        if (group > 0) {
            out.writeByte(group);
            out.writeInt(32160 + g.kind);
            if (g.id != role.id) {
                out.writeInt(g.level);
                out.writeByte(g.quality);
            }
            out.writeString(g.name);
        }
    }

    /*
     * 8080 the formation (ProtocolHandler.sendRequest11 from FormationScreen.resetForm; also read
     *   by PotentialPanel): l roleId.
     * Reply (FormationScreen.onGeneralListReceived): z true, b peerage (Entity.type; 7603), b the most
     *   generals in battle (setting formationSize), then groups 1 to 3 (front 1 slot, middle 3,
     *   rear 3): b group, b slots, slots x {b slot, z taken, [l id, b state, b group, i portrait,
     *   (not the main general: i level, b quality), s name]}; b count of generals not in battle,
     *   count x {l id, b group, i portrait, i level, b quality, s name}; b skills, skills x
     *   {s name, i id, i sprite, s text}, i the skill in use. Portraits are 32160 + kind.
     */
    private byte[] formation(GameServerStub.Role role) {
        mainOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8080);
        out.writeBoolean(true);
        out.writeByte(peerage.getOrDefault(role.name, 0));
        out.writeByte(server.state.intSetting("formationSize"));
        for (int group = 1; group <= 3; group++) {
            out.writeByte(group);
            out.writeByte(GROUP_SLOTS[group]);
            for (int slot = 0; slot < GROUP_SLOTS[group]; slot++) {
                General g = inSlot(role, group, slot);
                out.writeByte(slot);
                out.writeBoolean(g != null);
                if (g != null) {
                    writeDeployed(out, role, g, group);
                }
            }
        }
        List<General> idle = new ArrayList<>();
        for (General g : generalsOf(role)) {
            if (g.slot < 0) {
                idle.add(g);
            }
        }
        out.writeByte(idle.size());
        for (General g : idle) {
            out.writeLong(g.id);
            out.writeByte(groupOf(role, g));
            out.writeInt(32160 + g.kind);
            out.writeInt(g.level);
            out.writeByte(g.quality);
            out.writeString(g.name);
        }
        out.writeByte(skills.size());
        for (String[] k : skills) {
            out.writeString(k[3]);
            out.writeInt(Integer.parseInt(k[0]));
            out.writeInt(Integer.parseInt(k[1]));
            out.writeString(k[4]);
        }
        out.writeInt(skillInUse.getOrDefault(role.name, skills.isEmpty() ? 0 : Integer.parseInt(skills.get(0)[0])));
        return out.frame();
    }

    /** Reads "l roleId, z main, [l generalId], h group, h slot" of 8081/8082: {general or null, group, slot}. */
    private Object[] readMove(GameServerStub.Role role, GameServerStub.In in) {
        General g = readGeneral(role, in);
        return new Object[] {g, in.readShort(), in.readShort()};
    }

    /*
     * 8081 put a general in a slot of its group (FormationScreen.onSlotTapped): l roleId, z main,
     *   [l generalId], h group, h slot. A general in battle swaps places with the one in that slot;
     *   one from the list takes the slot, sending its holder back to the list, or fills an empty
     *   slot while fewer than formationSize are in battle.
     * Reply (FormationScreen.onGeneralsSynced): z true, b group, b slots, slots x {z taken,
     *   [b slot, l id, b state]}, z one sent back, [b group, b its slot, l id, b state]; or z false,
     *   s message (出战人数已满, another group's slot).
     */
    private byte[] moveInFormation(GameServerStub.Role role, GameServerStub.In in) {
        mainOf(role);
        Object[] move = readMove(role, in);
        General g = (General) move[0];
        int group = (Integer) move[1];
        int slot = (Integer) move[2];
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8081);
        int inBattle = 0;
        for (General each : generalsOf(role)) {
            inBattle += each.slot >= 0 ? 1 : 0;
        }
        General holder = g == null ? null : inSlot(role, group, slot);
        String error = g == null ? "武将不存在"
                : group != groupOf(role, g) || slot < 0 || slot >= GROUP_SLOTS[group] ? "该武将不能放在这个位置"
                : g.slot < 0 && holder == null && inBattle >= server.state.intSetting("formationSize") ? "出战人数已满" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            return out.frame();
        }
        General sentBack = null;
        if (holder != null && g.slot >= 0) {
            holder.slot = g.slot;
        } else if (holder != null) {
            holder.slot = -1;
            sentBack = holder;
        }
        g.slot = slot;
        out.writeBoolean(true);
        out.writeByte(group);
        out.writeByte(GROUP_SLOTS[group]);
        for (int i = 0; i < GROUP_SLOTS[group]; i++) {
            General at = inSlot(role, group, i);
            out.writeBoolean(at != null);
            if (at != null) {
                out.writeByte(i);
                writeDeployed(out, role, at, 0);
            }
        }
        out.writeBoolean(sentBack != null);
        if (sentBack != null) {
            out.writeByte(group);
            out.writeByte(slot);
            writeDeployed(out, role, sentBack, 0);
        }
        return out.frame();
    }

    /*
     * 8082 take a general out of battle (FormationScreen.handlePress, dropped on the list): l roleId,
     *   z main, [l generalId], h group, h slot.
     * Reply (FormationScreen.onDeployResult): z true; or z false, s message (the main general stays,
     *   a general not in that slot).
     */
    private byte[] withdraw(GameServerStub.Role role, GameServerStub.In in) {
        mainOf(role);
        Object[] move = readMove(role, in);
        General g = (General) move[0];
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8082);
        String error = g == null ? "武将不存在" : g.id == role.id ? "主将不能下阵！"
                : g.slot < 0 || g.slot != (Integer) move[2] || groupOf(role, g) != (Integer) move[1] ? "该武将未出战" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            return out.frame();
        }
        g.slot = -1;
        out.writeBoolean(true);
        return out.frame();
    }

    /*
     * 7815 choose the main general's skill (SelectionListener): i skillId.
     * Reply (FormationScreen.onSkillSwapResult): b 0; or b 1, s message (unknown skill, role level
     *   below the skill's).
     */
    private byte[] chooseSkill(GameServerStub.Role role, GameServerStub.In in) {
        int skillId = in.readInt();
        String[] skill = null;
        for (String[] k : skills) {
            skill = Integer.parseInt(k[0]) == skillId ? k : skill;
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7815);
        String error = skill == null ? "技能不存在"
                : Integer.parseInt(skill[2]) > role.level ? "需要" + skill[2] + "级才能使用该技能" : null;
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
            return out.frame();
        }
        skillInUse.put(role.name, skillId);
        out.writeByte(0);
        return out.frame();
    }

    /** 8601 value slots (LoadingManager case 8601): z true, b count, count x {b slot, l value}. */
    private byte[] moneyUpdate(GameServerStub.Role role, int... slots) {
        long[] m = money(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8601);
        out.writeBoolean(true);
        out.writeByte(slots.length);
        for (int slot : slots) {
            out.writeByte(slot);
            out.writeLong(m[slot]);
        }
        return out.frame();
    }

    /**
     * The role's claim of today: it opens wineClaimSeconds after the role first looks at the
     * panel that day ({day, opening time, claimed}).
     */
    private long[] claimOf(GameServerStub.Role role) {
        long day = java.time.LocalDate.now().toEpochDay();
        long[] c = claims.get(role.name);
        if (c == null || c[0] != day) {
            c = new long[] {day, System.currentTimeMillis() + server.state.intSetting("wineClaimSeconds") * 1000L, 0};
            claims.put(role.name, c);
        }
        return c;
    }

    /*
     * 8704 the wine-soul panel (BonusPanel.onShow): l roleId.
     * Reply (BonusPanel.loadState): z true, z draw 1 open, z draw 2 open, z draw 3 open (by role
     *   level), l blue, l purple, l gold souls, then the claim (loadReward): b state (0 claimed
     *   today, 1 to claim), l milliseconds until it opens.
     */
    private byte[] wineState(GameServerStub.Role role) {
        long[] m = money(role);
        long[] claim = claimOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8704);
        out.writeBoolean(true);
        for (int k = 1; k <= 3; k++) {
            out.writeBoolean(draws[k] != null && role.level >= draws[k][0]);
        }
        out.writeLong(m[4]);
        out.writeLong(m[5]);
        out.writeLong(m[6]);
        out.writeByte(claim[2] == 1 ? 0 : 1);
        out.writeLong(claim[2] == 1 ? 0 : Math.max(0, claim[1] - System.currentTimeMillis()));
        return out.frame();
    }

    /*
     * 8705-8708 draws 0-3 (BonusPanel's four buttons): l roleId.
     * Reply (BonusPanel.applyConsumption): z true, l blue, l purple, l gold won, b 1, {b currency,
     *   l cost}; or z false, s message (a draw not open at the role's level, not enough money).
     *   The souls go to value slots 4-6 and the cost comes off the currency's slot: 8601 follows.
     */
    private void wineDraw(GameServerStub.Role role, int k, List<byte[]> replies) {
        int[] d = draws[k];
        long[] m = money(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8705 + k);
        String error = d == null ? "没有这种酒令" : role.level < d[0] ? "需要" + d[0] + "级才能开启"
                : m[d[1]] < d[2] ? server.state.setting("currencyNames").split("\\s+")[d[1] - 1] + "不足" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        long[] won = {1 + random.nextInt(d[3]), random.nextInt(d[4] + 1), random.nextInt(d[5] + 1)};
        m[d[1]] -= d[2];
        out.writeBoolean(true);
        for (int i = 0; i < 3; i++) {
            m[4 + i] += won[i];
            out.writeLong(won[i]);
        }
        out.writeByte(1);
        out.writeByte(d[1]);
        out.writeLong(d[2]);
        replies.add(out.frame());
        replies.add(moneyUpdate(role, d[1], 4, 5, 6));
    }

    /*
     * 8651 claim today's wine souls (LoadingManager.requestClaim), no body.
     * Reply (BonusPanel.onLoadResult): z true, s "", z false (now claimed), l 0; or z true, s why
     *   (not open yet, already claimed), l milliseconds until it opens. A claim adds wineClaim blue
     *   souls: 8601 comes first, so the panel shows the new count with the reply.
     */
    private void wineClaim(GameServerStub.Role role, List<byte[]> replies) {
        long[] claim = claimOf(role);
        long wait = Math.max(0, claim[1] - System.currentTimeMillis());
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8651);
        out.writeBoolean(true);
        if (claim[2] == 1 || wait > 0) {
            out.writeString(claim[2] == 1 ? "今天已经领取过了" : "还没到领取时间");
            out.writeLong(claim[2] == 1 ? 0 : wait);
            replies.add(out.frame());
            return;
        }
        claim[2] = 1;
        money(role)[4] += server.state.intSetting("wineClaim");
        replies.add(moneyUpdate(role, 4));
        out.writeString("");
        out.writeBoolean(false);
        out.writeLong(0);
        replies.add(out.frame());
    }

    /** Reads "z main, [l generalId]" of the potential requests (the main general is the role). */
    private General potentialGeneral(GameServerStub.Role role, GameServerStub.In in) {
        mainOf(role);
        return in.readByte() != 0 ? mainOf(role) : find(role.name, in.readLong());
    }

    /** What one level of potential adds to attack, defense, health and speed. */
    private static final int[] BONUS = {5, 3, 25, 1};

    /** The highest level an attribute of g takes: 20 per quality step. */
    private static int cap(General g) {
        return g.quality * 20;
    }

    /** Silver activations g has left today (setting potentialSilverTimes a day). */
    private int silverLeft(General g) {
        long day = java.time.LocalDate.now().toEpochDay();
        if (g.silverToday[0] != day) {
            g.silverToday[0] = day;
            g.silverToday[1] = 0;
        }
        return server.state.intSetting("potentialSilverTimes") - (int) g.silverToday[1];
    }

    /**
     * The attributes (PotentialPanel.readEntries, InfoWindow shows "<name><level>级：<value>"):
     * i 4, 4 x {b type 1-4 (attack, defense, health, speed), i level, i value it adds, i potential
     * the next level costs (-1 at the top level), b order}, l reset cost in gold (10 per level),
     * then the card.
     */
    private void writePotential(GameServerStub.Out out, GameServerStub.Role role, General g) {
        out.writeInt(4);
        int total = 0;
        for (int i = 0; i < 4; i++) {
            out.writeByte(i + 1);
            out.writeInt(g.raised[i]);
            out.writeInt(g.raised[i] * BONUS[i]);
            out.writeInt(g.raised[i] >= cap(g) ? -1 : 1 + g.raised[i] / 10);
            out.writeByte(i);
            total += g.raised[i];
        }
        out.writeLong(total * 10L);
        writeCard(out, role, g, gearOf(role, g).size());
    }

    /*
     * 7620 potential of a general (StatusPacketHandler.sendStatusReset): z main, [l generalId].
     * Reply (PotentialPanel.onReceiveResult): z true, s name, i silver activations left today,
     *   i potential, 4 x s activation tip, then the attributes (writePotential); or z false, s message.
     */
    private byte[] potentialInfo(GameServerStub.Role role, GameServerStub.In in) {
        General g = potentialGeneral(role, in);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7620);
        if (g == null) {
            out.writeBoolean(false);
            out.writeString("武将不存在");
            return out.frame();
        }
        out.writeBoolean(true);
        out.writeString(g.name);
        out.writeInt(silverLeft(g));
        out.writeInt(g.potential);
        for (int level = 1; level <= 4; level++) {
            int[] a = activation(level);
            out.writeString("消耗" + a[1] + server.state.setting("currencyNames").split("\\s+")[a[0] - 1]
                    + "，潜能+" + a[2] + "~" + a[3]);
        }
        writePotential(out, role, g);
        return out.frame();
    }

    /** Activation level 1-4 ('set potentialLevelN CURRENCY COST MIN MAX'). */
    private int[] activation(int level) {
        String[] w = server.state.setting("potentialLevel" + level).trim().split("\\s+");
        int[] a = new int[4];
        for (int i = 0; i < 4; i++) {
            a[i] = Integer.parseInt(w[i]);
        }
        return a;
    }

    /*
     * 7622 activate (ActivateButtonListener): z main, [l generalId], i level 1-4, i count. Each
     *   activation costs the level's price and gives MIN..MAX potential; silver activations are
     *   limited a day.
     * Reply (PotentialPanel.onReceiveCoins): z true, i silver activations left, i potential; or
     *   z false, s message (not enough money, no silver activations left); 8601 comes first.
     */
    private void activate(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        General g = potentialGeneral(role, in);
        int level = in.readInt();
        int count = in.readInt();
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7622);
        int[] a = level >= 1 && level <= 4 ? activation(level) : null;
        long[] m = money(role);
        String error = g == null ? "武将不存在" : a == null || count < 1 ? "激发方式不存在"
                : a[0] == 1 && silverLeft(g) < count ? "今日银币激发次数已用完"
                : m[a[0]] < (long) a[1] * count ? server.state.setting("currencyNames").split("\\s+")[a[0] - 1] + "不足" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        m[a[0]] -= (long) a[1] * count;
        for (int i = 0; i < count; i++) {
            g.potential += a[2] + random.nextInt(a[3] - a[2] + 1);
        }
        if (a[0] == 1) {
            g.silverToday[1] += count;
        }
        replies.add(moneyUpdate(role, a[0]));
        out.writeBoolean(true);
        out.writeInt(silverLeft(g));
        out.writeInt(g.potential);
        replies.add(out.frame());
    }

    /*
     * 7621 raise an attribute by one point (PotentialPanel, an entry tapped): z main, i type 1-4,
     *   [l generalId]. It costs the entry's price in potential.
     * Reply (PotentialPanel.onReceiveInherit): b 0, i reset cost, i potential, i level, i value,
     *   i next cost, the card; or b 1, s message (not enough potential, at the top level).
     */
    private byte[] raise(GameServerStub.Role role, GameServerStub.In in) {
        mainOf(role);
        boolean main = in.readByte() != 0;
        int type = in.readInt();
        General g = main ? mainOf(role) : find(role.name, in.readLong());
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7621);
        int i = type - 1;
        String error = g == null ? "武将不存在" : i < 0 || i > 3 ? "没有这种潜力"
                : g.raised[i] >= cap(g) ? "当前潜力发挥至极，无法继续提升！"
                : g.potential < 1 + g.raised[i] / 10 ? "潜能值不足" : null;
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
            return out.frame();
        }
        g.potential -= 1 + g.raised[i] / 10;
        g.raised[i]++;
        int total = 0;
        for (int r : g.raised) {
            total += r;
        }
        out.writeByte(0);
        out.writeInt(total * 10);
        out.writeInt(g.potential);
        out.writeInt(g.raised[i]);
        out.writeInt(g.raised[i] * BONUS[i]);
        out.writeInt(g.raised[i] >= cap(g) ? -1 : 1 + g.raised[i] / 10);
        writeCard(out, role, g, gearOf(role, g).size());
        return out.frame();
    }

    /** The potential spent on g's raised attributes (level r cost 1 + r / 10). */
    private static int spent(General g) {
        int sum = 0;
        for (int r : g.raised) {
            for (int k = 0; k < r; k++) {
                sum += 1 + k / 10;
            }
        }
        return sum;
    }

    /** Lowers every attribute of g to 0 and gives back the potential spent on them. */
    private static void unraise(General g) {
        g.potential += spent(g);
        Arrays.fill(g.raised, 0);
    }

    /*
     * 7623 reset (ConfirmDialogListener): z main, [l generalId]. It costs the reset cost (10 gold a
     *   raised level) and gives back the potential spent.
     * Reply (PotentialPanel.onReceiveReset): b 0, i potential, the attributes (writePotential); or
     *   b 1, s message (not enough gold, nothing raised); 8601 comes first.
     */
    private void reset(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        General g = potentialGeneral(role, in);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7623);
        long cost = g == null ? 0 : (g.raised[0] + g.raised[1] + g.raised[2] + g.raised[3]) * 10L;
        String error = g == null ? "武将不存在" : cost == 0 ? "没有可重置的潜能"
                : money(role)[3] < cost ? server.state.setting("currencyNames").split("\\s+")[2] + "不足" : null;
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        money(role)[3] -= cost;
        unraise(g);
        replies.add(moneyUpdate(role, 3));
        out.writeByte(0);
        out.writeInt(g.potential);
        writePotential(out, role, g);
        replies.add(out.frame());
    }

    /*
     * 7624 the cost of COUNT top-level activations (SelectCountScreen, count above 1): i count.
     * Reply (PotentialPanel.onReceiveStep): s the confirm text.
     */
    private byte[] activationCost(GameServerStub.In in) {
        int count = Math.max(1, in.readInt());
        int[] a = activation(4);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7624);
        out.writeString("玄级激发" + count + "次，消耗" + (long) a[1] * count
                + server.state.setting("currencyNames").split("\\s+")[a[0] - 1] + "，潜能+" + a[2] * count + "~" + a[3] * count);
        return out.frame();
    }

    /*
     * 7625 inherit (PotentialPanel's 潜能传承): z rune, z left main, l leftId, z right main, l rightId.
     *   The left general's attributes are reset and its potential passes to the right one: with
     *   silver ('set potentialInherit COST PERCENT') PERCENT of it, with a rune (an item of template
     *   'set potentialRune TEMPLATE' in the bag, used up) all of it.
     * Reply (PotentialPanel.onReceiveInheritSwap): z true, i left potential, the left attributes
     *   (writePotential), i right potential; or z false, s message; 8601 comes first for silver.
     */
    private void inherit(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        mainOf(role);
        boolean rune = in.readByte() != 0;
        boolean leftMain = in.readByte() != 0;
        long leftId = in.readLong();
        boolean rightMain = in.readByte() != 0;
        long rightId = in.readLong();
        General from = leftMain ? mainOf(role) : find(role.name, leftId);
        General to = rightMain ? mainOf(role) : find(role.name, rightId);
        String[] w = server.state.setting("potentialInherit").trim().split("\\s+");
        long cost = Long.parseLong(w[0]);
        int template = server.state.intSetting("potentialRune");
        ItemStub.Item runeItem = null;
        for (ItemStub.Item item : bag(role).items.values()) {
            if (item.template == template) {
                runeItem = item;
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7625);
        String error = from == null || to == null ? "武将不存在" : from == to ? "不能传承给自己"
                : from.potential + spent(from) == 0 ? "该武将没有可传承的潜能"
                : rune ? (runeItem == null ? "没有传承符文" : null)
                : money(role)[1] < cost ? server.state.setting("currencyNames").split("\\s+")[0] + "不足" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        unraise(from);
        if (rune) {
            if (--runeItem.stack <= 0) {
                bag(role).items.remove(runeItem.id);
            }
            to.potential += from.potential;
        } else {
            money(role)[1] -= cost;
            to.potential += from.potential * Integer.parseInt(w[1]) / 100;
            replies.add(moneyUpdate(role, 1));
        }
        from.potential = 0;
        out.writeBoolean(true);
        out.writeInt(from.potential);
        writePotential(out, role, from);
        out.writeInt(to.potential);
        replies.add(out.frame());
    }

    /*
     * 7603 raise the role's peerage by one (PeerageScreen's 升级), no body. The next rank is the
     *   grade line of the next type; it needs role level (type x peerageLevelStep).
     * Reply (PeerageScreen.onUpgradeResult): b 0; or b 1, s message (the top rank, level too low).
     */
    private byte[] peerageUp(GameServerStub.Role role) {
        int next = peerage.getOrDefault(role.name, 0) + 1;
        boolean exists = false;
        for (String[] g : server.state.grades) {
            exists |= Integer.parseInt(g[0]) == next;
        }
        int need = next * server.state.intSetting("peerageLevelStep");
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7603);
        String error = !exists ? "已经是最高爵位" : role.level < need ? "需要" + need + "级才能升级爵位" : null;
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
            return out.frame();
        }
        peerage.put(role.name, next);
        out.writeByte(0);
        return out.frame();
    }
    /*
     * 8025 the tavern (ProtocolHandler.requestGeneralList): i stage (508 tavern, 544 天神下凡).
     * Reply (bonus/GeneralScreen.onListLoaded): z true, b state (0), b generals the role leads,
     *   l gold, l food (the stand-in keeps none: 0), l silver, b current page (0), b page count,
     *   count x b page number (the pages of the 'tavern' lines), i stage.
     */
    private byte[] tavern(GameServerStub.Role role, GameServerStub.In in) {
        int stage = in.readInt();
        long[] m = money(role);
        java.util.TreeSet<Integer> pages = new java.util.TreeSet<>();
        for (Candidate c : candidates.values()) {
            pages.add(c.page);
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8025);
        out.writeBoolean(true);
        out.writeByte(0);
        out.writeByte(generalsOf(role).size());
        out.writeLong(m[3]);
        out.writeLong(0);
        out.writeLong(m[1]);
        out.writeByte(0);
        out.writeByte(pages.size());
        for (int page : pages) {
            out.writeByte(page);
        }
        out.writeInt(stage);
        return out.frame();
    }

    /** The general the role recruited from candidate c (the one leading under its name), or null. */
    private General recruited(GameServerStub.Role role, Candidate c) {
        for (General g : generalsOf(role)) {
            if (g.name.equals(c.name)) {
                return g;
            }
        }
        return null;
    }

    /*
     * 8039 a tavern page (ProtocolHandler.requestGeneralPage): l roleId, h page, i stage.
     * Reply (onPageLoaded): z true, b n, n x {z true, z hired, hired ? (b 1, i slot, l general id,
     *   i cost, b rank, s name) : (i cost, b rank, s name), i grid place}.
     */
    private byte[] tavernPage(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        int page = in.readShort();
        List<Candidate> list = new ArrayList<>();
        for (Candidate c : candidates.values()) {
            if (c.page == page) {
                list.add(c);
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8039);
        out.writeBoolean(true);
        out.writeByte(list.size());
        for (Candidate c : list) {
            General g = recruited(role, c);
            out.writeBoolean(true);
            out.writeBoolean(g != null);
            if (g != null) {
                out.writeByte(1);
                out.writeInt(g.slot);
                out.writeLong(g.id);
            }
            out.writeInt(c.cost);
            out.writeByte(c.rank);
            out.writeString(c.name);
            out.writeInt(c.position);
        }
        return out.frame();
    }

    /*
     * 8027 a candidate's detail (ProtocolHandler.requestGeneralDetail): l roleId, i cost.
     * Reply (onDetailLoaded): z true, b kind, 4 x {i stat, h growth per level x 1000 (a hundredth of the stat)} (attack,
     *   defense, speed, health), s skill, s summary, s description, s portrait text, s remark,
     *   b 0 rewards, s effect, z recruitable (the role's level reaches the candidate's; the client
     *   shows 招募 only then), s title; or z false, s message.
     */
    private byte[] candidateDetail(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        Candidate c = candidates.get(in.readInt());
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8027);
        if (c == null) {
            out.writeBoolean(false);
            out.writeString("武将不存在");
            return out.frame();
        }
        out.writeBoolean(true);
        out.writeByte(c.kind);
        for (int stat : c.stats) {
            out.writeInt(stat);
            out.writeShort(stat * 10);
        }
        out.writeString(c.skill);
        out.writeString(c.name);
        out.writeString("招募需 " + c.cost + " 银币，等级 " + c.level);
        out.writeString(c.name);
        out.writeString("武将上限 " + server.state.intSetting("tavernMax"));
        out.writeByte(0);
        out.writeString("");
        out.writeBoolean(role.level >= c.level);
        out.writeString(c.name);
        return out.frame();
    }

    /*
     * 8015 recruit (ProtocolHandler.requestHireGeneral): l roleId, i cost. Takes cost silver and
     * adds the general (level 1) to the role's generals.
     * Reply (onRecruited): z true, l the new general's id; or z false, s message (unknown, already
     *   recruited, role level too low, tavernMax generals already led, not enough silver).
     */
    private byte[] recruit(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        Candidate c = candidates.get(in.readInt());
        long[] m = money(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8015);
        String error = c == null ? "武将不存在" : recruited(role, c) != null ? "已招募该武将"
                : role.level < c.level ? "等级不足" : generalsOf(role).size() >= server.state.intSetting("tavernMax")
                ? "武将数量已满" : m[1] < c.cost ? "银币不足" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            return out.frame();
        }
        m[1] -= c.cost;
        General g = new General(nextId++, c.name, c.rank, 1, c.kind);
        generalsOf(role).add(g);
        out.writeBoolean(true);
        out.writeLong(g.id);
        return out.frame();
    }
}
