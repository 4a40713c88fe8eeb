/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for the star map (星魂, starmap/StarMapScreen, feature 213). Each role keeps
 * its star soul and the number of stars it has lit; the stars and their costs come from the seed.
 * The request and reply layouts are written above each handler.
 */
package stubs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class StarMapStub implements GameServerStub.Area {
    private final GameServerStub server;
    /** The seed's star lines by index (1-based): {cost, skill flag, attribute lines...}. */
    private final Map<Integer, String[]> stars = new TreeMap<>();
    /** The seed's starsoul lines by role name: {soul, stars lit}. */
    private final Map<String, int[]> seeded = new HashMap<>();
    /** Per role id: {soul, stars lit}. */
    private final Map<Long, int[]> progress = new HashMap<>();

    StarMapStub(GameServerStub server) {
        this.server = server;
    }

    /*
     * 'star INDEX SOUL SKILL LINE...': star INDEX costs SOUL star soul, SKILL 1 marks it as a
     * skill star; each LINE is one line of its dialog. 'starsoul ROLE SOUL LIT': the star soul the
     * role starts with and the number of stars it has lit.
     */
    @Override
    public boolean seed(String kind, String rest) {
        String[] f = rest.trim().split("\\s+");
        if (kind.equals("star")) {
            String[] star = new String[f.length - 1];
            System.arraycopy(f, 1, star, 0, star.length);
            stars.put(Integer.parseInt(f[0]), star);
            return true;
        }
        if (kind.equals("starsoul")) {
            seeded.put(f[0], new int[]{Integer.parseInt(f[1]), Integer.parseInt(f[2])});
            return true;
        }
        return false;
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        switch (id) {
            case 7601:
                replies.add(starData(server.currentRole(session)));
                return true;
            case 7609:
                replies.add(starInfo(server.currentRole(session), in.readShort()));
                return true;
            case 7602:
                replies.add(lightStar(server.currentRole(session), in.readShort()));
                return true;
            default:
                return false;
        }
    }

    /* 7810 (empty): a star can be lit; pushed on entering the world when the soul covers the next star. */
    @Override
    public void enteredWorld(GameServerStub.Session session, GameServerStub.Role role, List<byte[]> replies) {
        int[] p = progressOf(role);
        String[] next = stars.get(p[1] + 1);
        if (next != null && p[0] >= Integer.parseInt(next[0])) {
            replies.add(new GameServerStub.Out(GameServerStub.TYPE_GAME, 7810).frame());
        }
    }

    private synchronized int[] progressOf(GameServerStub.Role role) {
        return progress.computeIfAbsent(role.id, k -> {
            int[] s = seeded.get(role.name);
            return s == null ? new int[2] : s.clone();
        });
    }

    private static byte[] failure(int id, String message) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, id);
        out.writeByte(1);
        out.writeString(message);
        return out.frame();
    }

    /*
     * 7601 reply (StarMapScreen.onStarData): b 0, b stars lit, i star soul, b stars there are,
     * b count, count x b index of a skill star (1-based); or b 1, s message.
     */
    private byte[] starData(GameServerStub.Role role) {
        if (role == null) {
            return failure(7601, "请先进入游戏");
        }
        int[] p = progressOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7601);
        out.writeByte(0);
        out.writeByte(p[1]);
        out.writeInt(p[0]);
        out.writeByte(stars.size());
        int skills = 0;
        for (String[] s : stars.values()) {
            skills += s[1].equals("1") ? 1 : 0;
        }
        out.writeByte(skills);
        for (Map.Entry<Integer, String[]> e : stars.entrySet()) {
            if (e.getValue()[1].equals("1")) {
                out.writeByte(e.getKey());
            }
        }
        return out.frame();
    }

    /*
     * 7609 h index (StarMapScreen.onUpgradeInfo): b 0, i soul it costs, b count, count x s line of
     * its dialog; or b 1, s message.
     */
    private byte[] starInfo(GameServerStub.Role role, int index) {
        String[] star = stars.get(index);
        if (role == null || star == null) {
            return failure(7609, "没有这颗星");
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7609);
        out.writeByte(0);
        out.writeInt(Integer.parseInt(star[0]));
        out.writeByte(star.length - 2);
        for (int i = 2; i < star.length; i++) {
            out.writeString(star[i].replace('_', ' '));
        }
        return out.frame();
    }

    /*
     * 7602 h index (StarMapScreen.onUpgradeDone): lights the star after the last lit one and takes
     * its soul. b 0 (the client takes the soul and moves on by itself); or b 1, s message.
     */
    private byte[] lightStar(GameServerStub.Role role, int index) {
        String[] star = stars.get(index);
        if (role == null || star == null) {
            return failure(7602, "没有这颗星");
        }
        int[] p = progressOf(role);
        synchronized (this) {
            if (index != p[1] + 1) {
                return failure(7602, "请按星图顺序修炼");
            }
            int cost = Integer.parseInt(star[0]);
            if (p[0] < cost) {
                return failure(7602, "星魂不足");
            }
            p[0] -= cost;
            p[1] = index;
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7602);
        out.writeByte(0);
        return out.frame();
    }
}
