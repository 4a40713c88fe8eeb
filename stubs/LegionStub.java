/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for legions: list, create, apply, info and members, camp join (issue 18). The request and reply layouts are written above each handler.
 * Legions and their members come from the seed's legion and legionmember lines and live in memory.
 */
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LegionStub implements GameServerStub.Area {
    /** Rows per page of the legion list. */
    private static final int PAGE_SIZE = 6;
    private final GameServerStub server;
    private final Map<Long, Legion> legions = new LinkedHashMap<>();

    LegionStub(GameServerStub server) {
        this.server = server;
    }

    private static final class Legion {
        final long id;
        final String name;
        final int level;
        final int max;
        final boolean autoJoin;
        final String notice;
        final List<Member> members = new ArrayList<>();
        final List<Member> applicants = new ArrayList<>();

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
                    replies.add(create(role, in));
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
     * 2800 create (PacketHandlerJ.createGuild): b 1, s name.
     * Reply: b 0, or b 1 + s error (empty name, name taken, already in a legion).
     */
    private byte[] create(GameServerStub.Role role, GameServerStub.In in) {
        in.readByte();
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
        long id = 1;
        for (long key : legions.keySet()) {
            id = Math.max(id, key + 1);
        }
        Legion legion = new Legion(id, name, 1, 20, false, "");
        legion.members.add(new Member(role.id, role.name, role.level, 4, true));
        legions.put(id, legion);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2800);
        out.writeByte(0);
        return out.frame();
    }

    /*
     * 2801 apply (PacketHandlerJ.applyToGuild): l legionId.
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
                GameServerStub.Out push = new GameServerStub.Out(GameServerStub.TYPE_GAME, 2816);
                push.writeByte(1);
                push.writeString("你加入了军团" + legion.name);
                push.writeLong(legion.id);
                replies.add(push.frame());
            } else {
                legion.applicants.add(new Member(role.id, role.name, role.level, 0, true));
            }
        }
    }

    /*
     * 2814 list page (PacketHandlerJ.sendRankSetting): h page, l version.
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
     * 2804 legion info (PacketHandlerJ.requestMemberInfo): l version.
     * Reply (handleGuildInfo): z inLegion; when true: l version (the legion id), s name, l id,
     * s leader, h level, l exp, l expToNext, h maxMembers, h members, h maxDeputies, h deputies,
     * s notice, b n + n x s deputy names, b n + n x s history lines,
     * applicants {h level, s name, l id} ended by h -1, b buildsLeft, l lastSignIn, i silverCost,
     * i silverGain, i goldCost, i goldGain.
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
        out.writeLong(legion.level * 100L);
        out.writeLong(legion.level * 1000L);
        out.writeShort(legion.max);
        out.writeShort(legion.members.size());
        out.writeShort(2);
        out.writeShort(deputies.size());
        out.writeString(legion.notice);
        out.writeByte(deputies.size());
        for (String name : deputies) {
            out.writeString(name);
        }
        out.writeByte(legion.members.size());
        for (Member m : legion.members) {
            out.writeString(m.name + (m.rank == 4 ? " 创建了军团" : " 加入了军团"));
        }
        for (Member m : legion.applicants) {
            out.writeShort(m.level);
            out.writeString(m.name);
            out.writeLong(m.id);
        }
        out.writeShort(-1);
        out.writeByte(3);
        out.writeLong(0);
        out.writeInt(10000);
        out.writeInt(10);
        out.writeInt(10);
        out.writeInt(100);
        return out.frame();
    }

    /*
     * 2803 member list (PacketHandlerJ.requestMembers): l version.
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
}
