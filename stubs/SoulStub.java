/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for soul cards and soul hunting. Soul hunting (13001-13008, 13013): five
 * hunters in a row per hunting tab; the current one hunts for silver (the shop part's money),
 * finds a card of a kind its rank allows (the last one a lieutenant while any is left to find),
 * and hands on to the next hunter by chance or back to the first; cards wait in the hunt grid
 * until picked up into the soul bag or sold. The soul panel: the soul bag (13010) and its type
 * tabs (13034); the party tab's lieutenants (13020), let go (13021) or recruited (13022); the
 * absorb tab (3500, 3501: cards give their experience to a lieutenant) and the breakthrough's
 * point allocation (3502, 3503); purifying a card into another kind with materials and daily
 * points (13030-13033, 13035). Each role's cards, lieutenants and materials come from the seed
 * ('soulcard', 'lieutenant', 'soulmaterial' lines), the card kinds, hunters and hunting items
 * from 'soulitem', 'soulhunter', 'soulhuntitem', 'soulfind' lines, the rules from 'set soul...'.
 * The request and reply layouts are written above each handler.
 */
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class SoulStub implements GameServerStub.Area {
    /** A kind of soul card: a soulitem line. */
    static final class Kind {
        int id;
        int type;
        int icon;
        int price;
        int hunter;
        int exp;
        int purify;
        String name;
    }

    /** One of the five hunters of a hunting tab: a soulhunter line. */
    static final class Hunter {
        String name;
        int colour;
        int frame;
        int cost;
        int advance;
    }

    /** A hunting item of the hunt screen's shelf: a soulhuntitem line. */
    static final class HuntItem {
        int id;
        int hunter;
        int price;
        int icon;
        String name;
    }

    /** A lieutenant of a role's party tab. */
    static final class Lieutenant {
        int id;
        String name;
        int anim;
        int type;
        String title;
        /** Recruitable (解雇/招入队伍) rather than asleep (驱散/唤醒): seeded ones are, hunted ones not. */
        boolean awake;
        /** Absorb tab: level (from 1), experience absorbed toward the next breakthrough, attribute levels. */
        int level = 1;
        int exp;
        int[] attrs;
    }

    /** A purify material a role holds: a soulmaterial line. */
    static final class Material {
        int id;
        int count;
        int rate;
        int icon;
        String name;
    }

    /** One hunting tab of a role: the current hunter (0-4) and the cards found, not yet taken. */
    static final class Hunt {
        int hunter;
        final List<int[]> grid = new ArrayList<>();
    }

    private final GameServerStub server;
    /** Soul bag per role name: {itemId, frame (type), rank (the card's number), quantity, slot (its sprite id)}. */
    private final Map<String, List<int[]>> cards = new HashMap<>();
    private final Map<String, List<Lieutenant>> lieutenants = new HashMap<>();
    /** Type tabs of the bag: name, type byte. */
    private final List<String[]> types = new ArrayList<>();
    private final Map<Integer, Kind> kinds = new HashMap<>();
    private final List<Kind> kindList = new ArrayList<>();
    private final List<Hunter> hunters = new ArrayList<>();
    private final List<HuntItem> huntItems = new ArrayList<>();
    /** Lieutenants the last hunter can find (each once per role). */
    private final List<Lieutenant> findable = new ArrayList<>();
    private final Map<String, Hunt[]> hunts = new HashMap<>();
    /** The hunting tab a role looked at last (13001), which a hunting item acts on. */
    private final Map<String, Integer> lastTab = new HashMap<>();
    private final Map<String, List<Material>> materials = new HashMap<>();
    /** Purify points per role: {remaining, free}, from settings soulPurifyPoints, soulPurifyFree. */
    private final Map<String, int[]> purifyPoints = new HashMap<>();
    private Random random;

    SoulStub(GameServerStub server) {
        this.server = server;
    }

    @Override
    public boolean seed(String kind, String rest) {
        String[] f = rest.trim().split("\\s+");
        switch (kind) {
            case "soulcard":
                cards.computeIfAbsent(f[0], k -> new ArrayList<>()).add(new int[] {
                        Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]),
                        Integer.parseInt(f[5])});
                return true;
            case "lieutenant": {
                Lieutenant l = lieutenant(f, 1);
                l.awake = true;
                lieutenants.computeIfAbsent(f[0], k -> new ArrayList<>()).add(l);
                return true;
            }
            case "soulfind":
                findable.add(lieutenant(f, 0));
                return true;
            case "soultype":
                types.add(new String[] {f[0], f[1]});
                return true;
            case "soulitem": {
                Kind k = new Kind();
                k.id = Integer.parseInt(f[0]);
                k.type = Integer.parseInt(f[1]);
                k.icon = Integer.parseInt(f[2]);
                k.price = Integer.parseInt(f[3]);
                k.hunter = Integer.parseInt(f[4]);
                k.exp = Integer.parseInt(f[5]);
                k.purify = Integer.parseInt(f[6]);
                k.name = f[7];
                kinds.put(k.id, k);
                kindList.add(k);
                return true;
            }
            case "soulhunter": {
                Hunter h = new Hunter();
                h.cost = Integer.parseInt(f[0]);
                h.advance = Integer.parseInt(f[1]);
                h.frame = Integer.parseInt(f[2]);
                h.colour = Integer.decode(f[3]);
                h.name = f[4];
                hunters.add(h);
                return true;
            }
            case "soulmaterial": {
                Material m = new Material();
                m.id = Integer.parseInt(f[1]);
                m.count = Integer.parseInt(f[2]);
                m.rate = Integer.parseInt(f[3]);
                m.icon = Integer.parseInt(f[4]);
                m.name = f[5];
                materials.computeIfAbsent(f[0], k -> new ArrayList<>()).add(m);
                return true;
            }
            case "soulhuntitem": {
                HuntItem item = new HuntItem();
                item.id = Integer.parseInt(f[0]);
                item.hunter = Integer.parseInt(f[1]);
                item.price = Integer.parseInt(f[2]);
                item.icon = Integer.parseInt(f[3]);
                item.name = f[4];
                huntItems.add(item);
                return true;
            }
            default:
                return false;
        }
    }

    /** ID NAME ANIM TYPE TITLE from field 'from' on. */
    private static Lieutenant lieutenant(String[] f, int from) {
        Lieutenant l = new Lieutenant();
        l.id = Integer.parseInt(f[from]);
        l.name = f[from + 1];
        l.anim = Integer.parseInt(f[from + 2]);
        l.type = Integer.parseInt(f[from + 3]);
        l.title = f[from + 4];
        return l;
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        if (role == null) {
            return false;
        }
        switch (id) {
            case 13001:
                huntState(role, in.readByte(), replies);
                return true;
            case 13002:
                hunt(role, in.readByte(), replies);
                return true;
            case 13003:
                pickUp(role, in.readByte(), in.readInt(), replies);
                return true;
            case 13004:
                sell(role, in.readByte(), in.readInt(), replies);
                return true;
            case 13007:
                huntItemShelf(replies);
                return true;
            case 13013:
                useHuntItem(role, in.readInt(), replies);
                return true;
            case 13021:
                release(role, in.readInt(), in.readByte(), replies);
                return true;
            case 13022:
                recruit(role, in.readInt(), replies);
                return true;
            case 3500:
                absorbList(role, replies);
                return true;
            case 3501:
                absorb(role, in, replies);
                return true;
            case 3502:
                breakInfo(role, (int) in.readLong(), replies);
                return true;
            case 3503:
                breakThrough(role, in, replies);
                return true;
            case 13030:
                materialShelf(role, replies);
                return true;
            case 13031:
                chooseMaterial(role, in.readInt(), replies);
                return true;
            case 13032:
                purify(role, in.readInt(), in.readInt(), in.readInt(), replies);
                return true;
            case 13035:
                purifyPlan(in.readInt(), replies);
                return true;
            case 13010:
                soulBag(role, replies);
                return true;
            case 13020:
                party(role, replies);
                return true;
            case 13033:
                purifyInfo(role, in.readByte(), replies);
                return true;
            case 13034:
                typeTabs(replies);
                return true;
            default:
                return false;
        }
    }

    /** The text of an item tip (8002 by template) for a soul card kind, or null. */
    String[] tip(int itemId) {
        Kind k = kinds.get(itemId);
        if (k == null) {
            return null;
        }
        return new String[] {k.name, "魂卡类型：" + typeName(k.type), "吸魂经验：" + k.exp, "售价：" + k.price + "银币"};
    }

    private String typeName(int type) {
        for (String[] t : types) {
            if (Integer.parseInt(t[1]) == type) {
                return t[0];
            }
        }
        return "" + type;
    }

    private synchronized Hunt huntOf(GameServerStub.Role role, int tab) {
        Hunt[] tabs = hunts.computeIfAbsent(role.name, k -> new Hunt[] {new Hunt(), new Hunt(), new Hunt(), new Hunt()});
        return tabs[Math.max(0, Math.min(3, tab))];
    }

    private List<int[]> bagOf(GameServerStub.Role role) {
        return cards.computeIfAbsent(role.name, k -> new ArrayList<>());
    }

    private ShopStub shop() {
        return server.part(ShopStub.class);
    }

    private Random random() {
        if (random == null) {
            random = new Random(server.state.intSetting("soulHuntSeed"));
        }
        return random;
    }

    /** A new card of that kind with the next free number of the role's bag and hunt grids. */
    private int[] newCard(GameServerStub.Role role, Kind k) {
        int number = 0;
        List<int[]> all = new ArrayList<>(bagOf(role));
        for (int tab = 0; tab < 4; tab++) {
            all.addAll(huntOf(role, tab).grid);
        }
        for (int[] c : all) {
            number = Math.max(number, c[2]);
        }
        return new int[] {k.id, k.type, number + 1, 1, k.icon};
    }

    private static void writeCard(GameServerStub.Out out, int[] card) {
        for (int v : card) {
            out.writeInt(v);
        }
    }

    private static byte[] refusal(int id, String text) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, id);
        out.writeByte(1);
        out.writeString(text);
        return out.frame();
    }

    /*
     * 13001 state of a hunting tab. Request (ItemDetailPanel.setTab): b tab. Reply
     * (ItemDetailPanel.handle13001): b 0, b current hunter, 5 x {s name, i colour, i frame},
     * i count, count x card {i itemId, i type, i number, i quantity, i icon}. A hunter's name
     * carries its price on this tab (the tab number times the seed's cost).
     */
    private void huntState(GameServerStub.Role role, int tab, List<byte[]> replies) {
        lastTab.put(role.name, tab);
        Hunt hunt = huntOf(role, tab);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13001);
        out.writeByte(0);
        out.writeByte(hunt.hunter);
        for (Hunter h : hunters) {
            out.writeString(h.name + " " + h.cost * (tab + 1) + "银");
            out.writeInt(h.colour);
            out.writeInt(h.frame);
        }
        out.writeInt(hunt.grid.size());
        for (int[] c : hunt.grid) {
            writeCard(out, c);
        }
        replies.add(out.frame());
    }

    /*
     * 13002 hunt. Request (ItemDetailPanel.onHit on the blinking hunter): b hunter. The hunter
     * must be the tab's current one. A full grid (setting soulHuntGrid) answers 13008 s question
     * (ItemDetailPanel.handle13008, whose 确定 sells the whole grid). The hunt costs the hunter's
     * cost times the tab number in silver (slot 1); short of it: 13002 b 1, s text. Paid, the last
     * hunter finds a lieutenant while the role has one left to find: 13005 i id, s name, s text
     * (its 驱散 is 13021, 查看 the party tab), then the tab's state (13001: back to the first
     * hunter; it unlocks the hunters and takes down the waiting tip). Otherwise a card of a kind
     * whose hunter rank is at most this hunter's: 13002 b 0, b next hunter, card; the next hunter
     * is this one's successor with the hunter's chance in percent (setting soulHuntSeed seeds the
     * draws), else the first. The money follows as 8601.
     */
    private void hunt(GameServerStub.Role role, int index, List<byte[]> replies) {
        int tab = lastTab.getOrDefault(role.name, 0);
        Hunt hunt = huntOf(role, tab);
        if (index != hunt.hunter || index >= hunters.size()) {
            replies.add(refusal(13002, "请点击闪烁的猎魂师"));
            return;
        }
        if (hunt.grid.size() >= server.state.intSetting("soulHuntGrid")) {
            GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13008);
            out.writeString("猎魂格已满，是否出售全部魂卡？");
            replies.add(out.frame());
            return;
        }
        Hunter hunter = hunters.get(index);
        long cost = (long) hunter.cost * (tab + 1);
        ShopStub shop = shop();
        long[] money = shop.moneyOf(role);
        synchronized (shop) {
            if (money[1] < cost) {
                replies.add(refusal(13002, "银币不足，" + hunter.name + "猎魂需要" + cost + "银币"));
                return;
            }
            money[1] -= cost;
        }
        Lieutenant found = index == hunters.size() - 1 ? nextFind(role) : null;
        if (found != null) {
            Lieutenant l = new Lieutenant();
            l.id = found.id;
            l.name = found.name;
            l.anim = found.anim;
            l.type = found.type;
            l.title = found.title;
            lieutenants.computeIfAbsent(role.name, k -> new ArrayList<>()).add(l);
            hunt.hunter = 0;
            GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13005);
            out.writeInt(l.id);
            out.writeString(l.name);
            out.writeString(hunter.name + "寻得副将" + l.name + "，驱散还是查看？");
            replies.add(out.frame());
            huntState(role, tab, replies);
        } else {
            List<Kind> possible = new ArrayList<>();
            for (Kind k : kindList) {
                if (k.hunter <= index + 1) {
                    possible.add(k);
                }
            }
            int[] card = newCard(role, possible.get(random().nextInt(possible.size())));
            hunt.grid.add(card);
            boolean advance = index + 1 < hunters.size() && random().nextInt(100) < hunter.advance;
            hunt.hunter = advance ? index + 1 : 0;
            GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13002);
            out.writeByte(0);
            out.writeByte(hunt.hunter);
            writeCard(out, card);
            replies.add(out.frame());
        }
        replies.add(shop.moneyUpdate(role, 1));
    }

    /** The first seeded findable lieutenant the role has not in its party yet. */
    private Lieutenant nextFind(GameServerStub.Role role) {
        List<Lieutenant> party = lieutenants.getOrDefault(role.name, new ArrayList<>());
        for (Lieutenant f : findable) {
            if (party.stream().noneMatch(l -> l.id == f.id)) {
                return f;
            }
        }
        return null;
    }

    /** The grid cards that mode 0 (those of this item id) or mode 1 (all) names. */
    private static List<int[]> chosen(Hunt hunt, int mode, int itemId) {
        List<int[]> list = new ArrayList<>();
        for (int[] c : hunt.grid) {
            if (mode == 1 || c[0] == itemId) {
                list.add(c);
            }
        }
        return list;
    }

    /*
     * 13003 pick up. Request (ItemDetailPanel.pickupItem): b mode, i itemId; mode 0 takes the
     * grid's cards of that item id (the client drops them all from its grid), mode 1 every card.
     * They go into the soul bag, which holds setting soulBagSize cards. Reply
     * (ItemDetailPanel.handle13003): b 0, b mode, i itemId; refused (nothing to take, bag full):
     * b 1, s text.
     */
    private void pickUp(GameServerStub.Role role, int mode, int itemId, List<byte[]> replies) {
        Hunt hunt = huntOf(role, lastTab.getOrDefault(role.name, 0));
        List<int[]> taken = chosen(hunt, mode, itemId);
        List<int[]> bag = bagOf(role);
        if (taken.isEmpty()) {
            replies.add(refusal(13003, "没有可以拾取的魂卡"));
            return;
        }
        if (bag.size() + taken.size() > server.state.intSetting("soulBagSize")) {
            replies.add(refusal(13003, "魂卡背包已满，还能放入" + Math.max(0, server.state.intSetting("soulBagSize") - bag.size()) + "张"));
            return;
        }
        hunt.grid.removeAll(taken);
        bag.addAll(taken);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13003);
        out.writeByte(0);
        out.writeByte(mode);
        out.writeInt(itemId);
        replies.add(out.frame());
    }

    /*
     * 13004 sell. Request (ItemDetailPanel.sellItem): b mode, i itemId, chosen as for 13003.
     * Each card brings its kind's price in silver. Reply (ItemDetailPanel.handle13004): b 0,
     * b mode, i itemId, s text; then 8601 with the silver. Nothing to sell: b 1, s text.
     */
    private void sell(GameServerStub.Role role, int mode, int itemId, List<byte[]> replies) {
        Hunt hunt = huntOf(role, lastTab.getOrDefault(role.name, 0));
        List<int[]> sold = chosen(hunt, mode, itemId);
        if (sold.isEmpty()) {
            replies.add(refusal(13004, "没有可以出售的魂卡"));
            return;
        }
        long earned = 0;
        for (int[] c : sold) {
            Kind k = kinds.get(c[0]);
            earned += k == null ? 0 : k.price;
        }
        hunt.grid.removeAll(sold);
        ShopStub shop = shop();
        synchronized (shop) {
            shop.moneyOf(role)[1] += earned;
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13004);
        out.writeByte(0);
        out.writeByte(mode);
        out.writeInt(itemId);
        out.writeString("出售" + sold.size() + "张魂卡，获得" + earned + "银币");
        replies.add(out.frame());
        replies.add(shop.moneyUpdate(role, 1));
    }

    /*
     * 13007 the hunting items' shelf. Request (ItemDetailPanel.onHit 猎魂道具): empty. Reply
     * (ItemDetailPanel.handle13007): b count, count x {i itemId, i stack, i price, s name,
     * i icon, s line, s line}.
     */
    private void huntItemShelf(List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13007);
        out.writeByte(huntItems.size());
        for (HuntItem item : huntItems) {
            out.writeInt(item.id);
            out.writeInt(1);
            out.writeInt(item.price);
            out.writeString(item.name);
            out.writeInt(item.icon);
            out.writeString(item.name);
            out.writeString("召" + hunters.get(item.hunter).name + " " + item.price + "金币");
        }
        replies.add(out.frame());
    }

    /*
     * 13013 use a hunting item. Request (ItemDetailPanel.selectItem): i itemId. It costs its price
     * in gold (slot 3) and makes its hunter the current one of the tab looked at last. Reply
     * (ItemDetailPanel.handle13013, which reloads the tab): b 0; refused: b 1, s text; then 8601.
     */
    private void useHuntItem(GameServerStub.Role role, int itemId, List<byte[]> replies) {
        HuntItem item = huntItems.stream().filter(i -> i.id == itemId).findFirst().orElse(null);
        if (item == null) {
            replies.add(refusal(13013, "道具不存在"));
            return;
        }
        ShopStub shop = shop();
        synchronized (shop) {
            long[] money = shop.moneyOf(role);
            if (money[3] < item.price) {
                replies.add(refusal(13013, "金币不足，" + item.name + "需要" + item.price + "金币"));
                return;
            }
            money[3] -= item.price;
        }
        huntOf(role, lastTab.getOrDefault(role.name, 0)).hunter = item.hunter;
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13013);
        out.writeByte(0);
        replies.add(out.frame());
        replies.add(shop.moneyUpdate(role, 3));
    }

    /*
     * 13010 the soul bag. Request (SoulPanel.sendOpen): empty. Reply (SoulPanel.onSoulList):
     * i count, count x {i itemId, i frame, i rank, i quantity, i slot}.
     */
    private void soulBag(GameServerStub.Role role, List<byte[]> replies) {
        List<int[]> bag = bagOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13010);
        out.writeInt(bag.size());
        for (int[] c : bag) {
            writeCard(out, c);
        }
        replies.add(out.frame());
    }

    /*
     * 13020 the party's lieutenants. Request (SoulPanel.setMode 2): empty. Reply
     * (SoulPanel.onCultivateResult): i count, count x {i id, z awake, z 1, s name, i animation,
     * i type, s title}.
     */
    private void party(GameServerStub.Role role, List<byte[]> replies) {
        List<Lieutenant> list = lieutenants.getOrDefault(role.name, new ArrayList<>());
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13020);
        out.writeInt(list.size());
        for (Lieutenant l : list) {
            out.writeInt(l.id);
            out.writeBoolean(l.awake);
            out.writeBoolean(true);
            out.writeString(l.name);
            out.writeInt(l.anim);
            out.writeInt(l.type);
            out.writeString(l.title);
        }
        replies.add(out.frame());
    }

    private Lieutenant lieutenantOf(GameServerStub.Role role, int id) {
        for (Lieutenant l : lieutenants.getOrDefault(role.name, new ArrayList<>())) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    /*
     * 13021 let a lieutenant go. Request (SoulPanel.sendUseSoul: the party tab's 解雇 after its
     * confirmation, its 驱散, the hunt's 驱散): i id, b how (1 dismiss an awake one, 0 disperse an
     * asleep one). Reply (SoulPanel.onHireResult): b how, z done; it is not done for a lieutenant
     * the party does not hold or of the other state.
     */
    private void release(GameServerStub.Role role, int id, int how, List<byte[]> replies) {
        Lieutenant l = lieutenantOf(role, id);
        boolean done = l != null && l.awake == (how == 1);
        if (done) {
            lieutenants.get(role.name).remove(l);
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13021);
        out.writeByte(how);
        out.writeBoolean(done);
        replies.add(out.frame());
    }

    /*
     * 13022 recruit a lieutenant into the team (招入队伍). Request (SoulPanel.sendCancel): i id, b 1.
     * Only an awake lieutenant of the party joins; it leaves the party list. Reply
     * (SoulPanel.onRefineList): b 1, z done.
     */
    private void recruit(GameServerStub.Role role, int id, List<byte[]> replies) {
        Lieutenant l = lieutenantOf(role, id);
        boolean done = l != null && l.awake;
        if (done) {
            lieutenants.get(role.name).remove(l);
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13022);
        out.writeByte(1);
        out.writeBoolean(done);
        replies.add(out.frame());
    }

    private String[] attrNames() {
        return server.state.setting("soulAttrNames").split("\\s+");
    }

    private int[] attrsOf(Lieutenant l) {
        if (l.attrs == null) {
            l.attrs = new int[attrNames().length];
        }
        return l.attrs;
    }

    /** Experience a lieutenant of that level needs before its breakthrough. */
    private int needOf(Lieutenant l) {
        return l.level * server.state.intSetting("soulBreakExp");
    }

    /*
     * 3500 the absorb tab's lieutenants. Request (SoulPanel.setMode 3): empty. Reply
     * (SoulPanel.onCaptureList): i count, count x {l id, s name, i level, i portrait (image id,
     * 31220 + its animation), i animation, i power, z ready to break through}. The power is the
     * experience plus 100 per level and per attribute level.
     */
    private void absorbList(GameServerStub.Role role, List<byte[]> replies) {
        List<Lieutenant> list = lieutenants.getOrDefault(role.name, new ArrayList<>());
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 3500);
        out.writeInt(list.size());
        for (Lieutenant l : list) {
            int power = l.exp + 100 * l.level;
            for (int a : attrsOf(l)) {
                power += 100 * a;
            }
            out.writeLong(l.id);
            out.writeString(l.name);
            out.writeInt(l.level);
            out.writeInt(31220 + l.anim);
            out.writeInt(l.anim);
            out.writeInt(power);
            out.writeBoolean(l.exp >= needOf(l));
        }
        replies.add(out.frame());
    }

    /*
     * 3501 absorb cards into a lieutenant. Request (SoulPanel.sendCultivate: a card's 吸魂, 批量吸魂,
     * 一键吸魂): l id, z all, then all: b type (-1 every type), else i count, count x i card
     * number. The cards leave the bag and their kinds' experience goes to the lieutenant. Reply
     * (SoulPanel.onCultivateDone, which asks for the bag again): z ready to break through (its
     * experience reached the level's need); z false too when nothing was absorbed.
     */
    private void absorb(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        Lieutenant l = lieutenantOf(role, (int) in.readLong());
        boolean all = in.readByte() != 0;
        List<int[]> bag = bagOf(role);
        List<int[]> eaten = new ArrayList<>();
        if (all) {
            int type = in.readByte();
            for (int[] c : bag) {
                if (type == -1 || c[1] == type) {
                    eaten.add(c);
                }
            }
        } else {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int number = in.readInt();
                bag.stream().filter(c -> c[2] == number).findFirst().ifPresent(eaten::add);
            }
        }
        if (l != null) {
            for (int[] c : eaten) {
                Kind k = kinds.get(c[0]);
                l.exp += k == null ? 0 : k.exp * c[3];
            }
            bag.removeAll(eaten);
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 3501);
        out.writeBoolean(l != null && !eaten.isEmpty() && l.exp >= needOf(l));
        replies.add(out.frame());
    }

    /*
     * 3502 the breakthrough's point allocation. Request (SoulPanel.sendHire from 潜能突破): l id.
     * Reply (SoulPanel.onCaptureStart): l id, s name, i level, i animation, i points (setting
     * soulBreakPoints times the level), i count, count x attribute {b index, s name, i level,
     * z 1, i steps, steps x {i the highest level (setting soulAttrMax), i cost (the level the step
     * leads to), s question, s text when short of points}, s text at the highest level}. A
     * lieutenant not ready to break through (the button keeps its caption after a breakthrough)
     * gets no points, and its 确定 is refused (3503), which puts the button back.
     */
    private void breakInfo(GameServerStub.Role role, int id, List<byte[]> replies) {
        Lieutenant l = lieutenantOf(role, id);
        if (l == null) {
            return;
        }
        int max = server.state.intSetting("soulAttrMax");
        String[] names = attrNames();
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 3502);
        out.writeLong(l.id);
        out.writeString(l.name);
        out.writeInt(l.level);
        out.writeInt(l.anim);
        out.writeInt(l.exp < needOf(l) ? 0 : server.state.intSetting("soulBreakPoints") * l.level);
        out.writeInt(names.length);
        for (int a = 0; a < names.length; a++) {
            int level = attrsOf(l)[a];
            out.writeByte(a);
            out.writeString(names[a]);
            out.writeInt(level);
            out.writeBoolean(true);
            out.writeInt(max - level);
            for (int next = level + 1; next <= max; next++) {
                out.writeInt(max);
                out.writeInt(next);
                out.writeString("花费" + next + "点将" + names[a] + "提升到" + next + "级？");
                out.writeString("可分配点数不足，" + names[a] + "提升到" + next + "级需要" + next + "点");
            }
            out.writeString(names[a] + "已到最高级");
        }
        replies.add(out.frame());
    }

    /*
     * 3503 the breakthrough. Request (SoulPanel.sendCapture, PointAllocDialog's 确定): l id,
     * i count, count x {b attribute, i steps}. Each step costs the level it leads to; the total
     * must stay within the points of 3502 and each attribute within its highest level. Done, the
     * attributes rise, the lieutenant's level rises by one and the experience used is spent.
     * Reply (SoulPanel.onCaptureDone): z done.
     */
    private void breakThrough(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        Lieutenant l = lieutenantOf(role, (int) in.readLong());
        int count = in.readInt();
        boolean done = l != null && l.exp >= needOf(l) && count > 0;
        int[] raised = l == null ? new int[0] : attrsOf(l).clone();
        int cost = 0;
        for (int i = 0; i < count; i++) {
            int a = in.readByte();
            int steps = in.readInt();
            if (!done || a < 0 || a >= raised.length) {
                done = false;
                continue;
            }
            for (int k = 0; k < steps; k++) {
                cost += ++raised[a];
            }
            done = raised[a] <= server.state.intSetting("soulAttrMax");
        }
        if (done && cost <= server.state.intSetting("soulBreakPoints") * l.level) {
            l.exp -= needOf(l);
            l.level++;
            l.attrs = raised;
        } else {
            done = false;
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 3503);
        out.writeBoolean(done);
        replies.add(out.frame());
    }

    private int[] pointsOf(GameServerStub.Role role) {
        return purifyPoints.computeIfAbsent(role.name, k -> new int[] {
                server.state.intSetting("soulPurifyPoints"), server.state.intSetting("soulPurifyFree")});
    }

    private Material materialOf(GameServerStub.Role role, int id) {
        for (Material m : materials.getOrDefault(role.name, new ArrayList<>())) {
            if (m.id == id && m.count > 0) {
                return m;
            }
        }
        return null;
    }

    /*
     * 13035 what purifying a card needs and gives. Request (SoulPanel.onSoulSelected): i itemId.
     * Reply (SoulPanel.onQualityList): z ok, i 1, {i itemId, i icon, i quantity, i type} of the
     * card used, i 1, the same of the card it becomes (its kind's PURIFY); a kind unknown or
     * without PURIFY: z false, s text.
     */
    private void purifyPlan(int itemId, List<byte[]> replies) {
        Kind k = kinds.get(itemId);
        Kind to = k == null ? null : kinds.get(k.purify);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13035);
        out.writeBoolean(to != null);
        if (to == null) {
            out.writeString("该魂卡不能净化");
        } else {
            for (Kind side : new Kind[] {k, to}) {
                out.writeInt(1);
                out.writeInt(side.id);
                out.writeInt(side.icon);
                out.writeInt(1);
                out.writeInt(side.type);
            }
        }
        replies.add(out.frame());
    }

    /*
     * 13030 the purify materials' shelf. Request (SoulPanel.sendRefresh: the material slot, or
     * 灵魂净化 before a material is chosen): empty. Reply (SoulPanel.onMinorList): b count, count x
     * {i itemId, i stack, i success rate in % for one, s name, i icon, s line, s line}.
     */
    private void materialShelf(GameServerStub.Role role, List<byte[]> replies) {
        List<Material> list = new ArrayList<>();
        for (Material m : materials.getOrDefault(role.name, new ArrayList<>())) {
            if (m.count > 0) {
                list.add(m);
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13030);
        out.writeByte(list.size());
        for (Material m : list) {
            out.writeInt(m.id);
            out.writeInt(m.count);
            out.writeInt(m.rate);
            out.writeString(m.name);
            out.writeInt(m.icon);
            out.writeString(m.name);
            out.writeString("净化材料");
        }
        replies.add(out.frame());
    }

    /*
     * 13031 choose a purify material. Request (SoulPanel.sendRefine): i itemId. Reply
     * (SoulPanel.onRefineResult): z held; not held: z false, s text.
     */
    private void chooseMaterial(GameServerStub.Role role, int id, List<byte[]> replies) {
        boolean held = materialOf(role, id) != null;
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13031);
        out.writeBoolean(held);
        if (!held) {
            out.writeString("没有该净化材料");
        }
        replies.add(out.frame());
    }

    /*
     * 13032 purify. Request (SoulPanel.sendUseItem after the cost question): i material id,
     * i count, i card item id. It takes one purify point (a free one first) and count materials;
     * the success chance is the material's rate times count in %, drawn like the hunts; on
     * success a bag card of that item id becomes its kind's PURIFY. Reply (SoulPanel.onCountInfo):
     * s count label, i remaining, i free, z done, s text; refused (no points, too few materials,
     * no such card or plan) with nothing taken.
     */
    private void purify(GameServerStub.Role role, int materialId, int count, int itemId, List<byte[]> replies) {
        int[] points = pointsOf(role);
        Material m = materialOf(role, materialId);
        int[] card = bagOf(role).stream().filter(c -> c[0] == itemId).findFirst().orElse(null);
        Kind to = kinds.containsKey(itemId) ? kinds.get(kinds.get(itemId).purify) : null;
        String text;
        boolean done = false;
        if (points[0] + points[1] <= 0) {
            text = "今日净化点数已用完";
        } else if (m == null || count < 1 || m.count < count) {
            text = "净化材料不足";
        } else if (card == null || to == null) {
            text = "该魂卡不能净化";
        } else {
            points[points[1] > 0 ? 1 : 0]--;
            m.count -= count;
            done = random().nextInt(100) < m.rate * count;
            if (done) {
                card[0] = to.id;
                card[1] = to.type;
                card[4] = to.icon;
            }
            text = done ? "净化成功，获得" + to.name : "净化失败，材料已消耗";
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13032);
        out.writeString(points[0] + "/" + server.state.intSetting("soulPurifyPoints"));
        out.writeInt(points[0]);
        out.writeInt(points[1]);
        out.writeBoolean(done);
        out.writeString(text);
        replies.add(out.frame());
    }

    /*
     * 13033 purify counts. Request (SoulPanel.sendHelp): b type (0 first visit). Reply
     * (SoulPanel.onPanelInfo): b type, [type 0: s the rules text of the 天平法则 box], s count
     * label, i remaining, i free: the role's purify points (see 13032).
     */
    private void purifyInfo(GameServerStub.Role role, int type, List<byte[]> replies) {
        int[] points = pointsOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13033);
        out.writeByte(type);
        if (type == 0) {
            out.writeString(server.state.setting("soulPurifyRules"));
        }
        out.writeString(points[0] + "/" + server.state.intSetting("soulPurifyPoints"));
        out.writeInt(points[0]);
        out.writeInt(points[1]);
        replies.add(out.frame());
    }

    /*
     * 13034 the bag's type tabs. Request (SoulPanel.sendInit): empty. Reply (SoulPanel.onTabList):
     * i count, count x {s name, b type}.
     */
    private void typeTabs(List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13034);
        out.writeInt(types.size());
        for (String[] t : types) {
            out.writeString(t[0]);
            out.writeByte(Integer.parseInt(t[1]));
        }
        replies.add(out.frame());
    }
}
