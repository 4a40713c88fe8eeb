/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for spirit (圣灵) training (training/SpiritTrainScene through MountController;
 * the star map is StarMapStub's). The request and reply layouts are written above each handler.
 *
 * Each role's spirit has a level and experience (a role starts at level 0). Gold training is paid
 * from the role's gold kept by ShopStub (slot 3), silver training from its silver (slot 1).
 */
package stubs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class SpiritStub implements GameServerStub.Area {
    private final GameServerStub server;
    /** Per role id: {level, experience}. */
    private final Map<Long, int[]> spirits = new HashMap<>();
    private final Random random = new Random();

    SpiritStub(GameServerStub server) {
        this.server = server;
    }

    @Override
    public boolean seed(String kind, String rest) {
        return false;
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        switch (id) {
            case 7604:
                replies.add(attributes(role));
                return true;
            case 7606:
                train(role, in, replies);
                return true;
            case 7608:
                replies.add(notes());
                return true;
            case 7605:
                replies.add(styles());
                return true;
            case 7607:
                replies.add(changeStyle(role, in.readInt()));
                return true;
            default:
                return false;
        }
    }

    private synchronized int[] spiritOf(GameServerStub.Role role) {
        return spirits.computeIfAbsent(role.id, k -> new int[2]);
    }

    /** Experience a level takes: spiritExp times (level + 1). */
    private int needed(int level) {
        return server.state.intSetting("spiritExp") * (level + 1);
    }

    private ShopStub shop() {
        return server.part(ShopStub.class);
    }

    /*
     * 7604 the spirit's attributes (MountController.requestAttributes), no body.
     * Reply (MountController.applyAttributes): b 0, z true, i animation (setting spiritAnim),
     *   i experience, b level, i experience the level takes, i silver of one silver training,
     *   i gold of one gold training, i gold of one advanced training, i x4 strength, intelligence,
     *   agility, vitality now, i x4 the same at the next level; failure b 1, s message.
     */
    private byte[] attributes(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7604);
        if (role == null) {
            out.writeByte(1);
            out.writeString("请先进入游戏");
            return out.frame();
        }
        int[] spirit = spiritOf(role);
        out.writeByte(0);
        out.writeBoolean(true);
        out.writeInt(server.state.intSetting("spiritAnim"));
        out.writeInt(spirit[1]);
        out.writeByte(spirit[0]);
        out.writeInt(needed(spirit[0]));
        out.writeInt(server.state.intSetting("spiritSilver"));
        out.writeInt(server.state.intSetting("spiritGold"));
        out.writeInt(server.state.intSetting("spiritAdvancedGold"));
        for (int level : new int[] {spirit[0], spirit[0] + 1}) {
            out.writeInt(10 + 5 * level);
            out.writeInt(8 + 4 * level);
            out.writeInt(6 + 3 * level);
            out.writeInt(100 + 50 * level);
        }
        return out.frame();
    }

    /*
     * 7606 train (MountController.trainMount): b type (0 silver, 1 gold, 2 advanced), [i count: type
     * 0]. Silver training gives 10-19 experience a time, gold 20-39, advanced 50-99; reaching the
     * level's experience raises the level (the rest carries over) and 7604 follows.
     * Reply (MountController case 7606): b 0, b stage flag 1 (no free-count block), b small crits 0,
     *   b big crits 0, z level up, i experience gained; failure b 1, s message. The money (8601)
     *   follows.
     */
    private void train(GameServerStub.Role role, GameServerStub.In in, List<byte[]> replies) {
        int type = in.readByte();
        int count = type == 0 ? Math.max(1, in.readInt()) : 1;
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7606);
        int slot = type == 0 ? 1 : 3;
        long cost = type == 0 ? (long) count * server.state.intSetting("spiritSilver")
                : server.state.intSetting(type == 1 ? "spiritGold" : "spiritAdvancedGold");
        long[] money = role == null ? null : shop().moneyOf(role);
        if (money == null || money[slot] < cost) {
            out.writeByte(1);
            out.writeString(money == null ? "请先进入游戏" : type == 0 ? "银币不足" : "金币不足，培养需要" + cost + "金币");
            replies.add(out.frame());
            return;
        }
        int[] spirit = spiritOf(role);
        int gained = 0;
        boolean levelUp;
        synchronized (this) {
            money[slot] -= cost;
            for (int i = 0; i < count; i++) {
                gained += type == 0 ? 10 + random.nextInt(10) : type == 1 ? 20 + random.nextInt(20) : 50 + random.nextInt(50);
            }
            spirit[1] += gained;
            levelUp = spirit[1] >= needed(spirit[0]);
            while (spirit[1] >= needed(spirit[0])) {
                spirit[1] -= needed(spirit[0]);
                spirit[0]++;
            }
        }
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(0);
        out.writeByte(0);
        out.writeBoolean(levelUp);
        out.writeInt(gained);
        replies.add(out.frame());
        replies.add(shop().moneyUpdate(role, slot));
        if (levelUp) {
            replies.add(attributes(role));
        }
    }

    /*
     * 7608 the screen's notes (MountController.requestSkinData), no body.
     * Reply (MountController case 7608): b 0, s title (shown on the screen), s the silver training
     * confirm's text.
     */
    private byte[] notes() {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7608);
        out.writeByte(0);
        out.writeString("培养圣灵可提升主将属性，每" + server.state.intSetting("spiritExp") + "点经验升一级");
        out.writeString("银币培养每次消耗" + server.state.intSetting("spiritSilver") + "银币，是否继续？");
        return out.frame();
    }

    /** The spirit's looks (setting spiritStyles, animation ids): look k opens at level 7 x k. */
    private String[] styleIds() {
        return server.state.setting("spiritStyles").trim().split("\\s+");
    }

    /*
     * 7605 the spirit's looks (MountController.requestMountList), no body.
     * Reply (MountController.applyMountList): b count, count x i animation.
     */
    private byte[] styles() {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7605);
        String[] ids = styleIds();
        out.writeByte(ids.length);
        for (String id : ids) {
            out.writeInt(Integer.parseInt(id));
        }
        return out.frame();
    }

    /*
     * 7607 change the spirit's look (MountController.requestStyleChange): i animation. Look k
     * takes spirit level 7 x k. Reply (MountController case 7607): b 0; failure b 1, s message.
     */
    private byte[] changeStyle(GameServerStub.Role role, int style) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7607);
        int index = java.util.Arrays.asList(styleIds()).indexOf(String.valueOf(style));
        String error = role == null ? "请先进入游戏" : index < 0 ? "没有这个幻化"
                : spiritOf(role)[0] < 7 * index ? "圣灵" + 7 * index + "级才能幻化" : null;
        out.writeByte(error == null ? 0 : 1);
        if (error != null) {
            out.writeString(error);
        }
        return out.frame();
    }
}
