/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for legions: list, create, apply, info and members, build, lucky sign-in, the temple's
 * worship, leaving (2800-2861); camp join (7818); the legion-war menu (1608-1615, info bar 1863) and
 * the kill list (1612, its map named by 7001). The request and reply layouts are written
 * above each handler. Legions, members, temple skills and gods, garrisons come from the seed's
 * legion, legionmember, legionskill, legionidol and garrison lines and live in memory; money is the
 * shop part's (ShopStub.moneyOf).
 */
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LegionStub implements GameServerStub.Area {
    /** Rows per page of the legion list. */
    private static final int PAGE_SIZE = 6;
    private final GameServerStub server;
    private final Map<Long, Legion> legions = new LinkedHashMap<>();
    /** Temple skills {order, open level, icon} with names and descriptions; gods {faith gain, portrait}. */
    private final List<int[]> skills = new ArrayList<>();
    private final List<String[]> skillTexts = new ArrayList<>();
    private final List<int[]> idols = new ArrayList<>();
    private final List<String[]> idolTexts = new ArrayList<>();
    /** Garrisons of the legion-war map {id, level} and {name, text}. */
    private final List<long[]> garrisons = new ArrayList<>();
    private final List<String[]> garrisonTexts = new ArrayList<>();
    /** Per role: {day, builds that day, build cooldown end ms}. */
    private final Map<Long, long[]> builds = new HashMap<>();
    /** Per role: {day, sacrifices that day, refreshes left, god index, personal faith}. */
    private final Map<Long, long[]> worship = new HashMap<>();
    /** Per role: camp (1 or 2), kills. */
    private final Map<Long, Integer> camps = new HashMap<>();
    private final Map<Long, Integer> kills = new HashMap<>();
    private final long startedAt = System.currentTimeMillis();

    LegionStub(GameServerStub server) {
        this.server = server;
    }

    private static final class Legion {
        final long id;
        final String name;
        int level;
        long exp;
        final int max;
        final boolean autoJoin;
        final String notice;
        final List<Member> members = new ArrayList<>();
        final List<Member> applicants = new ArrayList<>();
        final List<String> history = new ArrayList<>();
        /** Temple skills by order: {level, faith}; legion-war skills switched on. */
        final Map<Integer, int[]> skillState = new HashMap<>();
        final List<Integer> skillsOn = new ArrayList<>();
        /** Garrisons killed, strongholds taken. */
        final List<Long> killed = new ArrayList<>();
        int strongholds;
        /** The lucky sign-in: the round's start, each member's number, the last lucky number and winners. */
        long roundStart = System.currentTimeMillis();
        final Map<Long, Integer> picks = new LinkedHashMap<>();
        int lastLucky;
        final List<String> winners = new ArrayList<>();

        Legion(long id, String name, int level, int max, boolean autoJoin, String notice) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.max = max;
            this.autoJoin = autoJoin;
            this.notice = notice;
        }

        String leader() {
            return members.isEmpty() ? "" : members.get(0).name;
        }
    }

    private static final class Member {
        final long id;
        final String name;
        final int level;
        /** 4 leader, 3 deputy, 1 member (the client's rank byte). */
        final int rank;
        final boolean online;

        Member(long id, String name, int level, int rank, boolean online) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.rank = rank;
            this.online = online;
        }
    }

    /*
     * legion ID LEVEL MAX AUTOJOIN(0/1) NAME NOTICE     one legion; AUTOJOIN 1 takes applicants at once
     * legionmember LEGIONID RANK LEVEL ONLINE(0/1) NAME member of the legion; the first one is its leader
     * legionskill ORDER OPENLEVEL ICON NAME TEXT        a temple skill, open from that legion level
     * legionidol FAITH PORTRAIT NAME TEXT               a god of the temple and the faith a sacrifice gives
     * garrison ID LEVEL NAME TEXT                       a garrison of the legion-war map
     */
    @Override
    public boolean seed(String kind, String rest) {
        String[] w = rest.split("\\s+");
        if (kind.equals("legion")) {
            long id = Long.parseLong(w[0]);
            legions.put(id, new Legion(id, w[4], Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                    w[3].equals("1"), w.length > 5 ? w[5] : ""));
            return true;
        }
        if (kind.equals("legionmember")) {
            Legion legion = legions.get(Long.parseLong(w[0]));
            legion.members.add(new Member(90000 + legion.members.size() + 100L * legion.id, w[4],
                    Integer.parseInt(w[2]), Integer.parseInt(w[1]), w[3].equals("1")));
            legion.history.add(w[4] + (legion.members.size() == 1 ? " 创建了军团" : " 加入了军团"));
            return true;
        }
        if (kind.equals("legionskill")) {
            skills.add(new int[] {Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])});
            skillTexts.add(new String[] {w[3], w[4]});
            return true;
        }
        if (kind.equals("legionidol")) {
            idols.add(new int[] {Integer.parseInt(w[0]), Integer.parseInt(w[1])});
            idolTexts.add(new String[] {w[2], w[3]});
            return true;
        }
        if (kind.equals("garrison")) {
            garrisons.add(new long[] {Long.parseLong(w[0]), Integer.parseInt(w[1])});
            garrisonTexts.add(new String[] {w[2], w[3]});
            return true;
        }
        return false;
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        if (role == null) {
            return false;
        }
        synchronized (legions) {
            switch (id) {
                case 2800:
                    replies.add(create(role, in, replies));
                    return true;
                case 2801:
                    apply(role, in.readLong(), replies);
                    return true;
                case 2803:
                    replies.add(members(role));
                    return true;
                case 2804:
                    replies.add(info(role));
                    return true;
                case 2814:
                    replies.add(list(role, in.readShort()));
                    return true;
                case 2811:
                    replies.add(quit(role, replies));
                    return true;
                case 2817:
                    build(role, in.readInt(), replies);
                    return true;
                case 2850:
                    replies.add(temple(role));
                    return true;
                case 2851:
                    replies.add(refreshGod(role));
                    return true;
                case 2852:
                    replies.add(sacrifice(role, in.readInt()));
                    return true;
                case 2853:
                    replies.add(text(2853, server.state.setting("templeNotice")));
                    return true;
                case 2860:
                    replies.add(lucky(role));
                    return true;
                case 2861:
                    replies.add(pick(role, in.readInt()));
                    return true;
                case 7818:
                    replies.add(joinCamp(role, in.readByte(), replies));
                    return true;
                case 1608:
                    replies.add(garrisonList(role));
                    return true;
                case 1609:
                    replies.add(otherLegions(role));
                    return true;
                case 1610:
                    capture(role, replies);
                    return true;
                case 1611:
                    killGarrison(role, in.readLong(), replies);
                    return true;
                case 1613:
                    replies.add(warSkills(role));
                    return true;
                case 1614:
                case 1615:
                    switchSkill(role, id, in.readInt(), replies);
                    return true;
                case 1612:
                    replies.add(killList(role));
                    return true;
                case 1607:
                    killPlayer(role, in.readLong(), replies);
                    return true;
                default:
                    return false;
            }
        }
    }

    private Legion legionOf(GameServerStub.Role role) {
        for (Legion legion : legions.values()) {
            for (Member m : legion.members) {
                if (m.id == role.id) {
                    return legion;
                }
            }
        }
        return null;
    }

    private static boolean applied(Legion legion, GameServerStub.Role role) {
        for (Member m : legion.applicants) {
            if (m.id == role.id) {
                return true;
            }
        }
        return false;
    }

    private static byte[] error(int id, String text) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, id);
        out.writeByte(1);
        out.writeString(text);
        return out.frame();
    }

    /*
     * 2800 create (LegionPacketHandler.createGuild): i 1, s name.
     * Reply: b 0, then 8601 with the silver left after the price (set legionCost); or b 1 + s error
     * (empty name, already in a legion, name taken, too little silver).
     */
    private byte[] create(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        in.readInt();
        String name = in.readString().trim();
        if (name.isEmpty()) {
            return error(2800, "军团名字不能为空");
        }
        if (legionOf(role) != null) {
            return error(2800, "你已经有军团了");
        }
        for (Legion legion : legions.values()) {
            if (legion.name.equals(name)) {
                return error(2800, "军团名字已被使用");
            }
        }
        if (!pay(role, 1, server.state.intSetting("legionCost"))) {
            return error(2800, "银币不足");
        }
        long id = 1;
        for (long key : legions.keySet()) {
            id = Math.max(id, key + 1);
        }
        Legion legion = new Legion(id, name, 1, 20, false, "");
        legion.members.add(new Member(role.id, role.name, role.level, 4, true));
        legion.history.add(role.name + " 创建了军团");
        legions.put(id, legion);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2800);
        out.writeByte(0);
        replies.add(out.frame());
        replies.add(infoField(1, "军团：" + name));
        return shop().moneyUpdate(role, 1);
    }

    /*
     * 2801 apply (LegionPacketHandler.applyToGuild): l legionId.
     * Reply: b 0, or b 1 + s error (no such legion, already in one, applied already, full).
     * A legion that takes applicants at once (seed AUTOJOIN 1) adds the role and pushes
     * 2816 {b 1 (joined), s tip, l legionId}.
     */
    private void apply(GameServerStub.Role role, long legionId, List<byte[]> replies) {
        Legion legion = legions.get(legionId);
        if (legion == null) {
            replies.add(error(2801, "军团不存在"));
        } else if (legionOf(role) != null) {
            replies.add(error(2801, "你已经有军团了"));
        } else if (applied(legion, role)) {
            replies.add(error(2801, "你已经申请过了"));
        } else if (legion.members.size() >= legion.max) {
            replies.add(error(2801, "该军团人数已满"));
        } else {
            GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2801);
            out.writeByte(0);
            replies.add(out.frame());
            if (legion.autoJoin) {
                legion.members.add(new Member(role.id, role.name, role.level, 1, true));
                legion.history.add(role.name + " 加入了军团");
                GameServerStub.Out push = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2816);
                push.writeByte(1);
                push.writeString("你加入了军团" + legion.name);
                push.writeLong(legion.id);
                replies.add(push.frame());
                replies.add(infoField(1, "军团：" + legion.name));
            } else {
                legion.applicants.add(new Member(role.id, role.name, role.level, 0, true));
            }
        }
    }

    /*
     * 2814 list page (LegionPacketHandler.sendRankSetting): h page, l version.
     * Reply (handleRankSetting): z inLegion, h totalPages, l version (the legion count),
     * per legion {i level, l id, s name, h rank, s leader, b members, b max, [b applied 0/1 when
     * not in a legion]}, i -1.
     */
    private byte[] list(GameServerStub.Role role, int page) {
        boolean inLegion = legionOf(role) != null;
        List<Legion> all = new ArrayList<>(legions.values());
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2814);
        out.writeBoolean(inLegion);
        out.writeShort((all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        out.writeLong(all.size());
        for (int i = Math.max(0, page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            Legion legion = all.get(i);
            out.writeInt(legion.level);
            out.writeLong(legion.id);
            out.writeString(legion.name);
            out.writeShort(i + 1);
            out.writeString(legion.leader());
            out.writeByte(legion.members.size());
            out.writeByte(legion.max);
            if (!inLegion) {
                out.writeByte(applied(legion, role) ? 1 : 0);
            }
        }
        out.writeInt(-1);
        return out.frame();
    }

    /*
     * 2804 legion info (LegionPacketHandler.requestMemberInfo): l version.
     * Reply (handleGuildInfo): z inLegion; when true: l version (the legion id), s name, l id,
     * s leader, h level, l exp to the next level, l exp, h maxMembers, h members, h maxDeputies,
     * h deputies, s notice, b n + n x s deputy names, b n + n x s history lines (the last 20),
     * applicants {h level, s name, l id} ended by h -1, b builds left today, l build cooldown ms,
     * i silver cost, i exp for silver, i gold cost, i exp for gold (LegionBuildPanel).
     */
    private byte[] info(GameServerStub.Role role) {
        Legion legion = legionOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2804);
        out.writeBoolean(legion != null);
        if (legion == null) {
            return out.frame();
        }
        List<String> deputies = new ArrayList<>();
        for (Member m : legion.members) {
            if (m.rank == 3) {
                deputies.add(m.name);
            }
        }
        out.writeLong(legion.id);
        out.writeString(legion.name);
        out.writeLong(legion.id);
        out.writeString(legion.leader());
        out.writeShort(legion.level);
        out.writeLong(expToNext(legion));
        out.writeLong(legion.exp);
        out.writeShort(legion.max);
        out.writeShort(legion.members.size());
        out.writeShort(2);
        out.writeShort(deputies.size());
        out.writeString(legion.notice);
        out.writeByte(deputies.size());
        for (String name : deputies) {
            out.writeString(name);
        }
        List<String> lines = legion.history.subList(Math.max(0, legion.history.size() - 20), legion.history.size());
        out.writeByte(lines.size());
        for (String line : lines) {
            out.writeString(line);
        }
        for (Member m : legion.applicants) {
            out.writeShort(m.level);
            out.writeString(m.name);
            out.writeLong(m.id);
        }
        out.writeShort(-1);
        long[] b = buildsOf(role);
        out.writeByte(server.state.intSetting("buildsPerDay") - (int) b[1]);
        out.writeLong(Math.max(0, b[2] - System.currentTimeMillis()));
        writeBuildCosts(out);
        return out.frame();
    }

    /*
     * 2803 member list (LegionPacketHandler.requestMembers): l version.
     * Reply (handleMemberList): b 0, l version (the legion id), z canApplyLeader (false),
     * per member {b rank, l id, s title, s name, h level, i contribution, i total, z online,
     * [l lastOnline when offline]}, b -1. Not in a legion: b 1, s error.
     */
    private byte[] members(GameServerStub.Role role) {
        Legion legion = legionOf(role);
        if (legion == null) {
            return error(2803, "你还没有军团");
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2803);
        out.writeByte(0);
        out.writeLong(legion.id);
        out.writeBoolean(false);
        for (Member m : legion.members) {
            out.writeByte(m.rank);
            out.writeLong(m.id);
            out.writeString(m.rank == 4 ? "团长" : m.rank == 3 ? "副团长" : "成员");
            out.writeString(m.name);
            out.writeShort(m.level);
            out.writeInt(m.level * 10);
            out.writeInt(m.level * 30);
            out.writeBoolean(m.online);
            if (!m.online) {
                out.writeLong(86_400_000L * 20000);
            }
        }
        out.writeByte(-1);
        return out.frame();
    }

    private ShopStub shop() {
        return server.part(ShopStub.class);
    }

    /** Takes price from the role's money slot (1 silver, 3 gold); false when it holds less. */
    private boolean pay(GameServerStub.Role role, int slot, long price) {
        long[] money = shop().moneyOf(role);
        synchronized (money) {
            if (money[slot] < price) {
                return false;
            }
            money[slot] -= price;
            return true;
        }
    }

    private int today() {
        return (int) ((System.currentTimeMillis() - startedAt) / Math.max(1, server.state.intSetting("dayMs")));
    }

    private long expToNext(Legion legion) {
        return legion.level * (long) server.state.intSetting("legionExpPerLevel");
    }

    private static byte[] text(int id, String text) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, id);
        out.writeString(text);
        return out.frame();
    }

    /** {day, builds that day, cooldown end}; the builds start again each day. */
    private long[] buildsOf(GameServerStub.Role role) {
        long[] b = builds.computeIfAbsent(role.id, k -> new long[] {today(), 0, 0});
        if (b[0] != today()) {
            b[0] = today();
            b[1] = 0;
        }
        return b;
    }

    private void writeBuildCosts(GameServerStub.Out out) {
        out.writeInt(server.state.intSetting("buildSilverCost"));
        out.writeInt(server.state.intSetting("buildSilverExp"));
        out.writeInt(server.state.intSetting("buildGoldCost"));
        out.writeInt(server.state.intSetting("buildGoldExp"));
    }

    /*
     * 2811 leave (LegionPacketHandler.quitGuild), empty. Reply: b 0 (then 1864 with the info bar's
     * legion), or b 1 + s error (not in a legion; the leader while others are in it). A legion
     * left empty is gone. Joining (2816) and creating push the bar's legion too.
     */
    private byte[] quit(GameServerStub.Role role, List<byte[]> replies) {
        Legion legion = legionOf(role);
        if (legion == null) {
            return error(2811, "你还没有军团");
        }
        if (legion.members.get(0).id == role.id && legion.members.size() > 1) {
            return error(2811, "团长不能退出军团");
        }
        legion.members.removeIf(m -> m.id == role.id);
        legion.history.add(role.name + " 退出了军团");
        if (legion.members.isEmpty()) {
            legions.remove(legion.id);
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2811);
        out.writeByte(0);
        replies.add(out.frame());
        return infoField(1, "军团：无");
    }

    /*
     * 2817 build (LegionBuildPanel.sendBuildRequest): i currency (0 silver, 1 gold).
     * Reply (onBuildResult): b 0, z true, l cooldown ms (set buildCooldown s), i exp gained, i silver
     * cost, i exp for silver, i gold cost, i exp for gold; then 2818 when the legion rises a level
     * (h level, l exp, l exp to the next level) and 8601 with the paid slot. Still cooling down:
     * b 0, z false, l cooldown left. A refusal is b 1, s message: not in a legion, no builds left
     * today (set buildsPerDay), too little money.
     */
    private void build(GameServerStub.Role role, int currency, List<byte[]> replies) {
        Legion legion = legionOf(role);
        long[] b = buildsOf(role);
        long now = System.currentTimeMillis();
        int slot = currency == 1 ? 3 : 1;
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2817);
        if (legion == null) {
            replies.add(error(2817, "你还没有军团"));
        } else if (b[1] >= server.state.intSetting("buildsPerDay")) {
            replies.add(error(2817, "今日建设次数已达上限"));
        } else if (b[2] > now) {
            out.writeByte(0);
            out.writeBoolean(false);
            out.writeLong(b[2] - now);
            replies.add(out.frame());
        } else if (!pay(role, slot, server.state.intSetting(currency == 1 ? "buildGoldCost" : "buildSilverCost"))) {
            replies.add(error(2817, currency == 1 ? "金币不足" : "银币不足"));
        } else {
            int gain = server.state.intSetting(currency == 1 ? "buildGoldExp" : "buildSilverExp");
            b[1]++;
            b[2] = now + server.state.intSetting("buildCooldown") * 1000L;
            legion.exp += gain;
            legion.history.add(role.name + " 建设军团，军团经验+" + gain);
            out.writeByte(0);
            out.writeBoolean(true);
            out.writeLong(b[2] - now);
            out.writeInt(gain);
            writeBuildCosts(out);
            replies.add(out.frame());
            if (legion.exp >= expToNext(legion)) {
                legion.exp -= expToNext(legion);
                legion.level++;
                GameServerStub.Out up = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2818);
                up.writeShort(legion.level);
                up.writeLong(legion.exp);
                up.writeLong(expToNext(legion));
                replies.add(up.frame());
            }
            replies.add(shop().moneyUpdate(role, slot));
        }
    }

    /*
     * The lucky sign-in: each round lasts set luckyRoundSeconds; a member picks a number 1-9 once
     * a round (2861); when the round is over the next request draws the lucky number, and the
     * members who picked it win set luckySilver silver each.
     * 2860 (LegionPacketHandler.requestGuildInfo), empty. Reply (LegionBuildPanel.onSignResponse):
     *   z round open (true), i own number (0 none), [own number > 0: i n, n x s winner line of the
     *   last round, s message], i last lucky number (0 none), l ms left in the round.
     *   Not in a legion: z false, i 0, i 0, s message, i 0, l 0.
     */
    private byte[] lucky(GameServerStub.Role role) {
        Legion legion = legionOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2860);
        if (legion == null) {
            out.writeBoolean(false);
            out.writeInt(0);
            out.writeInt(0);
            out.writeString("加入军团后才能参加幸运签到");
            out.writeInt(0);
            out.writeLong(0);
            return out.frame();
        }
        long round = server.state.intSetting("luckyRoundSeconds") * 1000L;
        long now = System.currentTimeMillis();
        if (now >= legion.roundStart + round) {
            legion.lastLucky = 1 + new java.util.Random().nextInt(9);
            legion.winners.clear();
            for (Member m : legion.members) {
                if (Integer.valueOf(legion.lastLucky).equals(legion.picks.get(m.id))) {
                    legion.winners.add(m.name + " 选中幸运数字" + legion.lastLucky + "，获得" + server.state.intSetting("luckySilver") + "银币");
                    GameServerStub.Role winner = server.state.roleNamed(m.name);
                    if (winner != null) {
                        pay(winner, 1, -server.state.intSetting("luckySilver"));
                    }
                }
            }
            legion.picks.clear();
            legion.roundStart += (now - legion.roundStart) / round * round;
        }
        Integer own = legion.picks.get(role.id);
        out.writeBoolean(true);
        out.writeInt(own == null ? 0 : own);
        if (own != null) {
            out.writeInt(legion.winners.size());
            for (String line : legion.winners) {
                out.writeString(line);
            }
            out.writeString("本轮你选了" + own + "，倒计时结束时开出幸运数字");
        }
        out.writeInt(legion.lastLucky);
        out.writeLong(legion.roundStart + round - now);
        return out.frame();
    }

    /*
     * 2861 pick a number (LegionPacketHandler.selectNumber): i number. Reply: b 0, or b 1 + s message
     * (not in a legion, not 1-9, already picked this round).
     */
    private byte[] pick(GameServerStub.Role role, int number) {
        Legion legion = legionOf(role);
        if (legion == null) {
            return error(2861, "你还没有军团");
        }
        if (number < 1 || number > 9) {
            return error(2861, "请选择1到9的数字");
        }
        if (legion.picks.containsKey(role.id)) {
            return error(2861, "本轮已经签到过了");
        }
        legion.picks.put(role.id, number);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2861);
        out.writeByte(0);
        return out.frame();
    }

    /** {day, sacrifices that day, refreshes left, god index, personal faith}; the counts start again each day. */
    private long[] worshipOf(GameServerStub.Role role) {
        long[] w = worship.computeIfAbsent(role.id, k -> new long[] {today(), 0, server.state.intSetting("templeRefreshes"), 0, 0});
        if (w[0] != today()) {
            w[0] = today();
            w[1] = 0;
            w[2] = server.state.intSetting("templeRefreshes");
        }
        return w;
    }

    /** A temple skill's {level, faith}; its faith to the next level is level x set faithPerLevel. */
    private int[] skillOf(Legion legion, int order) {
        return legion.skillState.computeIfAbsent(order, k -> new int[] {1, 0});
    }

    private int[] skillLine(int order) {
        for (int[] line : skills) {
            if (line[0] == order) {
                return line;
            }
        }
        return null;
    }

    /*
     * 2850 the temple (WorshipScreen.initLayout -> LegionPacketHandler.requestOverview): i 0.
     * Reply (WorshipScreen.readStatus): b 0, b 0 (full load), b n skills x {h order, z open (the
     *   legion's level reaches the skill's), [closed: s title], h level, i faith, i faith to the
     *   next level, i icon, s name, s text}, b n gods x {b tier, s name, i portrait, i rank, s text},
     *   s refresh prompt, s reward text, b god, l personal faith, l first skill's faith, l its faith
     *   to the next level, b sacrifices today, b sacrifices a day, b refreshes left.
     * Not in a legion: b 1, s message.
     */
    private byte[] temple(GameServerStub.Role role) {
        Legion legion = legionOf(role);
        if (legion == null) {
            return error(2850, "你还没有军团");
        }
        long[] w = worshipOf(role);
        int faithStep = server.state.intSetting("faithPerLevel");
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2850);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(skills.size());
        for (int i = 0; i < skills.size(); i++) {
            int[] line = skills.get(i);
            int[] st = skillOf(legion, line[0]);
            out.writeShort(line[0]);
            out.writeBoolean(legion.level >= line[1]);
            if (legion.level < line[1]) {
                out.writeString("军团" + line[1] + "级开启");
            }
            out.writeShort(st[0]);
            out.writeInt(st[1]);
            out.writeInt(st[0] * faithStep);
            out.writeInt(line[2]);
            out.writeString(skillTexts.get(i)[0]);
            out.writeString(skillTexts.get(i)[1]);
        }
        out.writeByte(idols.size());
        for (int i = 0; i < idols.size(); i++) {
            out.writeByte(i + 1);
            out.writeString(idolTexts.get(i)[0]);
            out.writeInt(idols.get(i)[1]);
            out.writeInt(i);
            out.writeString(idolTexts.get(i)[1]);
        }
        out.writeString("刷新神像消耗一次可用次数，是否刷新？");
        out.writeString("祭祀可为技能增加信仰，信仰满后技能升级");
        out.writeByte((int) w[3]);
        out.writeLong(w[4]);
        int[] first = skills.isEmpty() ? new int[] {1, 0} : skillOf(legion, skills.get(0)[0]);
        out.writeLong(first[1]);
        out.writeLong(first[0] * (long) faithStep);
        out.writeByte((int) w[1]);
        out.writeByte(server.state.intSetting("sacrificesPerDay"));
        out.writeByte((int) w[2]);
        return out.frame();
    }

    /*
     * 2851 refresh the god (WorshipScreen's 刷新 -> LegionPacketHandler.requestSummary), empty.
     * Reply (readSignInUpdate): b 0, b the next god, s refresh prompt, b refreshes left; or b 1,
     * s message (not in a legion, none left today).
     */
    private byte[] refreshGod(GameServerStub.Role role) {
        if (legionOf(role) == null) {
            return error(2851, "你还没有军团");
        }
        long[] w = worshipOf(role);
        if (w[2] <= 0) {
            return error(2851, "今日刷新次数已用完");
        }
        w[2]--;
        w[3] = (w[3] + 1) % Math.max(1, idols.size());
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2851);
        out.writeByte(0);
        out.writeByte((int) w[3]);
        out.writeString("刷新神像消耗一次可用次数，是否刷新？");
        out.writeByte((int) w[2]);
        return out.frame();
    }

    /*
     * 2852 sacrifice to the god for a skill (祭祀 -> LegionPacketHandler.sendIndex): i skill order.
     * The god's faith goes to the skill (a level each faith-to-next) and to the role's own faith.
     * Reply (readSacrificeResult): b 0, b sacrifices today, b a day, b refreshes left, b god,
     *   h skill level, i faith, i faith to the next level, i icon, s text, l personal faith,
     *   l skill faith, l faith to the next level; or b 1, s message (not in a legion, no such or a
     *   closed skill, none left today).
     */
    private byte[] sacrifice(GameServerStub.Role role, int order) {
        Legion legion = legionOf(role);
        int[] line = skillLine(order);
        long[] w = worshipOf(role);
        if (legion == null) {
            return error(2852, "你还没有军团");
        }
        if (line == null || legion.level < line[1]) {
            return error(2852, "当前技能还没开启，请升级军团！");
        }
        if (w[1] >= server.state.intSetting("sacrificesPerDay")) {
            return error(2852, "今日祭祀次数已用完");
        }
        int faithStep = server.state.intSetting("faithPerLevel");
        int gain = idols.isEmpty() ? 0 : idols.get((int) w[3])[0];
        int[] st = skillOf(legion, order);
        st[1] += gain;
        while (st[1] >= st[0] * faithStep) {
            st[1] -= st[0] * faithStep;
            st[0]++;
        }
        w[1]++;
        w[4] += gain;
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2852);
        out.writeByte(0);
        out.writeByte((int) w[1]);
        out.writeByte(server.state.intSetting("sacrificesPerDay"));
        out.writeByte((int) w[2]);
        out.writeByte((int) w[3]);
        out.writeShort(st[0]);
        out.writeInt(st[1]);
        out.writeInt(st[0] * faithStep);
        out.writeInt(line[2]);
        out.writeString(skillTexts.get(skills.indexOf(line))[1]);
        out.writeLong(w[4]);
        out.writeLong(st[1]);
        out.writeLong(st[0] * (long) faithStep);
        return out.frame();
    }

    private String campName(int camp) {
        String[] names = server.state.setting("campNames").split("\\s+");
        return camp >= 1 && camp <= names.length ? names[camp - 1] : "无";
    }

    /*
     * 7818 join a camp (FormationDialog.sendCamp): b camp (1 or 2). Reply (FormationDialog
     * .onJoinResult): b 0, then 1864 with the info bar's camp; or b 1, s message (no such camp,
     * already in one: a camp is kept for good).
     */
    private byte[] joinCamp(GameServerStub.Role role, int camp, List<byte[]> replies) {
        if (camp != 1 && camp != 2) {
            return error(7818, "阵营不存在");
        }
        if (camps.containsKey(role.id)) {
            return error(7818, "你已经加入了" + campName(camps.get(role.id)) + "阵营");
        }
        camps.put(role.id, camp);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7818);
        out.writeByte(0);
        replies.add(out.frame());
        return infoField(2, "阵营：" + campName(camp));
    }

    /*
     * After 7802: 7001 (PacketHandlerK: i the kill list's map (set killListLevel), i 0, h 0) and
     * the legion-war info bar 1863 (MilitaryMenu.readInfoBar: s title, s legion, s camp, s kills,
     * s strongholds), shown on the maps 1802 lists.
     */
    @Override
    public void enteredWorld(GameServerStub.Session session, GameServerStub.Role role, List<byte[]> replies) {
        GameServerStub.Out stage = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7001);
        stage.writeInt(server.state.intSetting("killListLevel"));
        stage.writeInt(0);
        stage.writeShort(0);
        replies.add(stage.frame());
        synchronized (legions) {
            Legion legion = legionOf(role);
            GameServerStub.Out bar = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1863);
            bar.writeString("军团战");
            bar.writeString("军团：" + (legion == null ? "无" : legion.name));
            bar.writeString("阵营：" + campName(camps.getOrDefault(role.id, 0)));
            bar.writeString("击杀：" + kills.getOrDefault(role.id, 0));
            bar.writeString("据点：" + (legion == null ? 0 : legion.strongholds));
            replies.add(bar.frame());
        }
    }

    /* 1864 one field of the info bar (MilitaryMenu.updateInfoField): b slot 0-4, s text. */
    private static byte[] infoField(int slot, String text) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1864);
        out.writeByte(slot);
        out.writeString(text);
        return out.frame();
    }

    /*
     * 1608 garrisons (击杀驻军), empty. Reply (EntryListPanel.loadTargets): h n, n x {l id, s name,
     * h level, s text}: the seed's garrisons the role's legion has not killed (none outside a legion).
     */
    private byte[] garrisonList(GameServerStub.Role role) {
        Legion legion = legionOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1608);
        List<Integer> left = new ArrayList<>();
        for (int i = 0; legion != null && i < garrisons.size(); i++) {
            if (!legion.killed.contains(garrisons.get(i)[0])) {
                left.add(i);
            }
        }
        out.writeShort(left.size());
        for (int i : left) {
            out.writeLong(garrisons.get(i)[0]);
            out.writeString(garrisonTexts.get(i)[0]);
            out.writeShort((int) garrisons.get(i)[1]);
            out.writeString(garrisonTexts.get(i)[1]);
        }
        return out.frame();
    }

    /*
     * 1611 kill a garrison (the list's 击杀): l id. The client reads no 1611; the outcome comes as
     * the menu's message 1610 (s text): killed when the role's level reaches the garrison's (then
     * 1864 with the kills and the list 1608 again), else refused; also refused outside a legion,
     * for another id (the 其它势力 rows carry the same 击杀) or a garrison already killed.
     */
    private void killGarrison(GameServerStub.Role role, long id, List<byte[]> replies) {
        Legion legion = legionOf(role);
        int index = -1;
        for (int i = 0; i < garrisons.size(); i++) {
            index = garrisons.get(i)[0] == id ? i : index;
        }
        if (legion == null) {
            replies.add(text(1610, "加入军团后才能参战"));
        } else if (index < 0) {
            replies.add(text(1610, "只能击杀驻军"));
        } else if (legion.killed.contains(id)) {
            replies.add(text(1610, "该驻军已被击杀"));
        } else if (role.level < garrisons.get(index)[1]) {
            replies.add(text(1610, "等级不足，无法击杀" + garrisonTexts.get(index)[0]));
        } else {
            legion.killed.add(id);
            kills.merge(role.id, 1, Integer::sum);
            replies.add(text(1610, "击杀了" + garrisonTexts.get(index)[0]));
            replies.add(infoField(3, "击杀：" + kills.get(role.id)));
            replies.add(garrisonList(role));
        }
    }

    /*
     * 1610 take the stronghold (抢夺据点), empty. Reply 1610: s text. Taken when the legion has killed
     * every garrison (they come back for the next time; 1864 with the strongholds), else refused.
     */
    private void capture(GameServerStub.Role role, List<byte[]> replies) {
        Legion legion = legionOf(role);
        if (legion == null) {
            replies.add(text(1610, "加入军团后才能参战"));
        } else if (legion.killed.size() < garrisons.size()) {
            replies.add(text(1610, "还有" + (garrisons.size() - legion.killed.size()) + "支驻军，无法抢夺据点"));
        } else {
            legion.killed.clear();
            legion.strongholds++;
            replies.add(text(1610, "成功抢夺据点！"));
            replies.add(infoField(4, "据点：" + legion.strongholds));
        }
    }

    /*
     * 1609 other legions (其它势力), empty. Reply 1609 as 1608: the legions but the role's own
     * {l id, s name, h level, s members}.
     */
    private byte[] otherLegions(GameServerStub.Role role) {
        Legion own = legionOf(role);
        List<Legion> others = new ArrayList<>(legions.values());
        others.remove(own);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1609);
        out.writeShort(others.size());
        for (Legion legion : others) {
            out.writeLong(legion.id);
            out.writeString(legion.name);
            out.writeShort(legion.level);
            out.writeString("成员 " + legion.members.size() + "/" + legion.max);
        }
        return out.frame();
    }

    /*
     * 1613 legion skills (军团技能), empty. Reply (EntryListPanel.loadSkills): the temple skills open
     * to the legion {i order, s name, z idle (not switched on), h seconds it lasts (level x 60)},
     * i -1.
     */
    private byte[] warSkills(GameServerStub.Role role) {
        Legion legion = legionOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1613);
        for (int i = 0; legion != null && i < skills.size(); i++) {
            int[] line = skills.get(i);
            if (legion.level >= line[1]) {
                out.writeInt(line[0]);
                out.writeString(skillTexts.get(i)[0]);
                out.writeBoolean(!legion.skillsOn.contains(line[0]));
                out.writeShort(skillOf(legion, line[0])[0] * 60);
            }
        }
        out.writeInt(-1);
        return out.frame();
    }

    /*
     * 1614 switch an idle skill on / 1615 switch it off (SkillEntry rows): i order.
     * Reply 1614 (onSkillStopped): z done, s text; 1615 (onSkillStarted): h seconds, z done, s text.
     * Refused (z false) outside a legion, for a closed skill, or one already in that state.
     */
    private void switchSkill(GameServerStub.Role role, int id, int order, List<byte[]> replies) {
        Legion legion = legionOf(role);
        int[] line = skillLine(order);
        boolean on = id == 1614;
        String message;
        boolean done = false;
        if (legion == null || line == null || legion.level < line[1]) {
            message = "该技能还没开启";
        } else if (legion.skillsOn.contains(order) == on) {
            message = on ? "技能已在使用中" : "技能没有在使用";
        } else {
            done = true;
            String name = skillTexts.get(skills.indexOf(line))[0];
            message = name + (on ? "已开启" : "已暂停");
            if (on) {
                legion.skillsOn.add(order);
            } else {
                legion.skillsOn.remove(Integer.valueOf(order));
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, id);
        if (!on) {
            out.writeShort(legion == null ? 0 : skillOf(legion, order)[0] * 60);
        }
        out.writeBoolean(done);
        out.writeString(message);
        replies.add(out.frame());
    }

    /** The players of the role's map a kill may target: other roles there (not of its camp) and the map's player actors. */
    private List<GameServerStub.Actor> targets(GameServerStub.Role role) {
        List<GameServerStub.Actor> list = new ArrayList<>();
        for (GameServerStub.Actor a : server.state.actorsOf(role.mapId)) {
            if (a.type == 1) {
                list.add(a);
            }
        }
        Integer camp = camps.get(role.id);
        for (GameServerStub.Role other : server.state.playersOn(role.mapId)) {
            if (other.id != role.id && (camp == null || !camp.equals(camps.get(other.id)))) {
                list.add(new GameServerStub.Actor(role.mapId, 1, other.id, other.name, other.level, 0, other.x, other.y));
            }
        }
        return list;
    }

    /*
     * 1612 kill list (击杀列表), empty. Reply (KillListView.setEntries): h n, n x {l id, s name,
     * h level}: the targets of the role's map.
     */
    private byte[] killList(GameServerStub.Role role) {
        List<GameServerStub.Actor> list = targets(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1612);
        out.writeShort(list.size());
        for (GameServerStub.Actor a : list) {
            out.writeLong(a.id);
            out.writeString(a.name);
            out.writeShort(a.level);
        }
        return out.frame();
    }

    /*
     * 1607 kill a player of the list (its 击杀): l id. The client's 1607 reply is another thing (the
     * NPC bubbles); the outcome comes as the message 1610 (s text): won when the role's level
     * reaches the target's (then 1864 with the kills), lost otherwise; refused for one not on the map.
     */
    private void killPlayer(GameServerStub.Role role, long id, List<byte[]> replies) {
        GameServerStub.Actor target = null;
        for (GameServerStub.Actor a : targets(role)) {
            target = a.id == id ? a : target;
        }
        if (target == null) {
            replies.add(text(1610, "目标已不在本地图"));
        } else if (role.level < target.level) {
            replies.add(text(1610, "你被" + target.name + "击退了"));
        } else {
            kills.merge(role.id, 1, Integer::sum);
            replies.add(text(1610, "你击杀了" + target.name));
            replies.add(infoField(3, "击杀：" + kills.get(role.id)));
        }
    }
}
