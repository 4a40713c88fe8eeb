/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for the leaderboards. The energy ranking (12500, 12501): the seed's 'energy'
 * lines and the connection's role, ordered by knight energy, with the rewards of the 'energyreward'
 * lines. The leaderboards (8302, 8303): one board per 'board' line, its rows the 'rankplayer'
 * lines and the role ordered by the board's value; the gods-war tabs (8305, 8306) from the 'godstab' and
 * 'godsplayer' lines, by stage and stars; the hunting-war rankings (13506) from the 'huntplayer'
 * lines: legions by their players' summed points, players by points, the top three. The request and reply layouts are written
 * above each handler.
 */
package stubs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class RankingStub implements GameServerStub.Area {
    private final GameServerStub server;
    /** The energy lines: players of the ranking with their knight energy. */
    private final List<Entry> energies = new ArrayList<>();
    /** The energyreward lines, in seed order. */
    private final List<String[]> rewards = new ArrayList<>();
    private String energyHelp = "";
    /** The board lines: {type, name}, in button order. */
    private final List<String[]> boards = new ArrayList<>();
    /** The rankplayer lines: {id, name, flowers, eggs, silver}. */
    private final List<String[]> players = new ArrayList<>();
    /** The godstab lines: {type, name}; the godsplayer lines: {type, id, name, title, stage, stars}. */
    private final List<String[]> godsTabs = new ArrayList<>();
    private final List<String[]> godsPlayers = new ArrayList<>();
    private String godsRules = "";
    /** The huntplayer lines: {id, name, legion, title, points}. */
    private final List<String[]> hunters = new ArrayList<>();
    /** The hour of the day the energy rewards are handed out; -1: the ranking has ended. */
    private int energyHour = -1;

    RankingStub(GameServerStub server) {
        this.server = server;
    }

    private static final class Entry {
        final long id;
        final String name;
        final int value;

        Entry(long id, String name, int value) {
            this.id = id;
            this.name = name;
            this.value = value;
        }
    }

    /*
     * energy ID NAME VALUE              a player of the energy ranking (a role of the seed by its name)
     * energyreward FROM TO TEXT         the reward of ranks FROM..TO; the last TO is the list's length
     * energyhour HOUR                   the hour of the day the rewards are handed out (-1: ended)
     * energyhelp TEXT                   the energy explanation (12501)
     * board TYPE NAME                   a leaderboard button: 5 popularity, 2 silver, 4 power
     * rankplayer ID NAME FLOWERS EGGS SILVER   a player of the leaderboards (power: its energy line)
     * godstab TYPE NAME                 a tab of the gods-war ranking (诸神之战)
     * godsplayer TYPE ID NAME TITLE STAGE STARS   a player of that tab (a role by its name)
     * godsrules TEXT                    the gods-war ranking's rules (?排行说明)
     * huntplayer ID NAME LEGION TITLE POINTS   a player of the hunting-war rankings (a role by its name)
     */
    @Override
    public boolean seed(String kind, String rest) {
        String[] w = rest.split("\\s+", 3);
        switch (kind) {
            case "energy":
                energies.add(new Entry(Long.parseLong(w[0]), w[1], Integer.parseInt(w[2].trim())));
                return true;
            case "energyreward":
                rewards.add(w);
                return true;
            case "energyhour":
                energyHour = Integer.parseInt(rest.trim());
                return true;
            case "board":
                boards.add(rest.trim().split("\\s+", 2));
                return true;
            case "rankplayer":
                players.add(rest.trim().split("\\s+"));
                return true;
            case "godstab":
                godsTabs.add(rest.trim().split("\\s+", 2));
                return true;
            case "godsplayer":
                godsPlayers.add(rest.trim().split("\\s+"));
                return true;
            case "huntplayer":
                hunters.add(rest.trim().split("\\s+"));
                return true;
            case "godsrules":
                godsRules = rest.trim();
                return true;
            case "energyhelp":
                energyHelp = rest.trim();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        if (role == null) {
            return false;
        }
        switch (id) {
            case 12500:
                replies.add(energyRanking(role));
                return true;
            case 12501: {
                GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 12501);
                out.writeString(energyHelp + "你当前的骑士能量：" + energyOf(role));
                replies.add(out.frame());
                return true;
            }
            case 8302: {
                GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8302);
                out.writeByte(boards.size());
                for (String[] b : boards) {
                    out.writeString(b[1]);
                    out.writeByte(Integer.parseInt(b[0]));
                }
                replies.add(out.frame());
                return true;
            }
            case 8303:
                replies.add(board(role, in.readByte()));
                return true;
            case 8305: {
                GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8305);
                out.writeByte(godsTabs.size());
                for (String[] t : godsTabs) {
                    out.writeByte(Integer.parseInt(t[0]));
                    out.writeString(t[1]);
                    out.writeInt(0);
                }
                out.writeString(godsRules);
                replies.add(out.frame());
                return true;
            }
            case 13506:
                replies.add(huntRanking(role, in.readByte()));
                return true;
            case 8306:
                replies.add(godsRanking(role, in.readByte()));
                return true;
            default:
                return false;
        }
    }

    /*
     * 8303 a leaderboard (RankingListPanel.removeChildListener), request b type, l version, z first:
     *   rows {l playerId, s name, i flowers, i eggs, l value}, l -1, l version (the row count), s the
     *   role's place. The rows are the rankplayer lines and the role (its silver the shop part's),
     *   their flowers and eggs SocialStub's, highest value first: 5 flowers less eggs, 2 silver, 4 knight energy.
     */
    private byte[] board(GameServerStub.Role role, int type) {
        List<long[]> rows = new ArrayList<>();
        List<String> names = new ArrayList<>();
        boolean own = false;
        for (String[] p : players) {
            long id = p[1].equals(role.name) ? role.id : Long.parseLong(p[0]);
            own |= id == role.id;
            int power = id == role.id ? energyOf(role) : energyOf(p[1]);
            int[] gifts = server.part(SocialStub.class).giftsOf(p[1]);
            rows.add(new long[] {id, gifts[0], gifts[1], id == role.id ? silverOf(role) : Long.parseLong(p[4]), power});
            names.add(p[1]);
        }
        if (!own) {
            int[] gifts = server.part(SocialStub.class).giftsOf(role.name);
            rows.add(new long[] {role.id, gifts[0], gifts[1], silverOf(role), energyOf(role)});
            names.add(role.name);
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            order.add(i);
        }
        order.sort((a, b) -> Long.compare(value(rows.get(b), type), value(rows.get(a), type)));
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8303);
        int place = 0;
        for (int k = 0; k < order.size(); k++) {
            long[] r = rows.get(order.get(k));
            place = r[0] == role.id ? k + 1 : place;
            out.writeLong(r[0]);
            out.writeString(names.get(order.get(k)));
            out.writeInt((int) r[1]);
            out.writeInt((int) r[2]);
            out.writeLong(value(r, type));
        }
        out.writeLong(-1L);
        out.writeLong(rows.size());
        out.writeString("你的排名：第" + place + "名");
        return out.frame();
    }

    private long silverOf(GameServerStub.Role role) {
        return server.part(ShopStub.class).moneyOf(role)[1];
    }

    /** A player's flowers and eggs of its rankplayer line; {0, 0} without one. */
    int[] seededGifts(String name) {
        for (String[] p : players) {
            if (p[1].equals(name)) {
                return new int[] {Integer.parseInt(p[2]), Integer.parseInt(p[3])};
            }
        }
        return new int[2];
    }

    /*
     * 8306 a gods-war tab (RankScreen.removeChildListener), request b type, i version: rows
     *   {l playerId, i rank, s name, s title, i stage, i stars}, l -1, i version (the row count),
     *   s header (the role's place), s footer (the role's best stage). The rows are the tab's
     *   godsplayer lines, the furthest stage first, then the most stars.
     */
    private byte[] godsRanking(GameServerStub.Role role, int type) {
        List<String[]> rows = new ArrayList<>();
        for (String[] p : godsPlayers) {
            if (Integer.parseInt(p[0]) == type) {
                rows.add(p);
            }
        }
        rows.sort((a, b) -> Integer.parseInt(b[4]) != Integer.parseInt(a[4])
                ? Integer.compare(Integer.parseInt(b[4]), Integer.parseInt(a[4]))
                : Integer.compare(Integer.parseInt(b[5]), Integer.parseInt(a[5])));
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8306);
        int place = 0;
        int stage = 0;
        for (int k = 0; k < rows.size(); k++) {
            String[] p = rows.get(k);
            boolean own = p[2].equals(role.name);
            place = own ? k + 1 : place;
            stage = own ? Integer.parseInt(p[4]) : stage;
            out.writeLong(own ? role.id : Long.parseLong(p[1]));
            out.writeInt(k + 1);
            out.writeString(p[2]);
            out.writeString(p[3]);
            out.writeInt(Integer.parseInt(p[4]));
            out.writeInt(Integer.parseInt(p[5]));
        }
        out.writeLong(-1L);
        out.writeInt(rows.size());
        out.writeString(place == 0 ? "我的排名：未上榜" : "我的排名：第" + place + "名");
        out.writeString(stage == 0 ? "尚未闯关" : "最高闯关：第" + stage + "关");
        return out.frame();
    }

    /*
     * 13506 a hunting-war ranking (RankingTab.onRankPacket), request b type; reply b type, then
     *   6 legions: s the role's legion, i its points, rows {i rank, s legion, i points}, i -1;
     *   7 players: l role id, s name, i points, rows {i rank, l id, s name, i points}, i -1;
     *   8 the top three: rows {l id, s title, s name, s legion (the 战场 column), i points}, l -1.
     * A legion's points are its huntplayer lines' sum; the role's come from its own line (0 without).
     */
    private byte[] huntRanking(GameServerStub.Role role, int type) {
        List<String[]> rows = new ArrayList<>(hunters);
        rows.sort((a, b) -> Integer.compare(Integer.parseInt(b[4]), Integer.parseInt(a[4])));
        String[] own = {String.valueOf(role.id), role.name, "无军团", "", "0"};
        for (String[] h : rows) {
            own = h[1].equals(role.name) ? new String[] {own[0], h[1], h[2], h[3], h[4]} : own;
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13506);
        out.writeByte(type);
        if (type == 6) {
            java.util.Map<String, Integer> legions = new java.util.LinkedHashMap<>();
            for (String[] h : rows) {
                legions.merge(h[2], Integer.parseInt(h[4]), Integer::sum);
            }
            List<String> names = new ArrayList<>(legions.keySet());
            names.sort((a, b) -> Integer.compare(legions.get(b), legions.get(a)));
            out.writeString(own[2]);
            out.writeInt(legions.getOrDefault(own[2], 0));
            for (int k = 0; k < names.size(); k++) {
                out.writeInt(k + 1);
                out.writeString(names.get(k));
                out.writeInt(legions.get(names.get(k)));
            }
            out.writeInt(-1);
        } else if (type == 7) {
            out.writeLong(role.id);
            out.writeString(role.name);
            out.writeInt(Integer.parseInt(own[4]));
            for (int k = 0; k < rows.size(); k++) {
                String[] h = rows.get(k);
                out.writeInt(k + 1);
                out.writeLong(h[1].equals(role.name) ? role.id : Long.parseLong(h[0]));
                out.writeString(h[1]);
                out.writeInt(Integer.parseInt(h[4]));
            }
            out.writeInt(-1);
        } else {
            for (int k = 0; k < rows.size() && k < 3; k++) {
                String[] h = rows.get(k);
                out.writeLong(h[1].equals(role.name) ? role.id : Long.parseLong(h[0]));
                out.writeString(h[3]);
                out.writeString(h[1]);
                out.writeString(h[2]);
                out.writeInt(Integer.parseInt(h[4]));
            }
            out.writeLong(-1L);
        }
        return out.frame();
    }

    private static long value(long[] row, int type) {
        return type == 5 ? row[1] - row[2] : type == 2 ? row[3] : row[4];
    }

    /** The energy of a player of the energy lines by name, 0 for none. */
    private int energyOf(String name) {
        for (Entry e : energies) {
            if (e.name.equals(name)) {
                return e.value;
            }
        }
        return 0;
    }

    /** A role's knight energy: its energy line, else 100 a level. */
    private int energyOf(GameServerStub.Role role) {
        for (Entry e : energies) {
            if (e.name.equals(role.name)) {
                return e.value;
            }
        }
        return role.level * 100;
    }

    /** The ranking: the energy lines of other players and the role, highest energy first. */
    private List<Entry> ranking(GameServerStub.Role role) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : energies) {
            if (!e.name.equals(role.name)) {
                list.add(e);
            }
        }
        list.add(new Entry(role.id, role.name, energyOf(role)));
        list.sort((a, b) -> Integer.compare(b.value, a.value));
        return list;
    }

    private String rewardOf(int rank) {
        for (String[] r : rewards) {
            if (rank >= Integer.parseInt(r[0]) && rank <= Integer.parseInt(r[1])) {
                return r[2];
            }
        }
        return "";
    }

    /*
     * 12500 energy ranking (RankingScreen.populate):
     *   s title, l millis until the rewards (or -1 and s status text), s summary line,
     *   b rows, rows x {i rank, l playerId, playerId -1: s text; else s name, s energy, s reward}
     * One row per rewarded rank (up to the last energyreward TO); a rank no player holds is a text
     * row (id -1). The summary names the role's rank (0 outside the list) and energy.
     */
    private byte[] energyRanking(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 12500);
        out.writeString("能量榜");
        if (energyHour < 0) {
            out.writeLong(-1L);
            out.writeString("活动结束");
        } else {
            Calendar now = Calendar.getInstance();
            Calendar at = (Calendar) now.clone();
            at.set(Calendar.HOUR_OF_DAY, energyHour);
            at.set(Calendar.MINUTE, 0);
            at.set(Calendar.SECOND, 0);
            if (!at.after(now)) {
                at.add(Calendar.DAY_OF_MONTH, 1);
            }
            out.writeLong(at.getTimeInMillis() - now.getTimeInMillis());
        }
        List<Entry> list = ranking(role);
        int rows = rewards.isEmpty() ? 0 : Integer.parseInt(rewards.get(rewards.size() - 1)[1]);
        int own = 0;
        for (int i = 0; i < list.size() && i < rows; i++) {
            own = list.get(i).id == role.id ? i + 1 : own;
        }
        out.writeString("当前排名：" + own + "   骑士能量：" + energyOf(role));
        out.writeByte(rows);
        for (int rank = 1; rank <= rows; rank++) {
            out.writeInt(rank);
            if (rank > list.size()) {
                out.writeLong(-1L);
                out.writeString("虚位以待");
                continue;
            }
            Entry e = list.get(rank - 1);
            out.writeLong(e.id);
            out.writeString(e.name);
            out.writeString(String.valueOf(e.value));
            out.writeString(rewardOf(rank));
        }
        return out.frame();
    }
}
