/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for generals: info and equipment, formation, peerage, potential, tavern, wine-soul draw
 * (issue 12). The request and reply layouts are written above each handler.
 *
 * Each role leads its own generals (seed 'general' lines, by role name); the role itself is the
 * main general (special, id = the role id). Worn gear ('gear' lines) sits on a general; unequipped
 * gear goes to the role's bag here. Titles ('title' lines) are the role's gained titles.
 */
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GeneralStub implements GameServerStub.Area {
    /** Item type of worn gear in the client's readEquipUpdate; gear taken off goes to bag type 10001. */
    private static final int WORN = 10006;
    private static final int EQUIP_BAG = 10001;

    private final GameServerStub server;
    /** Role name -> its generals (the main general is not listed; it is the role). */
    private final Map<String, List<General>> generals = new HashMap<>();
    /** Role name -> its gear not worn by anyone. */
    private final Map<String, List<Gear>> bags = new HashMap<>();
    /** Role name -> its titles; titleIds holds the title in use (-1 hidden). */
    private final Map<String, List<String[]>> titles = new HashMap<>();
    private final Map<String, Integer> titleInUse = new HashMap<>();
    private long nextId = 900000;

    GeneralStub(GameServerStub server) {
        this.server = server;
    }

    static final class General {
        final long id;
        final String name;
        final int quality;
        int level;
        final int kind;
        final List<Gear> gear = new ArrayList<>();

        General(long id, String name, int quality, int level, int kind) {
            this.id = id;
            this.name = name;
            this.quality = quality;
            this.level = level;
            this.kind = kind;
        }
    }

    static final class Gear {
        final long id;
        final int grade;
        final int icon;
        final int needLevel;
        final String name;

        Gear(long id, int grade, int icon, int needLevel, String name) {
            this.id = id;
            this.grade = grade;
            this.icon = icon;
            this.needLevel = needLevel;
            this.name = name;
        }
    }

    /*
     * general ROLE ID QUALITY LEVEL KIND NAME   a general led by role ROLE (its name)
     * gear ROLE GENERAL ID GRADE ICON LEVEL NAME
     *                                          gear worn by that general (GENERAL 0 = in the bag):
     *                                          slot GRADE (1-4, 5-7 weapons of kind 3/2/1), icon
     *                                          sprite ICON, wearable from general level LEVEL
     * title ROLE ID RANK NAME                  a title the role has gained (its image id is ID)
     */
    @Override
    public boolean seed(String kind, String rest) {
        String[] w = rest.split("\\s+");
        switch (kind) {
            case "general":
                generals.computeIfAbsent(w[0], k -> new ArrayList<>()).add(new General(Long.parseLong(w[1]), w[5],
                        Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
                return true;
            case "gear": {
                Gear g = new Gear(Long.parseLong(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]),
                        Integer.parseInt(w[5]), w[6]);
                General owner = find(w[0], Long.parseLong(w[1]));
                (owner == null ? bag(w[0]) : owner.gear).add(g);
                return true;
            }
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
        if (role == null && (id == 7805 || id == 8024 || id == 8017 || id == 8010 || id == 8011 || id == 8016
                || id == 7825 || id == 7826 || id == 8031)) {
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
            case 8010: replies.add(equip(role, in)); return true;
            case 8011: replies.add(unequip(role, in)); return true;
            case 8016: replies.add(dismiss(role, in)); return true;
            case 8031: replies.add(inBattle(role, in)); return true;
            case 7825: replies.add(titleList(role)); return true;
            case 7826: replies.add(chooseTitle(role, in)); return true;
            default:
                return false;
        }
    }

    private List<General> generalsOf(GameServerStub.Role role) {
        return generals.computeIfAbsent(role.name, k -> new ArrayList<>());
    }

    private List<Gear> bag(String roleName) {
        return bags.computeIfAbsent(roleName, k -> new ArrayList<>());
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
        list.add(0, main);
        return main;
    }

    /** Battle power from level, quality and gear: the same rule for every general. */
    private static int power(General g) {
        return g.level * 100 + g.quality * 250 + g.gear.size() * 180;
    }

    /*
     * 7805 player info (ProtocolHandler.requestPlayerInfo): l playerId.
     * Reply (GeneralScreen.onPlayerDataLoaded): b 0, s name, b camp 0, b kind 0 (the VIP rank 7807
     *   sets; none here), h level,
     *   i exp, i maxExp, s legion, b grade 0 (index in 7802's rank list, empty here), i merit,
     *   i prestige, i command, i storage, i cost; or b 1, s message for an unknown player.
     * The role's figures follow from its level and generals.
     */
    private byte[] playerInfo(GameServerStub.Role self, GameServerStub.In in) {
        long playerId = in.readLong();
        GameServerStub.Role role = self.id == playerId ? self : null;
        for (GameServerStub.Role other : server.state.playersOn(self.mapId)) {
            role = other.id == playerId ? other : role;
        }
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
        out.writeByte(0);
        out.writeInt(role.level * 15);
        out.writeInt(role.level * 3);
        out.writeInt(generalsOf(role).size());
        out.writeInt(bag(role.name).size());
        out.writeInt(role.level * 2);
        return out.frame();
    }

    /*
     * 8024 general list (ProtocolHandler.requestGenerals): l playerId.
     * Reply (ProtocolHandler case 8024 -> Prize.all, GeneralScreen.refresh): z true, then the main
     *   general: l id, b type 1 (special), b rank (quality), b tier, s name, h icon; b count, count x
     *   {i quality (colour key), l id, b type 0, b rank (quality), s name, h icon, i order (level),
     *   b tier}; or z false, s message.
     */
    private byte[] generalList(GameServerStub.Role role, GameServerStub.In in) {
        long playerId = in.readLong();
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8024);
        if (playerId != role.id) {
            out.writeBoolean(false);
            out.writeString("只能查看自己的武将");
            return out.frame();
        }
        General main = mainOf(role);
        out.writeBoolean(true);
        out.writeLong(main.id);
        out.writeByte(1);
        out.writeByte(main.quality);
        out.writeByte(0);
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
                out.writeByte(0);
            }
        }
        return out.frame();
    }

    /** Reads "l roleOrOwner, z special, [l generalId]" and finds the general (main when special). */
    private General readGeneral(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        boolean special = in.readByte() != 0;
        return special ? mainOf(role) : find(role.name, in.readLong());
    }

    /*
     * 8017 details of a general (ProtocolHandler.requestGeneralDetail): l ownerId, z special,
     *   [l generalId when not special].
     * Reply (GeneralScreen.onCardReady): z true, the worn gear (b count, i type 10006, count x
     *   {l itemId, b grade, i icon, b rankLevel 0}), the card (i exp, i maxExp, h level, b kind,
     *   b camp 0, i power, s name, s description, i attack, i defense, i health, i speed,
     *   i intellect, s skill, 4 x i attribute, 8 x h rate), i level icon 0; or z false, s message.
     */
    private byte[] generalDetail(GameServerStub.Role role, GameServerStub.In in) {
        General g = readGeneral(role, in);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8017);
        if (g == null) {
            out.writeBoolean(false);
            out.writeString("武将不存在");
            return out.frame();
        }
        out.writeBoolean(true);
        out.writeByte(g.gear.size());
        out.writeInt(WORN);
        for (Gear gear : g.gear) {
            out.writeLong(gear.id);
            out.writeByte(gear.grade);
            out.writeInt(gear.icon);
            out.writeByte(0);
        }
        out.writeInt(g.level * 41 % 100);
        out.writeInt(g.level * 100);
        out.writeShort(g.level);
        out.writeByte(g.kind);
        out.writeByte(0);
        out.writeInt(power(g));
        out.writeString(g.name);
        out.writeString(g.name + "，品质" + g.quality + "，装备" + g.gear.size() + "件。");
        int base = g.level * 10 + g.quality * 20;
        out.writeInt(base + g.gear.size() * 15);
        out.writeInt(base / 2 + g.gear.size() * 10);
        out.writeInt(base * 5);
        out.writeInt(g.level + g.quality);
        out.writeInt(g.level * 2);
        out.writeString(g.kind == 1 ? "横扫" : g.kind == 2 ? "连射" : "火球");
        for (int i = 0; i < 4; i++) {
            out.writeInt(base / (i + 2));
        }
        for (int i = 0; i < 8; i++) {
            out.writeShort(g.quality * (i + 1));
        }
        out.writeInt(0);
        return out.frame();
    }

    /** One entry of readEquipUpdate: the gear under item type type (10006 worn, else the bag). */
    private static void writeGear(GameServerStub.Out out, Gear gear, int type) {
        out.writeInt(type);
        out.writeString(gear.name);
        out.writeByte(gear.grade);
        out.writeInt(0);
        out.writeLong(gear.id);
        out.writeShort(1);
        out.writeShort(gear.needLevel);
        out.writeByte(0);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeInt(gear.icon);
        out.writeByte(0);
        out.writeInt(0);
    }

    /*
     * 8010 equip (ProtocolHandler.sendEquip): l ownerId, z special, [l generalId], z false, l itemId
     *   (an item of the role's bag).
     * Reply (GeneralScreen.onEquipListResult -> readEquipUpdate): z true, i count, count x gear
     *   entries: the item now worn (type 10006) and what it replaced, back in the bag (type 10001);
     *   or z false, s message (unknown item, general too low).
     */
    private byte[] equip(GameServerStub.Role role, GameServerStub.In in) {
        General g = readGeneral(role, in);
        long itemId = in.readByte() != 0 ? 0 : in.readLong();
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8010);
        Gear item = null;
        for (Gear b : bag(role.name)) {
            if (b.id == itemId) {
                item = b;
            }
        }
        String error = g == null ? "武将不存在" : item == null ? "背包中没有该装备" : item.needLevel > g.level ? "武将等级不够！" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            return out.frame();
        }
        List<Gear> changed = new ArrayList<>();
        for (Gear worn : new ArrayList<>(g.gear)) {
            if (worn.grade == item.grade) {
                g.gear.remove(worn);
                bag(role.name).add(worn);
                changed.add(worn);
            }
        }
        bag(role.name).remove(item);
        g.gear.add(item);
        out.writeBoolean(true);
        out.writeInt(changed.size() + 1);
        writeGear(out, item, WORN);
        for (Gear c : changed) {
            writeGear(out, c, EQUIP_BAG);
        }
        return out.frame();
    }

    /*
     * 8011 unequip (ProtocolHandler.sendUnequip): l ownerId, z special, [l generalId], z all,
     *   [l itemId when not all].
     * Reply (GeneralScreen.onEquipAck -> readEquipUpdate): z true, i count, count x gear entries of
     *   type 10001 (now in the bag); or z false, s message.
     */
    private byte[] unequip(GameServerStub.Role role, GameServerStub.In in) {
        General g = readGeneral(role, in);
        boolean all = in.readByte() != 0;
        long itemId = all ? 0 : in.readLong();
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8011);
        List<Gear> off = new ArrayList<>();
        if (g != null) {
            for (Gear worn : g.gear) {
                if (all || worn.id == itemId) {
                    off.add(worn);
                }
            }
        }
        if (off.isEmpty()) {
            out.writeBoolean(false);
            out.writeString(g == null ? "武将不存在" : "该武将没有穿戴这件装备");
            return out.frame();
        }
        g.gear.removeAll(off);
        bag(role.name).addAll(off);
        out.writeBoolean(true);
        out.writeInt(off.size());
        for (Gear o : off) {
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
    private byte[] inBattle(GameServerStub.Role role, GameServerStub.In in) {
        in.readLong();
        mainOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8031);
        out.writeBoolean(true);
        List<General> list = generalsOf(role);
        out.writeByte(list.size());
        for (General g : list) {
            out.writeString(g.name);
            out.writeInt(g.quality);
            out.writeInt(power(g));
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
}
