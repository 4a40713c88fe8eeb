/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for soul cards and soul hunting (issue 14): the soul bag (13010), the lieutenants of the
 * party tab (13020), the purify counts (13033), the bag's type tabs (13034) and the hunting tab's
 * state (13001). Each role's cards and lieutenants come from the seed ('soulcard', 'lieutenant',
 * 'soultype' lines). The request and reply layouts are written above each handler.
 */
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SoulStub implements GameServerStub.Area {
    private final GameServerStub server;
    /** Soul bag per role name: {itemId, frame (type), rank, quantity, slot (the card's sprite id)}. */
    private final Map<String, List<int[]>> cards = new HashMap<>();
    /** Party lieutenants per role name: id, name, count, level, title. */
    private final Map<String, List<String[]>> lieutenants = new HashMap<>();
    /** Type tabs of the bag: name, type byte. */
    private final List<String[]> types = new ArrayList<>();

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
            case "lieutenant":
                lieutenants.computeIfAbsent(f[0], k -> new ArrayList<>()).add(new String[] {f[1], f[2], f[3], f[4], f[5]});
                return true;
            case "soultype":
                types.add(new String[] {f[0], f[1]});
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
            case 13001:
                huntState(role, in.readByte(), replies);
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

    /*
     * 13001 state of a hunting tab. Request (ItemDetailPanel.setTab): b tab. Reply
     * (ItemDetailPanel.handle13001): b 0, b current hunter, 5 x {s name, i colour, i frame},
     * i count, count x card. The hunt grid starts empty: hunting itself (13002) is not answered.
     */
    private void huntState(GameServerStub.Role role, int tab, List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13001);
        out.writeByte(0);
        out.writeByte(0);
        for (int i = 0; i < 5; i++) {
            out.writeString("猎魂师" + (i + 1));
            out.writeInt(0xffffff);
            out.writeInt(i);
        }
        out.writeInt(0);
        replies.add(out.frame());
    }

    /*
     * 13010 the soul bag. Request (SoulPanel.sendOpen): empty. Reply (SoulPanel.onSoulList):
     * i count, count x {i itemId, i frame, i rank, i quantity, i slot}.
     */
    private void soulBag(GameServerStub.Role role, List<byte[]> replies) {
        List<int[]> bag = cards.getOrDefault(role.name, new ArrayList<>());
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13010);
        out.writeInt(bag.size());
        for (int[] c : bag) {
            for (int v : c) {
                out.writeInt(v);
            }
        }
        replies.add(out.frame());
    }

    /*
     * 13020 the party's lieutenants. Request (SoulPanel.setMode 2): empty. Reply
     * (SoulPanel.onCultivateResult): i count, count x {i id, z locked, z 1, s name, i count,
     * i level, s title}.
     */
    private void party(GameServerStub.Role role, List<byte[]> replies) {
        List<String[]> list = lieutenants.getOrDefault(role.name, new ArrayList<>());
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13020);
        out.writeInt(list.size());
        for (String[] l : list) {
            out.writeInt(Integer.parseInt(l[0]));
            out.writeBoolean(true);
            out.writeBoolean(true);
            out.writeString(l[1]);
            out.writeInt(Integer.parseInt(l[2]));
            out.writeInt(Integer.parseInt(l[3]));
            out.writeString(l[4]);
        }
        replies.add(out.frame());
    }

    /*
     * 13033 purify counts. Request (SoulPanel.sendHelp): b type (0 first visit). Reply
     * (SoulPanel.onPanelInfo): b type, [type 0: s lieutenant name], s count label, i remaining,
     * i free. The counts are the number of cards in the bag (one purify each), none free.
     */
    private void purifyInfo(GameServerStub.Role role, int type, List<byte[]> replies) {
        int remaining = cards.getOrDefault(role.name, new ArrayList<>()).size();
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 13033);
        out.writeByte(type);
        if (type == 0) {
            List<String[]> list = lieutenants.getOrDefault(role.name, new ArrayList<>());
            out.writeString(list.isEmpty() ? "" : list.get(0)[1]);
        }
        out.writeString("今日可净化" + remaining + "次");
        out.writeInt(remaining);
        out.writeInt(0);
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
