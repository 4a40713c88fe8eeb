/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for battles: arena, playback, gods-war, campaign stages, idle battle, dungeons, hunting war. The request and reply layouts are written above each handler.
 *
 * Every fight is computed here from the two sides' data (level, hit points, attack) with a random
 * spread per blow, and sent as the client's battle packet 1861: the turn script of the blows, then
 * the result. Arena ranks, points and challenge counts are kept per role in memory.
 */
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class BattleStub implements GameServerStub.Area {
    private static final int GAME = GameServerStub.TYPE_GAME;
    /** Placeholder battle ground tiles (src/main/assets-src/index.txt). */
    private static final int GROUND_TILE = 31700;
    /** The hit flash animation played on the struck fighter (assets-src/index.txt). */
    private static final int HIT_FLASH = 31709;
    /** Placeholder icons of the result lines: points and rank. */
    private static final int ICON_POINTS = 31701;
    private static final int ICON_RANK = 31702;
    /** Height of the placeholder figures (index.txt 30410): name and bars are drawn above it. */
    private static final int HEAD = 80;

    private final GameServerStub server;
    private final Random random = new Random();
    /** Arena ladder from the seed's arena lines, best first; roles join it at the bottom. */
    private final List<Fighter> ladder = new ArrayList<>();
    private final Map<Long, ArenaRecord> arena = new HashMap<>();
    private long nextBattleId = 1;
    /** BOSS stages from the seed's boss lines, and the BOSS each role has refreshed (1874). */
    private final List<Boss> bosses = new ArrayList<>();
    private final Map<Long, Boss> refreshed = new HashMap<>();
    /** Every fight sent, by battle id, for the arena's replays (1912). */
    private final Map<Long, Fight> fights = new HashMap<>();
    /** The unopened chests of won BOSS fights: chest key (the battle id) -> {role id, BOSS level}. */
    private final Map<Long, long[]> chests = new HashMap<>();

    /** One BOSS of a BOSS map: its refresh cost (stamina), the role level it opens at, the foe. */
    static final class Boss {
        final int map;
        final int cost;
        final int level;
        final Fighter foe;

        Boss(int map, int cost, int level, Fighter foe) {
            this.map = map;
            this.cost = cost;
            this.level = level;
            this.foe = foe;
        }
    }

    /** Dungeon copies from the seed's copy lines, and each role's run of each copy. */
    private final List<Copy> copies = new ArrayList<>();
    private final Map<String, CopyRun> runs = new HashMap<>();

    /** A dungeon copy: its floors are the levels ID .. ID + floors - 1; each floor has a guardian. */
    static final class Copy {
        final int id;
        final int floors;
        final int entries;
        final int resets;
        final int foeLevel;
        final String foeName;
        final int anim;
        final String name;
        /** {item id, icon} of the rewards shown on the copy's screen (copyreward lines). */
        final List<int[]> rewards = new ArrayList<>();

        Copy(int id, int floors, int entries, int resets, int foeLevel, String foeName, int anim, String name) {
            this.id = id;
            this.floors = floors;
            this.entries = entries;
            this.resets = resets;
            this.foeLevel = foeLevel;
            this.foeName = foeName;
            this.anim = anim;
            this.name = name;
        }
    }

    /** A role's run of a copy: entries and resets used, floors cleared, difficulty, best stars. */
    static final class CopyRun {
        int used;
        int resetsUsed;
        int progress;
        int difficulty;
        final int[] stars = new int[2];
    }

    /** The idle runs going on, by role id, and the stage each role last chose for them. */
    private final Map<Long, Idle> idles = new HashMap<>();
    private final Map<Long, String[]> idleStages = new HashMap<>();
    private final java.util.Timer idleTimer = new java.util.Timer("idle runs", true);

    /** A role's idle battle: the runs asked for and done, and what they gave so far. */
    static final class Idle {
        final String[] stage;
        final int total;
        int done;
        int silver;
        int exp;
        java.util.TimerTask task;

        Idle(String[] stage, int total) {
            this.stage = stage;
            this.total = total;
        }
    }

    /** The gods-war runs (诸神之战), by role id. */
    private final Map<Long, Gods> gods = new HashMap<>();
    private static final String[] ATTRIBUTES = {"攻击", "防御", "生命", "速度", "破击", "命中"};
    private static final String[] RIVALS = {"雷神", "战神", "冥王", "海神", "火神", "风神"};

    /** A role's gods-war run: the stage it is on, stars won and spent, its attack bonus. */
    static final class Gods {
        int stage = 1;
        int stars;
        int bonus;
        boolean cleared;
        boolean over;
        /** The rival of each task kind (0, 1, 2): an index into RIVALS, changed by a refresh. */
        final int[] rivals = {0, 1, 2};
        /** The three boosts offered: {attribute, tenths of a percent, cost in stars}. */
        int[][] boosts;
    }

    /** The hunting war (猎魔血战): demons left per type (3, 4, 5), each role's hunt, its end. */
    private final int[] demons = new int[6];
    private final Map<Long, Hunt> hunts = new HashMap<>();
    private long huntEnds;
    private static final String[] DEMONS = {"", "", "", "独眼巨人", "远古吸血鬼", "灭世魔龙"};

    /** A role's hunt: its bought attack and critical bonuses (%), cooldown end, score. */
    static final class Hunt {
        final String name;
        int attack;
        int critical;
        long cooldownUntil;
        int score;

        Hunt(String name) {
            this.name = name;
        }
    }

    BattleStub(GameServerStub server) {
        this.server = server;
    }

    /** One side of a fight: who, how strong, and how it is drawn (an animation of index.txt). */
    static final class Fighter {
        final long id;
        final String name;
        final int level;
        final int anim;
        final int icon;

        Fighter(long id, String name, int level, int anim, int icon) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.anim = anim;
            this.icon = icon;
        }

        int maxHp(int baseHp, int hpPerLevel) {
            return baseHp + hpPerLevel * level;
        }

        int attack() {
            return 10 + level * 3;
        }
    }

    /** A role's arena standing. */
    static final class ArenaRecord {
        int points;
        int winStreak;
        int challenges;
        int tokens;
        int rewardSeconds;
        /** Battle log lines, newest first: {template, name, player id, battle id}. */
        final List<Object[]> log = new ArrayList<>();
    }

    /** A computed fight: the blows and who won. */
    static final class Fight {
        final long id;
        final Fighter left;
        final Fighter right;
        final int leftHp;
        final int rightHp;
        /** Each blow: {attacker 0 left / 1 right, damage, critical 0/1}. */
        final List<int[]> blows = new ArrayList<>();
        boolean leftWins;
        /** The bodies of the scene (1918), turn script (1925) and result (1919) sections, kept for replays (1912). */
        byte[] scene;
        byte[] script;
        byte[] result;

        Fight(long id, Fighter left, int leftHp, Fighter right, int rightHp) {
            this.id = id;
            this.left = left;
            this.right = right;
            this.leftHp = leftHp;
            this.rightHp = rightHp;
        }
    }

    @Override
    public boolean seed(String kind, String rest) {
        switch (kind) {
            case "arena": {
                // arena ID NAME LEVEL ANIM ICON: the ladder, best first
                String[] w = rest.split("\\s+");
                ladder.add(new Fighter(Long.parseLong(w[0]), w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                        Integer.parseInt(w[4])));
                return true;
            }
            case "boss": {
                // boss MAP COST LEVEL ID NAME FOE_LEVEL ANIM
                String[] w = rest.split("\\s+");
                bosses.add(new Boss(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                        new Fighter(Long.parseLong(w[3]), w[4], Integer.parseInt(w[5]), Integer.parseInt(w[6]), 0)));
                return true;
            }
            case "copy": {
                // copy ID FLOORS ENTRIES RESETS FOE_LEVEL FOE_NAME ANIM NAME
                String[] w = rest.split("\\s+");
                copies.add(new Copy(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                        Integer.parseInt(w[3]), Integer.parseInt(w[4]), w[5], Integer.parseInt(w[6]), w[7]));
                return true;
            }
            case "copyreward": {
                // copyreward COPY ITEM ICON
                String[] w = rest.split("\\s+");
                copyOf(Integer.parseInt(w[0])).rewards.add(new int[] {Integer.parseInt(w[1]), Integer.parseInt(w[2])});
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public boolean copyLevel(int levelId) {
        return copyOf(levelId) != null;
    }

    /** The copy one of whose floors is that level, or null. */
    private synchronized Copy copyOf(int levelId) {
        for (Copy c : copies) {
            if (levelId >= c.id && levelId < c.id + c.floors) {
                return c;
            }
        }
        return null;
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        if (role == null) {
            return false;
        }
        switch (id) {
            case 1904: replies.add(arenaState(role)); return true;
            case 1606: replies.add(rankSlots(role, 1606)); return true;
            case 1910: replies.add(addChallenges(role)); return true;
            case 1909: arenaChallenge(role, in.readLong(), replies); return true;
            case 1913: replies.add(claimReward(role, replies)); return true;
            case 1870: return bossStages(role, in.readInt(), replies);
            case 1876: bossPrompt(role, in.readInt(), in.readInt(), in.readByte(), replies); return true;
            case 1874: bossRefresh(role, in.readInt(), in.readInt(), replies); return true;
            case 1875: bossAction(role, in.readInt(), in.readInt(), in.readByte(), replies); return true;
            case 1912: in.readByte(); replay(in.readLong(), replies); return true;
            case 1903: openChest(role, in.readLong(), replies); return true;
            case 1841: in.readInt(); copyState(role, replies); return true;
            case 1842: copyRequest(role, in, replies); return true;
            case 1844: copyReset(role, in.readInt(), replies); return true;
            case 1600: in.readInt(); idleStage(role, in.readInt(), replies); return true;
            case 1601: idleAction(session, role, in.readInt(), in.readInt(), replies); return true;
            case 1603: idleFinishNow(session, role, replies); return true;
            case 1604: idleCancel(role, replies); return true;
            case 10506: godsNext(role, replies); return true;
            case 13507: in.readInt(); replies.add(huntInfo(in.readByte())); return true;
            case 13500: replies.add(huntData(role)); return true;
            case 13504: huntChallenge(role, in.readByte(), replies); return true;
            case 13501: replies.add(huntPrompt(role, in.readByte())); return true;
            case 13502: huntBuff(role, in.readByte(), replies); return true;
            case 13503: in.readByte(); huntClearCooldown(role, replies); return true;
            case 10501: godsBonus(role, in.readByte(), replies); return true;
            case 10503: godsChallenge(role, in.readByte(), in.readByte(), replies); return true;
            case 10504: godsBoost(role, in.readByte(), replies); return true;
            case 10509: godsRefresh(role, in.readByte(), replies); return true;
            default:
                return false;
        }
    }

    // ============ arena (ArenaScene, BattlePacketHandler 19xx) ============

    private synchronized ArenaRecord recordOf(GameServerStub.Role role) {
        ArenaRecord r = arena.get(role.id);
        if (r == null) {
            r = new ArenaRecord();
            r.challenges = server.state.intSetting("arenaChallenges");
            r.tokens = server.state.intSetting("arenaTokens");
            r.rewardSeconds = server.state.intSetting("arenaRewardSeconds");
            arena.put(role.id, r);
            ladder.add(fighterOf(role));
        }
        return r;
    }

    private Fighter fighterOf(GameServerStub.Role role) {
        return new Fighter(role.id, role.name, role.level, server.state.avatarOf(role), 31703);
    }

    private synchronized int rankOf(long id) {
        for (int i = 0; i < ladder.size(); i++) {
            if (ladder.get(i).id == id) {
                return i + 1;
            }
        }
        return 0;
    }

    /*
     * 1904 arena state (ArenaScene.onShow, empty). Reply 1904 (ArenaScene.applyOpponentList):
     *   z rewardReady, i rewardSeconds, s title, i points, i winStreak, h rank,
     *   b podiumCount (<= 3) x {s name, l id, i grade}, b hasRecord, [s atkName, l atkId, s targetName,
     *   l targetId, s template (@atk, @target), l battleId], b logCount x {s template (@name), s name,
     *   l playerId, l battleId}, h challenges, then the rank slots (see rankSlots), h resetCount.
     * The podium is the ladder's top three, the record the role's last fight, the log its older ones.
     */
    private synchronized byte[] arenaState(GameServerStub.Role role) {
        ArenaRecord r = recordOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1904);
        out.writeBoolean(r.rewardSeconds <= 0);
        out.writeInt(Math.max(0, r.rewardSeconds));
        out.writeString("竞技场");
        out.writeInt(r.points);
        out.writeInt(r.winStreak);
        out.writeShort(rankOf(role.id));
        int podium = Math.min(3, ladder.size());
        out.writeByte(podium);
        for (int i = 0; i < podium; i++) {
            out.writeString(ladder.get(i).name);
            out.writeLong(ladder.get(i).id);
            out.writeInt(0);
        }
        out.writeByte(r.log.isEmpty() ? 0 : 1);
        if (!r.log.isEmpty()) {
            Object[] last = r.log.get(0);
            out.writeString(role.name);
            out.writeLong(role.id);
            out.writeString((String) last[1]);
            out.writeLong((Long) last[2]);
            out.writeString((String) last[0]);
            out.writeLong((Long) last[3]);
        }
        int older = Math.min(4, Math.max(0, r.log.size() - 1));
        out.writeByte(older);
        for (int i = 1; i <= older; i++) {
            writeLogLine(out, r.log.get(i));
        }
        out.writeShort(r.challenges);
        writeRankSlots(out, role);
        out.writeShort(r.tokens);
        return out.frame();
    }

    private static void writeLogLine(GameServerStub.Out out, Object[] line) {
        out.writeString(((String) line[0]).replace("@target", "@name"));
        out.writeString((String) line[1]);
        out.writeLong((Long) line[2]);
        out.writeLong((Long) line[3]);
    }

    /*
     * Rank slots (ArenaScene.applyRankSlots), also the whole reply 1606 (refresh button "刷新对手"):
     *   b count (<= 6) x {l id, s name, i level, h icon, h rank, i grade}
     * The slots are the players ranked right above the role (those it may challenge), else below.
     */
    private synchronized byte[] rankSlots(GameServerStub.Role role, int replyId) {
        recordOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GAME, replyId);
        writeRankSlots(out, role);
        return out.frame();
    }

    private synchronized void writeRankSlots(GameServerStub.Out out, GameServerStub.Role role) {
        int own = rankOf(role.id) - 1;
        int from = Math.max(0, own - 6);
        List<Fighter> slots = new ArrayList<>();
        for (int i = from; i < ladder.size() && slots.size() < 6; i++) {
            if (i != own) {
                slots.add(ladder.get(i));
            }
        }
        out.writeByte(slots.size());
        for (Fighter f : slots) {
            out.writeLong(f.id);
            out.writeString(f.name);
            out.writeInt(f.level);
            out.writeShort(f.icon);
            out.writeShort(rankOf(f.id));
            out.writeInt(0);
        }
    }

    /*
     * 1910 add challenges (ArenaDialogHandler, "增加次数" confirmed; empty): one arena token gives 3
     * challenges. Reply 1907 (ArenaScene.applyChallengeInfo): h challenges, s message, h tokens left.
     */
    private synchronized byte[] addChallenges(GameServerStub.Role role) {
        ArenaRecord r = recordOf(role);
        String message;
        if (r.tokens <= 0) {
            message = "竞技令不足，无法增加挑战次数";
        } else {
            r.tokens--;
            r.challenges += 3;
            message = "挑战次数增加3次";
        }
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1907);
        out.writeShort(r.challenges);
        out.writeString(message);
        out.writeShort(r.tokens);
        return out.frame();
    }

    /*
     * 1913 claim the rank reward ("领取奖励" once the countdown ended; empty). Reply 1913
     * (ArenaScene.clearRewardState): i seconds to the next reward; then 1899 (s message, hides the
     * waiting tip) names what was given: points by rank.
     */
    private synchronized byte[] claimReward(GameServerStub.Role role, List<byte[]> replies) {
        ArenaRecord r = recordOf(role);
        int rank = rankOf(role.id);
        int gain = Math.max(10, 110 - rank * 10);
        r.points += gain;
        r.rewardSeconds = 3600;
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1913);
        out.writeInt(r.rewardSeconds);
        replies.add(out.frame());
        GameServerStub.Out told = new GameServerStub.Out(GAME, 1899);
        told.writeString("领取排名奖励：积分+" + gain);
        return told.frame();
    }

    /*
     * 1909 arena challenge (ArenaScreen.enterBattle type 5, a rank slot tapped): l opponentId.
     * Refused (1861 with the flag false) when no challenge is left or the id is not on the ladder.
     * Otherwise the fight is computed and sent as 1861; a win over a better-ranked player swaps the
     * two ranks, and points, win streak and the log follow. Then 1910 (ArenaScene.applyRankUpdate:
     * i points, i winStreak, h rank, one log line), 1907 (the challenges left, no text) and 1606 (new rank
     * slots) are pushed.
     */
    private synchronized void arenaChallenge(GameServerStub.Role role, long opponentId, List<byte[]> replies) {
        ArenaRecord r = recordOf(role);
        int opponentRank = rankOf(opponentId);
        if (r.challenges <= 0) {
            replies.add(refusal("今日挑战次数已用完，可使用竞技令增加次数"));
            return;
        }
        if (opponentRank == 0 || opponentId == role.id) {
            replies.add(refusal("该玩家不在排行榜上"));
            return;
        }
        Fighter me = ladder.get(rankOf(role.id) - 1);
        Fighter other = ladder.get(opponentRank - 1);
        Fight fight = fight(me, other);
        r.challenges--;
        int before = rankOf(role.id);
        String line;
        if (fight.leftWins) {
            r.points += 10;
            r.winStreak++;
            if (opponentRank < before) {
                ladder.set(opponentRank - 1, me);
                ladder.set(before - 1, other);
            }
            line = "你挑战了@target，获得胜利";
        } else {
            r.points += 2;
            r.winStreak = 0;
            line = "你挑战了@target，战败";
        }
        int after = rankOf(role.id);
        Object[] log = {line, other.name, other.id, fight.id};
        r.log.add(0, log);
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[] {String.valueOf(ICON_POINTS), "积分+" + (fight.leftWins ? 10 : 2)});
        lines.add(new String[] {String.valueOf(ICON_RANK), "排名 " + after});
        String message = after < before ? "排名上升至第" + after + "名" : "排名不变";
        replies.add(battle(fight, 2, lines, message, ""));
        GameServerStub.Out update = new GameServerStub.Out(GAME, 1910);
        update.writeInt(r.points);
        update.writeInt(r.winStreak);
        update.writeShort(after);
        writeLogLine(update, log);
        replies.add(update.frame());
        GameServerStub.Out count = new GameServerStub.Out(GAME, 1907);
        count.writeShort(r.challenges);
        count.writeString("");
        count.writeShort(r.tokens);
        replies.add(count.frame());
        replies.add(rankSlots(role, 1606));
    }

    // ============ campaign stages (challenge/DungeonScreen) ============

    /*
     * 1870 the BOSS stages of a map (DungeonScreen.enterMap: a BOSS badge of the stage screen; after
     * every battle in a city the result screen asks again for the map last opened, 0 when none
     * was): i mapId. The BOSSes are the seed's boss lines of that map. A map without any (0) is
     * answered by an empty 1899, which only closes the waiting tip.
     */
    private boolean bossStages(GameServerStub.Role role, int mapId, List<byte[]> replies) {
        List<Boss> list = bossesOf(mapId);
        if (list.isEmpty()) {
            GameServerStub.Out out = new GameServerStub.Out(GAME, 1899);
            out.writeString("");
            replies.add(out.frame());
            return true;
        }
        // 1870 (BossScreen.applyBossData): s title, i count x {z open, i refresh cost, i lineCount,
        // lines (name, level, cost), s hint}, s footer, b selected -1
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1870);
        out.writeString("刷新BOSS需消耗体力，刷新后可挑战");
        out.writeInt(list.size());
        for (Boss b : list) {
            out.writeBoolean(role.level >= b.level);
            out.writeInt(b.cost);
            out.writeInt(3);
            out.writeString(b.foe.name);
            out.writeString("Lv" + b.foe.level);
            out.writeString("体力" + b.cost);
            out.writeString(role.level >= b.level ? "" : b.level + "级开启");
        }
        out.writeString("击败BOSS可开启宝箱");
        out.writeByte(-1);
        replies.add(out.frame());
        return true;
    }

    private synchronized List<Boss> bossesOf(int mapId) {
        List<Boss> list = new ArrayList<>();
        for (Boss b : bosses) {
            if (b.map == mapId) {
                list.add(b);
            }
        }
        return list;
    }

    /** The BOSS of that map whose refresh cost is the one the client sends (LockedSlot.slotId). */
    private Boss bossOf(int mapId, int cost) {
        for (Boss b : bossesOf(mapId)) {
            if (b.cost == cost) {
                return b;
            }
        }
        return null;
    }

    /*
     * 1876 the prompt before an action (DungeonScreen.sendPopupRequest): i mapId, i cost, b type
     * (1 refresh, 2 challenge, 3 surrender). Reply 1876 (DungeonScreen.showPopup): s the question.
     */
    private void bossPrompt(GameServerStub.Role role, int mapId, int cost, int type, List<byte[]> replies) {
        Boss b = bossOf(mapId, cost);
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1876);
        String name = b == null ? "BOSS" : b.foe.name;
        out.writeString(type == 1 ? "刷新" + name + "需要消耗" + cost + "点体力，是否刷新？"
                : type == 2 ? "是否立即挑战" + name + "？" : "投降将放弃本次刷新的" + name + "，是否投降？");
        replies.add(out.frame());
    }

    /*
     * 1874 refresh a BOSS (RefreshScreen.doRefresh, stamina checked by the client): i mapId, i cost.
     * Reply 1874 (RefreshScreen.applyRefreshData): b 0, s title, s name line, s text, i rivalCount x
     * {i portrait, s name}, i rewardCount x {i icon, i -1, i amount, s name, s text}, i extraCount x (same),
     * l milliseconds before the challenge starts by itself; refused: b 1, s message. Then 1603
     * (i stamina left) lowers the client's stamina.
     */
    private synchronized void bossRefresh(GameServerStub.Role role, int mapId, int cost, List<byte[]> replies) {
        Boss b = bossOf(mapId, cost);
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1874);
        int[] st = shopStamina(role);
        int now = st[0];
        if (b == null || role.level < b.level || now < cost) {
            out.writeByte(1);
            out.writeString(b == null ? "BOSS不存在" : role.level < b.level ? "等级不足" : "体力不足");
            replies.add(out.frame());
            return;
        }
        st[0] = now - cost;
        refreshed.put(role.id, b);
        out.writeByte(0);
        out.writeString(b.foe.name + " Lv" + b.foe.level);
        out.writeString(b.foe.name);
        out.writeString("生命" + b.foe.maxHp(server.state.intSetting("baseHp"), server.state.intSetting("hpPerLevel"))
                + "  攻击" + b.foe.attack());
        out.writeInt(1);
        out.writeInt(31707);
        out.writeString(b.foe.name);
        out.writeInt(1);
        writeReward(out, 31705, 100 * b.foe.level, "银币", "击败BOSS获得");
        out.writeInt(1);
        writeReward(out, 31706, 1, "宝箱", "击败BOSS后开启");
        out.writeLong(60000);
        replies.add(out.frame());
        GameServerStub.Out hp = new GameServerStub.Out(GAME, 1603);
        hp.writeInt(now - cost);
        replies.add(hp.frame());
    }

    /** The role's stamina, kept by the shop's part with its purchases ({stamina, day, purchases}). */
    private int[] shopStamina(GameServerStub.Role role) {
        return shop().staminaOf(role);
    }

    /** The shop's part, which keeps the roles' money and stamina. */
    private ShopStub shop() {
        return server.part(ShopStub.class);
    }

    private static void writeReward(GameServerStub.Out out, int icon, int amount, String name, String text) {
        out.writeInt(icon);
        out.writeInt(-1);
        out.writeInt(amount);
        out.writeString(name);
        out.writeString(text);
    }

    /*
     * 1875 challenge (b 2) or surrender (b 3) the refreshed BOSS: i mapId, i cost, b type.
     * Reply 1875 (DungeonScreen.onBattleEnd, empty); a challenge is then fought and sent as 1861
     * (result type 0), a win's silver with 8601 before it. Either way the refresh is used up.
     */
    private synchronized void bossAction(GameServerStub.Role role, int mapId, int cost, int type, List<byte[]> replies) {
        Boss b = refreshed.remove(role.id);
        replies.add(new GameServerStub.Out(GAME, 1875).frame());
        if (type != 2) {
            return;
        }
        if (b == null) {
            replies.add(refusal("请先刷新BOSS"));
            return;
        }
        Fight fight = fight(fighterOf(role), b.foe);
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[] {String.valueOf(ICON_POINTS), fight.leftWins ? "银币+" + 100 * b.foe.level : "银币+0"});
        if (fight.leftWins) {
            chests.put(fight.id, new long[] {role.id, b.foe.level});
            shop().moneyOf(role)[1] += 100 * b.foe.level;
            replies.add(shop().moneyUpdate(role, 1));
        }
        replies.add(battle(fight, 0, lines, fight.leftWins ? "击败了" + b.foe.name : "不敌" + b.foe.name, ""));
    }

    // ============ hunting war (battle/ActivityPanel, BossBattle; feature 125) ============

    private synchronized Hunt huntOf(GameServerStub.Role role) {
        if (huntEnds == 0) {
            huntEnds = System.currentTimeMillis() + 60000L * server.state.intSetting("huntMinutes");
            for (int t = 3; t <= 5; t++) {
                demons[t] = server.state.intSetting("huntDemons");
            }
        }
        return hunts.computeIfAbsent(role.id, k -> new Hunt(role.name));
    }

    /*
     * 13507 the event window's page (feature 125 opens it, its tabs 玩法说明 9 / 奖励说明 10):
     * i page, b tab. Reply 13507 (ActivityPanel.onActivityInfo): i 0 (open), s time text, b tab,
     * s the tab's text.
     */
    private byte[] huntInfo(int tab) {
        GameServerStub.Out out = new GameServerStub.Out(GAME, 13507);
        out.writeInt(0);
        out.writeString("活动时间：开启后" + server.state.intSetting("huntMinutes") + "分钟");
        out.writeByte(tab);
        out.writeString(tab == 10 ? "击败恶魔获得积分：独眼巨人、远古吸血鬼、灭世魔龙，等级越高积分越多；积分排名靠前者获得奖励"
                : "点击进入后选择恶魔挑战，每次挑战后需等待冷却时间，可用金币清除冷却或购买攻击、暴击加成");
        return out.frame();
    }

    /*
     * 13500 enter the battlefield (进入): empty. Reply 13500 (ActivityPanel.onRankingData, then
     * BossBattle shows): i 1, l ms left, l cooldown ms, then for 独眼巨人, 灭世魔龙, 远古吸血鬼
     * {i left, i level}, i attack %, i critical %, the army ranking (none: i -1, i 0), the role
     * ranking by score {i rank, s name, i score}..., i -1, and the role's own {i rank, s name,
     * i score} (rank 0 before its first kill).
     */
    private synchronized byte[] huntData(GameServerStub.Role role) {
        Hunt h = huntOf(role);
        long now = System.currentTimeMillis();
        GameServerStub.Out out = new GameServerStub.Out(GAME, 13500);
        out.writeInt(1);
        out.writeLong(Math.max(0, huntEnds - now));
        out.writeLong(Math.max(0, h.cooldownUntil - now));
        out.writeInt(demons[3]);
        out.writeInt(demonLevel(3));
        out.writeInt(demons[5]);
        out.writeInt(demonLevel(5));
        out.writeInt(demons[4]);
        out.writeInt(demonLevel(4));
        out.writeInt(h.attack);
        out.writeInt(h.critical);
        writeHuntRanks(out, h);
        return out.frame();
    }

    /** The army ranking (no armies here) and the role ranking with the role's own line. */
    private void writeHuntRanks(GameServerStub.Out out, Hunt h) {
        out.writeInt(-1);
        out.writeInt(0);
        List<Hunt> ranked = new ArrayList<>();
        for (Hunt other : hunts.values()) {
            if (other.score > 0) {
                ranked.add(other);
            }
        }
        ranked.sort((a, b) -> b.score - a.score);
        for (int i = 0; i < Math.min(5, ranked.size()); i++) {
            out.writeInt(i + 1);
            out.writeString(ranked.get(i).name);
            out.writeInt(ranked.get(i).score);
        }
        out.writeInt(-1);
        int own = ranked.indexOf(h) + 1;
        out.writeInt(own);
        if (own > 0) {
            out.writeString(h.name);
            out.writeInt(h.score);
        }
    }

    /** A demon's level: 1 to 3, one higher for each third of its kind that was killed. */
    private int demonLevel(int type) {
        int all = server.state.intSetting("huntDemons");
        return Math.min(3, 1 + 3 * (all - demons[type]) / Math.max(1, all));
    }

    /*
     * 13504 challenge a demon (a portrait of BossBattle): b type (3 独眼巨人, 4 远古吸血鬼, 5 灭世
     * 魔龙). Refused with 1899 while the role's cooldown runs, after the event or with none of
     * that kind left. Otherwise the fight (the role's attack raised by its bonus against the demon,
     * level 2 + 2 per demon level) is sent as 1861 (result type 8: back to BossBattle), the
     * cooldown starts (huntCooldownMs), a win kills one demon and scores 10 per demon level;
     * reply 13504 (onReceiveBattleData): l cooldown ms, b type, i demon level, i attack % (type 3)
     * or critical % (type 4), i demons left, then the rankings as in 13500.
     */
    private void huntChallenge(GameServerStub.Role role, int type, List<byte[]> replies) {
        Fight fight;
        GameServerStub.Out out = new GameServerStub.Out(GAME, 13504);
        synchronized (this) {
            Hunt h = huntOf(role);
            long now = System.currentTimeMillis();
            String refusal = type < 3 || type > 5 ? "没有这种恶魔" : now >= huntEnds ? "猎魔血战已结束"
                    : demons[type] <= 0 ? DEMONS[type] + "已被消灭"
                    : now < h.cooldownUntil ? "挑战冷却中，还需" + ((h.cooldownUntil - now + 999) / 1000) + "秒" : null;
            if (refusal != null) {
                GameServerStub.Out told = new GameServerStub.Out(GAME, 1899);
                told.writeString(refusal);
                replies.add(told.frame());
                return;
            }
            int level = demonLevel(type);
            Fighter me = fighterOf(role);
            Fighter strong = new Fighter(me.id, me.name, me.level * (100 + h.attack + h.critical / 2) / 100, me.anim, me.icon);
            fight = fight(strong, new Fighter(60000 + type, DEMONS[type], 2 + 2 * level, 30432, 0));
            h.cooldownUntil = now + server.state.intSetting("huntCooldownMs");
            if (fight.leftWins) {
                demons[type]--;
                h.score += 10 * level;
            }
            out.writeLong(server.state.intSetting("huntCooldownMs"));
            out.writeByte(type);
            out.writeInt(demonLevel(type));
            out.writeInt(type == 3 ? h.attack : type == 4 ? h.critical : 0);
            out.writeInt(demons[type]);
            writeHuntRanks(out, h);
        }
        replies.add(out.frame());
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[] {String.valueOf(ICON_POINTS), fight.leftWins ? "积分+" + 10 * (fight.right.level - 2) / 2 : "积分+0"});
        replies.add(battle(fight, 8, lines, fight.leftWins ? "击败了" + fight.right.name : "不敌" + fight.right.name, ""));
    }

    /*
     * 13501 the price of a purchase (BossBattle's buttons): b kind (0 attack +5%, 1 critical +5%,
     * 2 clear the cooldown). Reply 13501 (onReceiveBuyPrompt): b kind, s question; an empty
     * question (no cooldown to clear, a bonus at its 50% top) shows no dialog.
     */
    private synchronized byte[] huntPrompt(GameServerStub.Role role, int kind) {
        Hunt h = huntOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GAME, 13501);
        out.writeByte(kind);
        int price = server.state.intSetting("huntPrice");
        if (kind == 2) {
            out.writeString(h.cooldownUntil > System.currentTimeMillis() ? "花费" + price + "金币清除挑战冷却时间？" : "");
        } else {
            int now = kind == 0 ? h.attack : h.critical;
            out.writeString(now >= 50 ? "" : "花费" + price + "金币，" + (kind == 0 ? "攻击" : "暴击") + "加成+5%（当前" + now + "%）？");
        }
        return out.frame();
    }

    /** Takes the price in 金币 (money slot 3) and pushes the new value (8601); false if too little. */
    private boolean huntPay(GameServerStub.Role role, List<byte[]> replies) {
        ShopStub shop = shop();
        int price = server.state.intSetting("huntPrice");
        synchronized (shop) {
            long[] m = shop.moneyOf(role);
            if (m[3] < price) {
                GameServerStub.Out told = new GameServerStub.Out(GAME, 1899);
                told.writeString("金币不足");
                replies.add(told.frame());
                return false;
            }
            m[3] -= price;
        }
        replies.add(shop.moneyUpdate(role, 3));
        return true;
    }

    /*
     * 13502 buy a bonus (the prompt confirmed): b kind (0 attack, 1 critical). Reply 13502
     * (onReceiveBuffAttr): b kind, i the bonus %; too little 金币: 1899.
     */
    private void huntBuff(GameServerStub.Role role, int kind, List<byte[]> replies) {
        synchronized (this) {
            Hunt h = huntOf(role);
            if ((kind == 0 ? h.attack : h.critical) >= 50 || !huntPay(role, replies)) {
                return;
            }
            if (kind == 0) {
                h.attack += 5;
            } else {
                h.critical += 5;
            }
            GameServerStub.Out out = new GameServerStub.Out(GAME, 13502);
            out.writeByte(kind);
            out.writeInt(kind == 0 ? h.attack : h.critical);
            replies.add(out.frame());
        }
    }

    /*
     * 13503 clear the cooldown (the prompt confirmed): b 2. Reply 13503 (onCooldownReset): i 0
     * (cleared), then 13505 (the portraits flash: challenge now); too little 金币: i 1 and 1899.
     */
    private void huntClearCooldown(GameServerStub.Role role, List<byte[]> replies) {
        synchronized (this) {
            Hunt h = huntOf(role);
            boolean paid = huntPay(role, replies);
            if (paid) {
                h.cooldownUntil = 0;
            }
            GameServerStub.Out out = new GameServerStub.Out(GAME, 13503);
            out.writeInt(paid ? 0 : 1);
            replies.add(out.frame());
            if (paid) {
                replies.add(new GameServerStub.Out(GAME, 13505).frame());
            }
        }
    }

    // ============ gods-war challenge (arena2/ChallengePanel, PacketRouter 10500-10509) ============

    @Override
    public boolean feature(GameServerStub.Session session, GameServerStub.Role role, int functionId, List<byte[]> replies) {
        if (functionId != server.state.intSetting("godsFeature")) {
            return false;
        }
        replies.add(godsEntry(role));
        return true;
    }

    private synchronized Gods godsOf(GameServerStub.Role role) {
        return gods.computeIfAbsent(role.id, k -> new Gods());
    }

    /*
     * 10508 the entry screen (ChallengePanel.updateAttributeList; the NPC's 诸神之战 entry, 1808):
     * s title, h count x {h icon, h item id}: the rewards a stage may give.
     */
    private synchronized byte[] godsEntry(GameServerStub.Role role) {
        Gods g = godsOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GAME, 10508);
        out.writeString(g.over || g.stage == 1 && !g.cleared ? "逐关挑战众神，每过一关获得星数，可换取属性加强"
                : "当前第" + g.stage + "关，星数" + g.stars);
        out.writeShort(2);
        out.writeShort(31705);
        out.writeShort(2003);
        out.writeShort(31706);
        out.writeShort(3001);
        return out.frame();
    }

    /*
     * 10506 go on (开始挑战 of the entry screen, 继续闯关 of a stage's result): a new run (none yet,
     * or the last one lost) starts with the bonus choice 10507 (ChallengePanel.showAttributeSelect:
     * b count x {b 0, s text}, s message); after a cleared stage the run moves on: every second
     * stage first offers the boosts (10502), else the next stage's rivals come (10500).
     */
    private void godsNext(GameServerStub.Role role, List<byte[]> replies) {
        synchronized (this) {
            Gods g = godsOf(role);
            if (g.over || g.stage == 1 && !g.cleared && g.bonus == 0) {
                gods.put(role.id, new Gods());
                GameServerStub.Out out = new GameServerStub.Out(GAME, 10507);
                out.writeByte(3);
                for (int i = 0; i < 3; i++) {
                    out.writeByte(0);
                    out.writeString("攻击+" + (15 - 5 * i) + "%" + (i == 0 ? "" : "，初始星数+" + i));
                }
                out.writeString("选择一项战前加成，闯关中一直有效");
                replies.add(out.frame());
                return;
            }
            if (g.cleared) {
                g.cleared = false;
                g.stage++;
                if (g.stage % 2 == 1) {
                    // three different attributes: the client names the one picked by it
                    g.boosts = new int[3][];
                    int first = random.nextInt(ATTRIBUTES.length);
                    for (int i = 0; i < 3; i++) {
                        g.boosts[i] = new int[] {(first + 2 * i) % ATTRIBUTES.length, 50 + 50 * i, 1 + 2 * i};
                    }
                    GameServerStub.Out out = new GameServerStub.Out(GAME, 10502);
                    for (int[] b : g.boosts) {
                        out.writeByte(b[0]);
                        out.writeInt(b[1]);
                        out.writeInt(b[2]);
                    }
                    out.writeInt(g.stars);
                    out.writeString("当前星数：" + g.stars);
                    out.writeString("第" + g.stage + "关");
                    replies.add(out.frame());
                    return;
                }
            }
        }
        replies.add(godsTasks(role, 10500, -1));
    }

    /*
     * 10501 the bonus picked (AttributeBonusPanel 选择): b index. Option i gives attack
     * +(15 - 5i)% and i stars to start with. Then the first stage's rivals (10500).
     */
    private void godsBonus(GameServerStub.Role role, int index, List<byte[]> replies) {
        synchronized (this) {
            Gods g = godsOf(role);
            g.bonus = 15 - 5 * Math.max(0, Math.min(2, index));
            g.stars += Math.max(0, Math.min(2, index));
        }
        replies.add(godsTasks(role, 10500, -1));
    }

    /*
     * The stage's three rivals (ChallengePanel.receiveTaskList, 10500: b count x {b kind, task};
     * updateTask, 10509: b kind, task). A task: s tab name, s title, s hint, s random task,
     * b heroCount x {h icon, s name}, s 普通 value, s 普通 text, s 困难 value, s 困难 text,
     * s footer, s footer, b 0. A rival's level: 2 x stage + 2 + 2 x kind (+4 on 困难).
     */
    private synchronized byte[] godsTasks(GameServerStub.Role role, int replyId, int onlyKind) {
        Gods g = godsOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GAME, replyId);
        if (onlyKind < 0) {
            out.writeByte(3);
        }
        for (int kind = 0; kind < 3; kind++) {
            if (onlyKind >= 0 && kind != onlyKind) {
                continue;
            }
            int level = godsLevel(g, kind, 0);
            out.writeByte(kind);
            out.writeString(RIVALS[g.rivals[kind]]);
            out.writeString("第" + g.stage + "关 " + RIVALS[g.rivals[kind]]);
            out.writeString("攻击加成 " + g.bonus + "%   星数 " + g.stars);
            out.writeString(kind == 0 ? "" : "以少胜多");
            out.writeByte(1);
            out.writeShort(31707);
            out.writeString(RIVALS[g.rivals[kind]] + " Lv" + level);
            out.writeString("Lv" + level);
            out.writeString("胜利获得1星");
            out.writeString("Lv" + godsLevel(g, kind, 1));
            out.writeString("胜利获得3星");
            out.writeString("战败则本次闯关结束");
            out.writeString("刷新对手可更换本关的神");
            out.writeByte(0);
        }
        return out.frame();
    }

    private static int godsLevel(Gods g, int kind, int difficulty) {
        return 2 * g.stage + 2 + 2 * kind + 4 * difficulty;
    }

    /*
     * 10503 challenge a rival (挑战 of the 普通 or 困难 side): b kind, b difficulty. The fight
     * (1861, result type 2) is the role, its attack raised by the bonus and boosts, against the
     * rival; then 10505 (parsed when the challenge screen next draws): a win b 1, s message,
     * s title, b rewardCount x {i icon, i amount}, s text (1 star, 3 on 困难); a loss b 2, s text
     * and the run is over. A run that has not started, or is over, gets 1861 refused.
     */
    private void godsChallenge(GameServerStub.Role role, int kind, int difficulty, List<byte[]> replies) {
        Fight fight;
        Gods g;
        synchronized (this) {
            g = godsOf(role);
            if (g.over || g.cleared || g.bonus == 0 || kind < 0 || kind > 2) {
                replies.add(refusal(g.cleared ? "本关已通过，请继续闯关" : "请先开始闯关"));
                return;
            }
            Fighter me = fighterOf(role);
            Fighter strong = new Fighter(me.id, me.name, me.level * (100 + g.bonus) / 100, me.anim, me.icon);
            Fighter rival = new Fighter(70000 + g.rivals[kind], RIVALS[g.rivals[kind]], godsLevel(g, kind, difficulty), 30432, 0);
            fight = fight(strong, rival);
        }
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[] {String.valueOf(ICON_RANK), "第" + g.stage + "关"});
        replies.add(battle(fight, 2, lines, fight.leftWins ? "击败了" + fight.right.name : "不敌" + fight.right.name, ""));
        GameServerStub.Out out = new GameServerStub.Out(GAME, 10505);
        synchronized (this) {
            if (fight.leftWins) {
                int stars = difficulty == 1 ? 3 : 1;
                g.stars += stars;
                g.cleared = true;
                out.writeByte(1);
                out.writeString("第" + g.stage + "关通过");
                out.writeString("获得星数 " + stars + "，共 " + g.stars);
                out.writeByte(1);
                out.writeInt(2935);
                out.writeInt(stars);
                out.writeString("继续闯关可挑战更强的神");
            } else {
                g.over = true;
                out.writeByte(2);
                out.writeString("闯关结束：止步第" + g.stage + "关，共得星数 " + Math.max(0, g.stars));
            }
        }
        replies.add(out.frame());
    }

    /*
     * 10504 a boost picked (AttributeBoostScreen 选择): b attribute. Reply 10504: z true (the
     * stars paid; the challenge screen comes back) and the next stage's rivals (10500); or
     * z false, s message (no such boost offered, too few stars).
     */
    private void godsBoost(GameServerStub.Role role, int attribute, List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GAME, 10504);
        synchronized (this) {
            Gods g = godsOf(role);
            int[] picked = null;
            for (int[] b : g.boosts == null ? new int[0][] : g.boosts) {
                picked = picked == null && b[0] == attribute ? b : picked;
            }
            if (picked == null || g.stars < picked[2]) {
                out.writeBoolean(false);
                out.writeString(picked == null ? "没有这项加强" : "星数不足，需要" + picked[2] + "星");
                replies.add(out.frame());
                return;
            }
            g.stars -= picked[2];
            if (picked[0] == 0) {
                g.bonus += picked[1] / 10;
            }
            g.boosts = null;
            out.writeBoolean(true);
        }
        replies.add(out.frame());
        replies.add(godsTasks(role, 10500, -1));
    }

    /*
     * 10509 another rival for a task kind (刷新对手): b kind. Reply 10509 (updateTask): b kind,
     * task.
     */
    private void godsRefresh(GameServerStub.Role role, int kind, List<byte[]> replies) {
        synchronized (this) {
            Gods g = godsOf(role);
            if (kind >= 0 && kind < 3) {
                g.rivals[kind] = (g.rivals[kind] + 3) % RIVALS.length;
            }
        }
        replies.add(godsTasks(role, 10509, kind));
    }

    // ============ idle battle (afk/AutoIdleScreen, the stage screen's 挂机 tab) ============

    /*
     * 1600 the idle screen of a stage (the stage screen's 挂机 tab on a cleared stage, level 21 or
     * more): i 0, i target level of the stage, i 0. Reply 1600 (AutoIdleScreen.onInfoMessage):
     * s rules, s stage name, i lineCount x s line (what a run gives), z false. The stage is the
     * first the seed lists with that target; one not listed, or never cleared, gets 1899 with
     * the reason.
     */
    private void idleStage(GameServerStub.Role role, int target, List<byte[]> replies) {
        String[] stage = null;
        for (String[] st : server.state.stages) {
            if (stage == null && Integer.parseInt(st[4]) == target && !st[5].equals("8")) {
                stage = st;
            }
        }
        if (stage == null || Integer.parseInt(stage[3]) == 0 || role.level < 21) {
            GameServerStub.Out out = new GameServerStub.Out(GAME, 1899);
            out.writeString(stage == null ? "该关卡不能挂机" : role.level < 21 ? "21 级后开启关卡挂机功能!" : "此关卡尚未通关，无法挂机！");
            replies.add(out.frame());
            return;
        }
        synchronized (this) {
            idleStages.put(role.id, stage);
        }
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1600);
        out.writeString("每次挂机消耗1点体力，自动战斗" + stage[2] + "一次");
        out.writeString(stage[2]);
        out.writeInt(2);
        out.writeString("每次获得银币 " + idleSilver(role, stage));
        out.writeString("每次获得经验 " + idleExp(role, stage));
        out.writeBoolean(false);
        replies.add(out.frame());
    }

    private static int idleSilver(GameServerStub.Role role, String[] stage) {
        return 20 * Integer.parseInt(stage[0]) + role.level;
    }

    private static int idleExp(GameServerStub.Role role, String[] stage) {
        return 15 * Integer.parseInt(stage[0]) + 2 * role.level;
    }

    /*
     * 1601 (PacketSender.sendAction): i action, i count. Action 0 (开始挂机) starts count runs on
     * the stage of the last 1600, one stamina each: reply 1601 (AutoIdleScreen.onStateMessage)
     * b 1, z true; refused (no stage, a run already going, too little stamina) with 1899 (the
     * reason) and b 1, z false. Then every idleRunMs one run is done and pushed: 1603 (stamina
     * left) and 1602 (onCopyStart: i runs left, i done, s title, s extra, s detail, i silver so
     * far, i experience so far); the silver goes to the role (8601). Actions 1 and 2 (offline
     * idle, the copy idle's state) are answered with the run's state: b 3, z last, i left,
     * i total, i done, i 0.
     */
    private void idleAction(GameServerStub.Session session, GameServerStub.Role role, int action, int count,
            List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1601);
        Idle idle;
        synchronized (this) {
            idle = idles.get(role.id);
            if (action != 0) {
                out.writeByte(3);
                out.writeBoolean(idle == null || idle.done + 1 >= idle.total);
                out.writeInt(idle == null ? 0 : idle.total - idle.done);
                out.writeInt(idle == null ? 0 : idle.total);
                out.writeInt(idle == null ? 0 : idle.done);
                out.writeInt(0);
                replies.add(out.frame());
                return;
            }
            String[] stage = idleStages.get(role.id);
            String refusal = stage == null ? "请选择要挂机的关卡" : idle != null ? "正在挂机中"
                    : count <= 0 ? "挂机数不能为0！" : shopStamina(role)[0] < count ? "体力不足，无法挂机" + count + "次" : null;
            out.writeByte(1);
            out.writeBoolean(refusal == null);
            if (refusal != null) {
                GameServerStub.Out told = new GameServerStub.Out(GAME, 1899);
                told.writeString(refusal);
                replies.add(told.frame());
                replies.add(out.frame());
                return;
            }
            idle = new Idle(stage, count);
            idles.put(role.id, idle);
            Idle running = idle;
            idle.task = new java.util.TimerTask() {
                @Override
                public void run() {
                    List<byte[]> pushed = new ArrayList<>();
                    idleRun(role, running, 1, pushed);
                    for (byte[] frame : pushed) {
                        session.push(frame);
                    }
                }
            };
        }
        replies.add(out.frame());
        long every = server.state.intSetting("idleRunMs");
        idleTimer.schedule(idle.task, every, every);
    }

    /** Does up to n runs of a role's idle battle and writes what they gave; the last ends it. */
    private synchronized void idleRun(GameServerStub.Role role, Idle idle, int n, List<byte[]> replies) {
        if (idles.get(role.id) != idle) {
            return;
        }
        int[] st = shopStamina(role);
        int runs = 0;
        while (runs < n && idle.done < idle.total && st[0] > 0) {
            st[0]--;
            idle.done++;
            idle.silver += idleSilver(role, idle.stage);
            idle.exp += idleExp(role, idle.stage);
            runs++;
        }
        if (idle.done >= idle.total || st[0] == 0) {
            idle.task.cancel();
            idles.remove(role.id);
        }
        ShopStub shop = shop();
        shop.moneyOf(role)[1] += (long) runs * idleSilver(role, idle.stage);
        replies.add(shop.moneyUpdate(role, 1));
        GameServerStub.Out hp = new GameServerStub.Out(GAME, 1603);
        hp.writeInt(st[0]);
        replies.add(hp.frame());
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1602);
        out.writeInt(idles.containsKey(role.id) ? idle.total - idle.done : 0);
        out.writeInt(idle.done);
        out.writeString("第" + idle.done + "次挂机：击败" + idle.stage[2] + "的守军");
        out.writeString(st[0] == 0 && idle.done < idle.total ? "体力已用完，挂机结束" : "");
        out.writeString("银币+" + idleSilver(role, idle.stage) * runs + "  经验+" + idleExp(role, idle.stage) * runs);
        out.writeInt(idle.silver);
        out.writeInt(idle.exp);
        replies.add(out.frame());
    }

    /*
     * 1603 finish the idle runs at once (立即完成, confirmed): i 1. Costs 3 per run left, taken
     * from the role's 礼券, then its 金币; every run left is done and sent as one 1602. Refused
     * with 1899: no run going, too little money.
     */
    private void idleFinishNow(GameServerStub.Session session, GameServerStub.Role role, List<byte[]> replies) {
        ShopStub shop = shop();
        synchronized (this) {
            Idle idle = idles.get(role.id);
            long[] m = shop.moneyOf(role);
            int cost = idle == null ? 0 : 3 * (idle.total - idle.done);
            if (idle == null || m[2] + m[3] < cost) {
                GameServerStub.Out out = new GameServerStub.Out(GAME, 1899);
                out.writeString(idle == null ? "没有进行中的挂机" : "金币或礼券不足");
                replies.add(out.frame());
                return;
            }
            long fromCoupons = Math.min(m[2], cost);
            m[2] -= fromCoupons;
            m[3] -= cost - fromCoupons;
            replies.add(shop.moneyUpdate(role, 2, 3));
            idleRun(role, idle, idle.total - idle.done, replies);
        }
    }

    /*
     * 1604 cancel the idle runs (取消挂机 confirmed, or 完成 after the last run): i 1. The runs
     * left are dropped (their stamina is not spent). Reply 1899 (hides the waiting tip): s text.
     */
    private void idleCancel(GameServerStub.Role role, List<byte[]> replies) {
        Idle idle;
        synchronized (this) {
            idle = idles.remove(role.id);
            if (idle != null) {
                idle.task.cancel();
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1899);
        out.writeString(idle == null ? "" : "已取消挂机，完成" + idle.done + "次");
        replies.add(out.frame());
    }

    // ============ dungeon copies (afk/DungeonScreen, GameScreen.idleDungeonScreen) ============

    private synchronized CopyRun runOf(GameServerStub.Role role, Copy c) {
        return runs.computeIfAbsent(role.id + ":" + c.id, k -> new CopyRun());
    }

    /*
     * 1841 the copy's screen (DungeonScreen.sendEnterModeRequest: the hero walked into the gate of
     * a copy's floor, or a reset was answered): i mode (0 single). The copy is the one whose floor
     * the role stands on. Reply 1841 (DungeonScreen.loadState): i copyId, s title, i rewardCount x
     * {i itemId, i icon}, i difficultyCount 2, i entries used, i entries a day, i floors,
     * i floors cleared, z false (single only), 2 x {i best stars, z open (the second once the
     * first was cleared)}, i chosen difficulty, i 0 (no hidden monsters), s reset question,
     * i floors cleared, i floors, z cleared once, z resets left, s description, s progress text.
     * Outside a copy: 1899 with the reason.
     */
    private void copyState(GameServerStub.Role role, List<byte[]> replies) {
        Copy c = copyOf(role.mapId);
        if (c == null) {
            GameServerStub.Out out = new GameServerStub.Out(GAME, 1899);
            out.writeString("这里没有副本");
            replies.add(out.frame());
            return;
        }
        CopyRun run = runOf(role, c);
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1841);
        synchronized (this) {
            out.writeInt(c.id);
            out.writeString(c.name);
            out.writeInt(c.rewards.size());
            for (int[] r : c.rewards) {
                out.writeInt(r[0]);
                out.writeInt(r[1]);
            }
            out.writeInt(2);
            out.writeInt(run.used);
            out.writeInt(c.entries);
            out.writeInt(c.floors);
            out.writeInt(run.progress);
            out.writeBoolean(false);
            for (int d = 0; d < 2; d++) {
                out.writeInt(run.stars[d]);
                out.writeBoolean(d == 0 || run.stars[0] > 0);
            }
            out.writeInt(run.difficulty);
            out.writeInt(0);
            out.writeString("重置副本将清空进度和进入次数，今日还可重置" + (c.resets - run.resetsUsed) + "次，是否重置？");
            out.writeInt(run.progress);
            out.writeInt(c.floors);
            out.writeBoolean(run.stars[0] > 0);
            out.writeBoolean(run.resetsUsed < c.resets);
            out.writeString("击败每层的守关者，通关" + c.floors + "层可获得星级评分");
            out.writeString("已通过" + run.progress + "/" + c.floors + "层");
        }
        replies.add(out.frame());
    }

    /*
     * 1842 (DungeonScreen.sendDifficultyRequest): b type, i copyId, [type 0: i difficulty], i stage.
     * Types 1 and 2 (the world map's trigger tile, IllusionDialog) only name the copy the 1804 that
     * follows loads: nothing is answered. Type 0 ("进入战斗") spends an entry and fights the
     * guardian of the floor the role stands on (level by floor and difficulty), sent as 1861
     * (result type 0); a win clears the floor, gives a chest (1903) and adds a line to the copy's
     * reward log (1845: s name, s item, i amount). Refused (1861 with the flag false): no entry
     * left, the floor already cleared, a floor above the next one (the floors are fought in order,
     * also after a reset), or the second difficulty before the first was cleared.
     */
    private void copyRequest(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        int type = in.readByte();
        Copy c = copyOf(in.readInt());
        if (type != 0) {
            return;
        }
        int difficulty = in.readInt();
        Fight fight;
        synchronized (this) {
            CopyRun run = c == null ? null : runOf(role, c);
            int floor = role.mapId - (c == null ? 0 : c.id);
            String refusal = c == null || copyOf(role.mapId) != c ? "请先进入副本"
                    : run.used >= c.entries ? "今日进入次数已用完，请重置副本"
                    : difficulty == 1 && run.stars[0] == 0 ? "一般难度尚未通关！"
                    : floor < run.progress ? "本层已通关，请前往下一层"
                    : floor > run.progress ? "请先通过第" + (run.progress + 1) + "层" : null;
            if (refusal != null) {
                replies.add(refusal(refusal));
                return;
            }
            run.used++;
            run.difficulty = difficulty;
            int level = c.foeLevel + floor + difficulty * 5;
            Fighter foe = new Fighter(c.id * 10L + floor, c.foeName, level, c.anim, 0);
            fight = fight(fighterOf(role), foe);
            if (fight.leftWins) {
                run.progress = floor + 1;
                if (run.progress == c.floors) {
                    run.stars[difficulty] = Math.max(run.stars[difficulty], 3 - Math.min(2, run.used - c.floors));
                }
                chests.put(fight.id, new long[] {role.id, level});
            }
        }
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[] {String.valueOf(ICON_RANK), "第" + (role.mapId - c.id + 1) + "层"});
        replies.add(battle(fight, 0, lines, fight.leftWins ? "击败了" + c.foeName : "不敌" + c.foeName, ""));
        if (fight.leftWins) {
            GameServerStub.Out log = new GameServerStub.Out(GAME, 1845);
            log.writeString(role.name);
            log.writeString("宝箱");
            log.writeInt(1);
            replies.add(log.frame());
        }
    }

    /*
     * 1844 reset a copy (DungeonDialogListener, the reset question confirmed): i copyId. Clears the
     * floors cleared and the entries used while the day's resets last. Reply 1844
     * (DungeonScreen.handleNotice, which then asks 1841 again): s message.
     */
    private void copyReset(GameServerStub.Role role, int copyId, List<byte[]> replies) {
        Copy c = copyOf(copyId);
        String message;
        synchronized (this) {
            CopyRun run = c == null ? null : runOf(role, c);
            if (run == null) {
                message = "副本不存在";
            } else if (run.resetsUsed >= c.resets) {
                message = "今日重置次数已用完";
            } else {
                run.resetsUsed++;
                run.used = 0;
                run.progress = 0;
                message = "副本已重置";
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1844);
        out.writeString(message);
        replies.add(out.frame());
    }

    // ============ battle playback (WorldPacketHandler 1861 -> ArenaScreen, ResultScreen) ============

    /** The fight between two sides: blows alternate, left first, until one side falls (at most 30). */
    Fight fight(Fighter left, Fighter right) {
        int base = server.state.intSetting("baseHp");
        int per = server.state.intSetting("hpPerLevel");
        Fight f;
        synchronized (this) {
            f = new Fight(nextBattleId++, left, left.maxHp(base, per), right, right.maxHp(base, per));
        }
        int[] hp = {f.leftHp, f.rightHp};
        Fighter[] sides = {left, right};
        for (int n = 0; n < 30 && hp[0] > 0 && hp[1] > 0; n++) {
            int a = n % 2;
            boolean critical = random.nextInt(5) == 0;
            int damage = sides[a].attack() * (85 + random.nextInt(31)) / 100 * (critical ? 2 : 1);
            hp[1 - a] -= damage;
            f.blows.add(new int[] {a, damage, critical ? 1 : 0});
        }
        f.leftWins = hp[1] <= 0 || (hp[0] > 0 && hp[0] * f.rightHp >= hp[1] * f.leftHp);
        return f;
    }

    /** 1861 with the flag false: the client shows the text and stays where it is. */
    private static byte[] refusal(String message) {
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1861);
        out.writeString(message);
        GameServerStub.Out section = new GameServerStub.Out(0, 1902);
        section.writeBoolean(false);
        section.writeString(message);
        writeRaw(out, section.frame());
        return out.frame();
    }

    /*
     * 1861 a battle (WorldPacketHandler case 1861): s notice, then four nested frames, each
     * {i length, b type 0, h id, body}:
     *   1902 z ok true, b seconds before the skip button (ArenaScreen.loadBattleData);
     *   1918 b resultType (2 arena, 0 with chests), ground: h tileCount x h tile, h width, h height,
     *        h 0, h 0, i -1 (no burst bar), i -1 (no left banner), b leftCount x unit, i -1,
     *        b rightCount x unit, h 0 (ArenaScreen.loadBattle; unit = Combatant.load: b type 1,
     *        l id, b slot (left 4, right 13), s name, i maxHp, i hp, h maxEnergy, h energy,
     *        h head height 80, h animation);
     *   1925 the turn script (ArenaScreen.update state 0): per blow {b 0 attacker target, the first
     *        blow only: b 4 h flash target b 0 (no flip) b 2 (at the feet) b 0 (in front), b 25 h -1
     *        (wait for the flash), b 20 b 1 b 0 b 0 (shake left, 3 steps of 4 px); b 11 target
     *        i -damage l critical, b 6 h 15 frames, b 10 attacker (back home)}, b 13 the fallen, b -1;
     *   1919 the result (ResultScreen.loadData): b side (0 the left side won), z replay, lines
     *        {h icon, s text, h index}, h -2, s message, b rewardCount x {i kind, i icon, s name,
     *        s text, b amount}, s message; type 0 only: b itemCount 0, b chestCount, [l chestKey].
     * With the flag false the first frame holds s message instead and nothing follows.
     */
    byte[] battle(Fight f, int type, List<String[]> lines, String message, String footer) {
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1861);
        out.writeString(f.left.name + " 对阵 " + f.right.name);
        GameServerStub.Out speed = new GameServerStub.Out(0, 1902);
        speed.writeBoolean(true);
        speed.writeByte(2);
        writeRaw(out, speed.frame());

        GameServerStub.Out scene = new GameServerStub.Out(0, 1918);
        scene.writeByte(type);
        scene.writeShort(4);
        for (int i = 0; i < 4; i++) {
            scene.writeShort(GROUND_TILE);
        }
        scene.writeShort(800);
        scene.writeShort(480);
        scene.writeShort(0);
        scene.writeShort(0);
        scene.writeInt(-1);
        scene.writeInt(-1);
        scene.writeByte(1);
        writeUnit(scene, f.left, 4, f.leftHp);
        scene.writeInt(-1);
        scene.writeByte(1);
        writeUnit(scene, f.right, 13, f.rightHp);
        scene.writeShort(0);
        writeRaw(out, scene.frame());

        GameServerStub.Out script = new GameServerStub.Out(0, 1925);
        int[] slots = {4, 13};
        for (int[] blow : f.blows) {
            int a = slots[blow[0]];
            int t = slots[1 - blow[0]];
            script.writeByte(0);
            script.writeByte(a);
            script.writeByte(t);
            if (blow == f.blows.get(0)) {
                script.writeByte(4);
                script.writeShort(HIT_FLASH);
                script.writeByte(t);
                script.writeByte(0);
                script.writeByte(2);
                script.writeByte(0);
                script.writeByte(25);
                script.writeShort(-1);
                script.writeByte(20);
                script.writeByte(1);
                script.writeByte(0);
                script.writeByte(0);
            }
            script.writeByte(11);
            script.writeByte(t);
            script.writeInt(-blow[1]);
            script.writeLong(blow[2]);
            script.writeByte(6);
            script.writeShort(15);
            script.writeByte(10);
            script.writeByte(a);
        }
        script.writeByte(13);
        script.writeByte(f.leftWins ? 13 : 4);
        script.writeByte(-1);
        writeRaw(out, script.frame());

        GameServerStub.Out result = new GameServerStub.Out(0, 1919);
        result.writeByte(f.leftWins ? 0 : 1);
        result.writeBoolean(true);
        for (int i = 0; i < lines.size(); i++) {
            result.writeShort(Integer.parseInt(lines.get(i)[0]));
            result.writeString(lines.get(i)[1]);
            result.writeShort(i);
        }
        result.writeShort(-2);
        result.writeString(message);
        result.writeByte(0);
        result.writeString(footer);
        if (type <= 0) {
            result.writeByte(0);
            boolean chest = chests.containsKey(f.id);
            result.writeByte(chest ? 1 : 0);
            if (chest) {
                result.writeLong(f.id);
            }
        }
        writeRaw(out, result.frame());
        f.scene = body(scene.frame());
        f.script = body(script.frame());
        f.result = body(result.frame());
        synchronized (this) {
            fights.put(f.id, f);
        }
        return out.frame();
    }

    /** The body of a frame: what follows its length, type and id. */
    private static byte[] body(byte[] frame) {
        return java.util.Arrays.copyOfRange(frame, 7, frame.length);
    }

    /** A whole game frame of that id around the given body parts. */
    private static byte[] frame(int id, byte[]... parts) {
        GameServerStub.Out out = new GameServerStub.Out(GAME, id);
        for (byte[] part : parts) {
            for (byte b : part) {
                out.writeByte(b);
            }
        }
        return out.frame();
    }

    /*
     * 1912 an arena replay ("[查看]" of a line of the arena's battle log, ArenaScreen.watchReplay):
     * z the line is the role's own latest record, l battleId; the id alone names the fight. The
     * fight kept under that id is sent again as the separate battle replies BattlePacketHandler
     * routes: 1918 (z true, then the scene as in 1861; loading the scene starts the loading
     * screen), 1902 (b seconds before the skip button; showing the battle ends the loading),
     * 1925 (the turn script) and 1919 (the result). An unknown id is answered by 1918 with
     * z false, s message.
     */
    private void replay(long battleId, List<byte[]> replies) {
        Fight f;
        synchronized (this) {
            f = fights.get(battleId);
        }
        if (f == null) {
            GameServerStub.Out out = new GameServerStub.Out(GAME, 1918);
            out.writeBoolean(false);
            out.writeString("该战斗录像已不存在");
            replies.add(out.frame());
            return;
        }
        replies.add(frame(1918, new byte[] {1}, f.scene));
        replies.add(frame(1902, new byte[] {2}));
        replies.add(frame(1925, f.script));
        replies.add(frame(1919, f.result));
    }

    /*
     * 1903 open a chest of the result screen (ResultScreen.handleInput, one of its three chests
     * tapped): l chestKey (the won BOSS fight's id, sent in its 1919). Reply 1903
     * (ResultScreen.buildRewardText): b 0, then three records, the first the picked chest's and
     * the other two what the other chests held: {i stamina, i silver, i experience, i coupons,
     * b 0 (no item)}. Each record is drawn at random from the BOSS's level; the first is given
     * to the role (8601 silver and coupons, 1603 stamina). A key that is unknown, another role's
     * or already opened gets 1899 with the reason.
     */
    private void openChest(GameServerStub.Role role, long key, List<byte[]> replies) {
        long[] chest;
        synchronized (this) {
            chest = chests.get(key);
            if (chest != null && chest[0] == role.id) {
                chests.remove(key);
            }
        }
        if (chest == null || chest[0] != role.id) {
            GameServerStub.Out out = new GameServerStub.Out(GAME, 1899);
            out.writeString("宝箱已开启或不存在");
            replies.add(out.frame());
            return;
        }
        GameServerStub.Out out = new GameServerStub.Out(GAME, 1903);
        out.writeByte(0);
        int[] got = null;
        for (int i = 0; i < 3; i++) {
            int level = (int) chest[1];
            int kind = random.nextInt(3);
            int[] r = {kind == 0 ? 5 + random.nextInt(6) : 0, kind == 1 ? level * (50 + random.nextInt(51)) : 0, 0,
                kind == 2 ? 5 + random.nextInt(level + 1) : 0};
            for (int v : r) {
                out.writeInt(v);
            }
            out.writeByte(0);
            if (got == null) {
                got = r;
            }
        }
        replies.add(out.frame());
        ShopStub shop = shop();
        synchronized (shop) {
            long[] m = shop.moneyOf(role);
            m[1] += got[1];
            m[2] += got[3];
            shop.staminaOf(role)[0] += got[0];
        }
        replies.add(shop.moneyUpdate(role, 1, 2));
        GameServerStub.Out hp = new GameServerStub.Out(GAME, 1603);
        hp.writeInt(shop.staminaOf(role)[0]);
        replies.add(hp.frame());
    }

    private static void writeUnit(GameServerStub.Out out, Fighter f, int slot, int hp) {
        out.writeByte(1);
        out.writeLong(f.id);
        out.writeByte(slot);
        out.writeString(f.name);
        out.writeInt(hp);
        out.writeInt(hp);
        out.writeShort(100);
        out.writeShort(0);
        out.writeShort(HEAD);
        out.writeShort(f.anim);
    }

    /** Appends a whole nested frame (length, type, id, body) to an outer body. */
    private static void writeRaw(GameServerStub.Out out, byte[] frame) {
        for (byte b : frame) {
            out.writeByte(b);
        }
    }
}
