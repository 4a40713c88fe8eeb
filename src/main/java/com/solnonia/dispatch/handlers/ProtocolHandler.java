/*
 * Builds and sends request packets to the game server and routes the server's replies to the
 * screens and static data that use them. Each sender gets a packet for a fixed opcode from
 * PacketSender.newPacket, writes its arguments in a fixed order, and passes it to sendPacket,
 * which hands it to ServerManager and shows a loading tip. Replies arrive through dispatchPacket,
 * which switches on the opcode. Most cases call TipDialog.hideAll, then either pass the whole
 * packet to the owning screen or decode it here into Entity, Prize, Label, the IntMap tables and
 * ServerTexts. Every reader must consume fields in wire order, because the packet is read as one
 * sequential stream.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.ChannelSdkHandler;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.config.Grade;
import com.solnonia.config.Label;
import com.solnonia.config.Prize;
import com.solnonia.enhance.GemInlayScreen;
import com.solnonia.inventory.RankedPlayer;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.solnonia.guide.TaskManager;
import com.solnonia.text.ServerTexts;
import com.solnonia.ui.ExchangeConfirm;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.io.DataReader;

import java.util.Collections;
import java.util.List;

/**
 * Every method and table is static, so the one object made for INSTANCE carries no state of its
 * own.
 */
public final class ProtocolHandler {

    /**
     * The private constructor keeps this the only instance; con at the alias line refers to the
     * same object.
     */
    public static final ProtocolHandler INSTANCE = new ProtocolHandler();
    /**
     * Opcode 8053 fills this from (byte id, string) pairs. It only puts, so an id missing from a
     * later 8053 keeps its earlier text here.
     */
    public static final IntMap stringTableA = new MountNameMap();
    /**
     * Values are boxed Integer resource ids stored by the second 8053 section, keyed by a byte
     * icon-file id.
     */
    public static final IntMap intTable = new MountIconMap();
    /**
     * Holds the third 8053 section, class names keyed by a byte id.
     */
    public static final IntMap stringTableB = new MountClassNameMap();
    public static final IntMap byteTable = new MountRankNameMap();
    public static final IntMap flagTable = new ItemNameTable();
    // Other names the game uses for this instance and the tables above
    public static final ProtocolHandler con = INSTANCE;
    /**
     * These aliases are the same objects as the tables above, not copies, so an 8053 write through
     * one name is visible through the other.
     */
    public static final IntMap attributeNames = stringTableA;
    public static final IntMap kindNames = stringTableB;
    public static final IntMap factionNames = byteTable;
    /**
     * Shares intTable, so what callers read here are the Integer resource ids that 8053 stores.
     */
    public static final IntMap gradeColors = intTable;

    /**
     * Private so that INSTANCE stays the only object of this class.
     */
    private ProtocolHandler() {
    }

    /**
     * Opcode 7601 with an empty body; dispatchPacket passes the 7601 reply to
     * starMapScreen.handle7601.
     */
    public static void sendLoadingRequest() {
        Message2 packet = PacketSender.newPacket(7601);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 7815 carries one int; the reply goes to formationScreen.handle7815.
     */
    public static void sendRequest(int i) {
        Message2 packet = PacketSender.newPacket(7815);
        packet.writeInt(i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8090 carries one long; the reply goes to enhancePanel.detailHandler.handle8090.
     * requestUpgradePlans sends through here.
     */
    public static void sendRequest(long l) {
        Message2 packet = PacketSender.newPacket(8090);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8041 carries a long then an int; dispatchPacket hands the reply to
     * craftScreen.handle8041.
     */
    public static void sendRequest(long l, int i) {
        Message2 packet = PacketSender.newPacket(8041);
        packet.writeLong(l);
        packet.writeInt(i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8091 carries a long and two ints; the reply goes to
     * enhancePanel.detailHandler.handle8091.
     */
    public static void sendRequest(long l, int i, int j) {
        Message2 packet = PacketSender.newPacket(8091);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeInt(j);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8035 carries long, int, long; the reply goes to gemInlayScreen.handle8035.
     * requestEquipGems uses it.
     */
    public static void sendRequest(long l, int i, long l1) {
        Message2 packet = PacketSender.newPacket(8035);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeLong(l1);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8021. Unlike the int fields around it, j is written with writeShort, so callers
     * should pass a value that fits a short. The reply goes to enhancePanel.handle8021, and
     * requestReplaceAttributes sends through here.
     */
    public static void sendRequest(long l, int i, long l1, int j) {
        Message2 packet = PacketSender.newPacket(8021);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeLong(l1);
        packet.writeShort(j);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8008, seven fields ending in two booleans. The layout matches sendRequest2's 8036 and
     * only the opcode differs. requestTransferConfirm sends here, and the reply reaches
     * enhancePanel.handle8008.
     */
    public static void sendRequest(long l, int i, long l1, int j, long l2, boolean flag, boolean flag2) {
        Message2 packet = PacketSender.newPacket(8008);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeLong(l1);
        packet.writeInt(j);
        packet.writeLong(l2);
        packet.writeBoolean(flag);
        packet.writeBoolean(flag2);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8006 carries long, int and two longs; requestInlay uses it, and the reply goes to
     * gemInlayScreen.handle8006.
     */
    public static void sendRequest(long l, int i, long l1, long l2) {
        Message2 packet = PacketSender.newPacket(8006);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeLong(l1);
        packet.writeLong(l2);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8018 ends with one boolean; requestPolish sends here, and the reply goes to
     * enhancePanel.handle8018.
     */
    public static void sendRequest(long l, int i, long l1, boolean flag) {
        Message2 packet = PacketSender.newPacket(8018);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeLong(l1);
        packet.writeBoolean(flag);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8009. The int j follows only when flag is false, so the server must read the boolean
     * before it knows whether an int comes next. For example, (id, 3, x, true, 5) sends id, 3, x,
     * true and drops the 5. requestUnload uses this, and the reply goes to
     * gemInlayScreen.handle8009.
     */
    public static void sendRequest(long l, int i, long l1, boolean flag, int j) {
        Message2 packet = PacketSender.newPacket(8009);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeLong(l1);
        packet.writeBoolean(flag);
        if (!flag) {
            packet.writeInt(j);
        }
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8040, two longs. useSpecialItem calls it, and the reply is handled by
     * generalScreen.handleResult.
     */
    public static void sendRequest(long l, long l1) {
        Message2 packet = PacketSender.newPacket(8040);
        packet.writeLong(l);
        packet.writeLong(l1);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8005 carries two longs and an int; requestSynthesize sends here, and the reply goes
     * to gemInlayScreen.handle8005.
     */
    public static void sendRequest(long l, long l1, int i) {
        Message2 packet = PacketSender.newPacket(8005);
        packet.writeLong(l);
        packet.writeLong(l1);
        packet.writeInt(i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8045. After flag, a second boolean is always written as true and callers cannot
     * change it. The reply goes to ExchangeConfirm.INSTANCE.onResponse.
     */
    public static void sendRequest(long l, long l1, boolean flag) {
        Message2 packet = PacketSender.newPacket(8045);
        packet.writeLong(l);
        packet.writeLong(l1);
        packet.writeBoolean(flag);
        packet.writeBoolean(true);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8017. The second long is present only when flag is false. requestGeneralDetail(long,
     * boolean, long) sends here, and the reply goes to generalScreen.handle8017.
     */
    public static void sendRequest(long l, boolean flag, long l1) {
        Message2 packet = PacketSender.newPacket(8017);
        packet.writeLong(l);
        packet.writeBoolean(flag);
        if (!flag) {
            packet.writeLong(l1);
        }
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8082: an optional long gated by flag, then two shorts. The layout matches
     * sendRequest2's 8081, and the reply goes to formationScreen.handle8082.
     */
    public static void sendRequest(long l, boolean flag, long l1, int i, int j) {
        Message2 packet = PacketSender.newPacket(8082);
        packet.writeLong(l);
        packet.writeBoolean(flag);
        if (!flag) {
            packet.writeLong(l1);
        }
        packet.writeShort(i);
        packet.writeShort(j);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8032. After the optional l1 come l2 and i, with i narrowed to a byte by the Java
     * cast, so 300 goes out as 44. useExpCard calls this, and generalScreen.handleResult takes the
     * reply.
     */
    public static void sendRequest(long l, boolean flag, long l1, long l2, int i) {
        Message2 packet = PacketSender.newPacket(8032);
        packet.writeLong(l);
        packet.writeBoolean(flag);
        if (!flag) {
            packet.writeLong(l1);
        }
        packet.writeLong(l2);
        packet.writeByte((byte) i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8010 has two independent optional longs, and each boolean that is false means its
     * long follows. For example, (id, false, a, true, b) sends id, false, a, true and no b.
     * sendEquip uses it, and the reply goes to generalScreen.handle8010.
     */
    public static void sendRequest(long l, boolean flag, long l1, boolean flag2, long l2) {
        Message2 packet = PacketSender.newPacket(8010);
        packet.writeLong(l);
        packet.writeBoolean(flag);
        if (!flag) {
            packet.writeLong(l1);
        }
        packet.writeBoolean(flag2);
        if (!flag2) {
            packet.writeLong(l2);
        }
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8043 nests its options. flag2 is written only when flag is true, and l1 only when
     * flag is true and flag2 is false. With flag false the body is just the long and false.
     * requestGeneralEquips sends here, and the reply goes to gemInlayScreen.handle8043.
     */
    public static void sendRequest(long l, boolean flag, boolean flag2, long l1) {
        Message2 packet = PacketSender.newPacket(8043);
        packet.writeLong(l);
        packet.writeBoolean(flag);
        if (flag) {
            packet.writeBoolean(flag2);
            if (!flag2) {
                packet.writeLong(l1);
            }
        }
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Sends a packet the caller has already built, so the opcode and body must be complete before
     * the call.
     */
    public static void sendRequest(Message2 packet) {
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Every sender in this class ends here. The tip is shown after the packet goes to
     * ServerManager, and the matching dispatchPacket case normally closes it with
     * TipDialog.hideAll. Cases without that call leave any open tip showing.
     */
    public static void sendPacket(Message2 packet, String message) {
        ServerManager.instance.sendToGame(packet);
        TipDialog.showMessage(message);
    }

    /**
     * Opcode 8092: a leading flag, l only when flag is false, then l1 and i. useItemOnGeneral
     * calls this. dispatchPacket has no 8092 case, so a packet with that opcode makes it return
     * false.
     */
    public static void sendRequest(boolean flag, long l, long l1, int i) {
        Message2 packet = PacketSender.newPacket(8092);
        packet.writeBoolean(flag);
        if (!flag) {
            packet.writeLong(l);
        }
        packet.writeLong(l1);
        packet.writeInt(i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Returns true for every opcode listed, including 8050, which reads nothing. For any other
     * opcode it returns false without reading from the packet.
     */
    public static boolean dispatchPacket(Packet packet) {
        boolean flag;
        switch (packet.getOpcode()) {
            // Most cases follow one pattern: close the loading tip, then pass the unread packet to
            // the screen object that owns the opcode, which does the decoding.
            case 7601:
                TipDialog.hideAll();
                GameScreen.starMapScreen.handle7601(packet);
                flag = true;
                break;
            case 7602:
                TipDialog.hideAll();
                GameScreen.starMapScreen.handle7602(packet);
                flag = true;
                break;
            case 7603:
                TipDialog.hideAll();
                GameScreen.peerageScreen.handle7603(packet);
                flag = true;
                break;
            case 7609:
                TipDialog.hideAll();
                GameScreen.starMapScreen.handle7609(packet);
                flag = true;
                break;
            case 7805:
                TipDialog.hideAll();
                GameScreen.generalScreen.handle7805(packet);
                flag = true;
                break;
            // Reads a short and two ints in that order. The short is stored in posX and printed in
            // the chat line, and the ints go to alpha and hitPoints. Unlike the reply cases, this
            // one does not call hideAll.
            case 7806: {
                short oldLevel = packet.readShort();
                int newLevel = packet.readInt();
                int newHp = packet.readInt();
                Entity entity = Entity.current();
                entity.posX = oldLevel;
                entity.alpha = newLevel;
                entity.hitPoints = newHp;
                GameScreen.hero.addEffect(324);
                GameScreen.chatScreen.showMessage(1, "恭喜，您已经升级到" + oldLevel + "级！");
                ChannelSdkHandler.instance.checkLogin();
                flag = true;
                break;
            }
            // Field order is kind, rank, attack, a boolean, width, tier. The boolean sits in the
            // middle, so it must be read before width whether or not it is used. tier is read as a
            // short and cast to a byte, so 300 becomes 44.
            case 7807: {
                Entity entity2 = Entity.current();
                entity2.kind = packet.readByte();
                entity2.rank = packet.readByte();
                entity2.attack = packet.readShort();
                boolean stateChanged = packet.readBoolean();
                // signInScreen is touched only when the boolean is true, so setChanged is only
                // ever passed true here.
                if (stateChanged) {
                    GameScreen.signInScreen.setChanged(stateChanged);
                    GameScreen.signInScreen.refresh();
                }

                entity2.width = packet.readShort();
                entity2.tier = ((byte) packet.readShort());
                flag = true;
                break;
            }
            // The short is widened to int and cast back to short, which leaves its value
            // unchanged.
            case 7808: {
                int v = packet.readShort();
                Entity entity3 = Entity.current();
                entity3.maxHitPoints = ((short) v);
                flag = true;
                break;
            }
            // 7809 and 7810 have no body read here; each only raises an upgradable flag and an
            // overlay.
            case 7809:
                GameScreen.generalScreen.setTitleUpgradable(true);
                MessageOverlay.show("爵位可升级！");
                flag = true;
                break;
            case 7810:
                // The flag and notice depend on TaskManager reporting 213 open. Otherwise the
                // packet is consumed with no effect, but the case still returns true.
                if (TaskManager.instance.isOpen((short) 213)) {
                    GameScreen.generalScreen.setStarSoulUpgradable(true);
                    MessageOverlay.show("星魂可升级！");
                }

                flag = true;
                break;
            // The whole body is one string shown as an overlay.
            case 7811: {
                String msg = packet.readString();
                MessageOverlay.show(msg);
                flag = true;
                break;
            }
            case 7815:
                TipDialog.hideAll();
                GameScreen.formationScreen.handle7815(packet);
                flag = true;
                break;
            // Reads state, mapY, depth and mapX, then reads and discards a fourth int. If the hero
            // has an animation, it is switched to the new mapX while keeping its current action
            // and direction. Without one, only the entity fields change.
            case 7821: {
                Entity entity4 = Entity.current();
                entity4.state = packet.readByte();
                entity4.mapY = packet.readInt();
                entity4.depth = packet.readInt();
                entity4.mapX = packet.readInt();
                packet.readInt();
                if (GameScreen.hero.animation != null) {
                    int action = GameScreen.hero.animation.getAction();
                    int dir = GameScreen.hero.animation.getStateIndex();
                    GameScreen.hero.changeToAnimation(entity4.mapX, action, dir);
                }

                flag = true;
                break;
            }
            case 8005:
                TipDialog.hideAll();
                GameScreen.gemInlayScreen.handle8005(packet);
                flag = true;
                break;
            case 8006:
                TipDialog.hideAll();
                GameScreen.gemInlayScreen.handle8006(packet);
                flag = true;
                break;
            case 8007:
                TipDialog.hideAll();
                GameScreen.enhancePanel.handle8007(packet);
                flag = true;
                break;
            case 8008:
                TipDialog.hideAll();
                GameScreen.enhancePanel.handle8008(packet);
                flag = true;
                break;
            case 8009:
                TipDialog.hideAll();
                GameScreen.gemInlayScreen.handle8009(packet);
                flag = true;
                break;
            case 8010:
                TipDialog.hideAll();
                GameScreen.generalScreen.handle8010(packet);
                flag = true;
                break;
            case 8011:
                TipDialog.hideAll();
                GameScreen.generalScreen.handle8011(packet);
                flag = true;
                break;
            case 8012:
                TipDialog.hideAll();
                GameScreen.craftScreen.handle8012(packet);
                flag = true;
                break;
            case 8013:
                TipDialog.hideAll();
                GameScreen.craftScreen.handle8013(packet);
                flag = true;
                break;
            case 8014:
                TipDialog.hideAll();
                GameScreen.enhancePanel.handle8014(packet);
                flag = true;
                break;
            case 8015:
                TipDialog.hideAll();
                GameScreen.tavernScreen.handle8015(packet);
                flag = true;
                break;
            // Both screens get the same packet. Unlike 8080, no reset() runs between the two
            // calls.
            case 8016:
                TipDialog.hideAll();
                GameScreen.tavernScreen.handle8016(packet);
                GameScreen.generalScreen.handle8016(packet);
                flag = true;
                break;
            case 8017:
                TipDialog.hideAll();
                GameScreen.generalScreen.handle8017(packet);
                flag = true;
                break;
            case 8018:
                TipDialog.hideAll();
                GameScreen.enhancePanel.handle8018(packet);
                flag = true;
                break;
            case 8019:
                TipDialog.hideAll();
                GameScreen.enhancePanel.handle8019(packet);
                flag = true;
                break;
            case 8020:
                TipDialog.hideAll();
                GameScreen.enhancePanel.handle8020(packet);
                flag = true;
                break;
            case 8021:
                TipDialog.hideAll();
                GameScreen.enhancePanel.handle8021(packet);
                flag = true;
                break;
            case 8022:
                TipDialog.hideAll();
                GameScreen.enhancePanel.handle8022(packet);
                flag = true;
                break;
            case 8023:
                TipDialog.hideAll();
                GameScreen.enhancePanel.handle8023(packet);
                flag = true;
                break;
            // A leading boolean picks the body. True means a prize list follows; false means a
            // single message string.
            case 8024:
                TipDialog.hideAll();
                if (packet.readBoolean()) {
                    // Cleared before refilling, so after this the list holds only this reply's
                    // entries.
                    List prizeList = Prize.all;
                    prizeList.clear();
                    long entityId = packet.readLong();
                    byte hp = packet.readByte();
                    byte maxHp = packet.readByte();
                    byte grade = packet.readByte();
                    String gradeName = packet.readString();
                    short packed = packet.readShort();
                    // The header entry is built from the top-level fields with id 0 and tier 0.
                    Prize prize = new Prize(entityId, 0, hp, entityId, maxHp, gradeName, packed, 0, grade);
                    prizeList.add(prize);
                    // Prize.count includes the header entry. A count byte of 3 gives Prize.count
                    // 4, and the loop runs i = 1 to 3, reading three entries.
                    int prizeCount = packet.readByte();
                    Prize.count = prizeCount + 1;
                    for (int i = 1; i < Prize.count; ++i) {
                        int prizeId = packet.readInt();
                        long prizeEntityId = packet.readLong();
                        byte prizeHp = packet.readByte();
                        byte prizeMaxHp = packet.readByte();
                        String prizeGrade = packet.readString();
                        short prizeIcon = packet.readShort();
                        int prizeTier = packet.readInt();
                        byte prizeCount2 = packet.readByte();
                        // Each loop entry reuses the header's entityId as its first constructor
                        // argument.
                        Prize prize2 = new Prize(entityId, prizeId, prizeHp, prizeEntityId, prizeMaxHp, prizeGrade, prizeIcon, prizeTier, prizeCount2);
                        prizeList.add(prize2);
                    }

                    // Sorting runs once after every entry is added and relies on Prize's natural
                    // ordering. The three refresh calls below therefore see the sorted list.
                    Collections.sort(prizeList);
                    for (int j = 0; j < prizeList.size(); ++j) {
                        prizeList.get(j);
                    }

                    GameScreen.enhancePanel.refresh();
                    GameScreen.generalScreen.refresh();
                    GameScreen.gemInlayScreen.refresh();
                } else {
                    MessageOverlay.show(packet.readString());
                }

                flag = true;
                break;
            case 8025:
                TipDialog.hideAll();
                GameScreen.tavernScreen.handle8025(packet);
                flag = true;
                break;
            case 8026:
                TipDialog.hideAll();
                GameScreen.generalScreen.handle8026(packet);
                flag = true;
                break;
            case 8027:
                TipDialog.hideAll();
                GameScreen.tavernScreen.handle8027(packet);
                flag = true;
                break;
            case 8028:
                TipDialog.hideAll();
                if (packet.readBoolean()) {
                    String labelText;
                    byte showType = packet.readByte();
                    // Type 2 is a single label with no count: text, x, y, tag. Label.nextId takes
                    // the x value.
                    if (showType == 2) {
                        labelText = packet.readString();
                        int x = packet.readInt();
                        int y = packet.readInt();
                        String tag2 = packet.readString();
                        Label tempLabel2 = new Label(labelText, x, y, tag2);
                        Label.nextId = x;
                        Label.all.add(tempLabel2);
                    } else {
                        byte labelCount = packet.readByte();
                        for (int i = 0; i < labelCount; ++i) {
                            labelText = packet.readString();
                            int x1 = packet.readInt();
                            int y1 = packet.readInt();
                            String tag = packet.readString();
                            Label newLabel = new Label(labelText, x1, y1, tag);
                            Label.all.add(newLabel);
                        }

                        Label.nextId = packet.readInt();
                    }

                    // Label.all is not cleared here, unlike Prize.all in 8024, so the new labels
                    // are merged with the existing ones before the sort.
                    Collections.sort(Label.all);
                } else {
                    MessageOverlay.show(packet.readString());
                    TipDialog.hideAll();
                }

                flag = true;
                break;
            case 8029:
                TipDialog.hideAll();
                GameScreen.gemInlayScreen.handle8029(packet);
                flag = true;
                break;
            // This case calls the static GemInlayScreen.handle8030, not a method on the
            // gemInlayScreen instance.
            case 8030:
                TipDialog.hideAll();
                GemInlayScreen.handle8030(packet);
                flag = true;
                break;
            case 8031:
                TipDialog.hideAll();
                GameScreen.generalScreen.handle8031(packet);
                flag = true;
                break;
            // Opcodes 8032, 8037, 8038, 8040, 8044, 8046 and 8047 all go to the same
            // generalScreen.handleResult.
            case 8032:
                TipDialog.hideAll();
                GameScreen.generalScreen.handleResult(packet);
                flag = true;
                break;
            case 8035:
                TipDialog.hideAll();
                GameScreen.gemInlayScreen.handle8035(packet);
                flag = true;
                break;
            case 8036:
                TipDialog.hideAll();
                GameScreen.enhancePanel.handle8036(packet);
                flag = true;
                break;
            case 8037:
                TipDialog.hideAll();
                GameScreen.generalScreen.handleResult(packet);
                flag = true;
                break;
            case 8038:
                TipDialog.hideAll();
                GameScreen.generalScreen.handleResult(packet);
                flag = true;
                break;
            case 8039:
                TipDialog.hideAll();
                GameScreen.tavernScreen.handle8039(packet);
                flag = true;
                break;
            case 8040:
                TipDialog.hideAll();
                GameScreen.generalScreen.handleResult(packet);
                flag = true;
                break;
            case 8041:
                TipDialog.hideAll();
                GameScreen.craftScreen.handle8041(packet);
                flag = true;
                break;
            case 8042:
                TipDialog.hideAll();
                GameScreen.gemInlayScreen.handle8042(packet);
                flag = true;
                break;
            case 8043:
                TipDialog.hideAll();
                GameScreen.gemInlayScreen.handle8043(packet);
                flag = true;
                break;
            case 8044:
                TipDialog.hideAll();
                GameScreen.generalScreen.handleResult(packet);
                flag = true;
                break;
            case 8045:
                TipDialog.hideAll();
                ExchangeConfirm.INSTANCE.onResponse(packet);
                flag = true;
                break;
            case 8046:
                TipDialog.hideAll();
                GameScreen.generalScreen.handleResult(packet);
                flag = true;
                break;
            case 8047:
                TipDialog.hideAll();
                GameScreen.generalScreen.handleResult(packet);
                flag = true;
                break;
            // The body is not read, but the case still returns true.
            case 8050:
                flag = true;
                break;
            // Inventory deltas are decoded by readTableUpdates without closing the loading tip.
            case 8051:
                readTableUpdates(packet);
                flag = true;
                break;
            case 8052:
                GameScreen.generalScreen.handle8052(packet);
                flag = true;
                break;
            // A large startup block. In order it carries names, icons and classes, three server
            // texts, an optional activity id, the activity-enabled flag and three prices. Then
            // inventoryScreen and enhancePanel read their parts, followed by the server time, and
            // bonusPanel reads last. Each step reads where the one before stopped, so reordering
            // any call shifts every later read.
            case 8053: {
                byte nameCount = packet.readByte();
                for (int i = 0; i < nameCount; ++i) {
                    byte mapId = packet.readByte();
                    String mapName = packet.readString();
                    stringTableA.put(mapId, mapName);
                }

                byte iconCount = packet.readByte();
                for (int i = 0; i < iconCount; ++i) {
                    byte iconFileId = packet.readByte();
                    int resourceId = packet.readInt();
                    intTable.put(iconFileId, Integer.valueOf(resourceId));
                }

                byte classCount = packet.readByte();
                for (int i = 0; i < classCount; ++i) {
                    byte classId = packet.readByte();
                    String className = packet.readString();
                    stringTableB.put(classId, className);
                }

                ServerTexts.primaryText = packet.readString();
                ServerTexts.secondaryText = packet.readString();
                ServerTexts.tertiaryText = packet.readString();
                // When the boolean is false no int follows, and the activity id is reset to 0.
                if (packet.readBoolean()) {
                    GameSession.currentRoom.activityId = packet.readInt();
                } else {
                    GameSession.currentRoom.activityId = 0;
                }

                GameSession.currentRoom.activityEnabled = packet.readBoolean();
                // All three longs are read before any is applied. The first two go to
                // ExchangeConfirm and the third to the chat screen.
                long flowerPrice = packet.readLong();
                long eggPrice = packet.readLong();
                long dropPrice = packet.readLong();
                ExchangeConfirm.INSTANCE.setFlowerPrice(flowerPrice);
                ExchangeConfirm.INSTANCE.setEggPrice(eggPrice);
                GameScreen.chatScreen.setDropPrice(dropPrice);
                // These two handlers consume their parts of the same stream in turn, so the
                // server-time long is read only after both have finished.
                GameScreen.inventoryScreen.handle8053(packet);
                GameScreen.enhancePanel.handle8053(packet);
                long serverTime = packet.readLong();
                GameScreen.world.itemPanel.counter.startMillis(serverTime);
                GameScreen.bonusPanel.handle8053(packet);
                flag = true;
                break;
            }
            case 8057:
                GameScreen.generalScreen.handle8057(packet);
                flag = true;
                break;
            // Only the false branch reads more: it resets activityId to 0 and shows the server's
            // message. True ends the body.
            case 8058:
                if (!packet.readBoolean()) {
                    GameSession.currentRoom.activityId = 0;
                    MessageOverlay.show(packet.readString());
                }

                flag = true;
                break;
            // Reads two ints in the order capacity, then sortMode.
            case 8059: {
                Entity entity5 = Entity.current();
                entity5.inventory.capacity = packet.readInt();
                entity5.inventory.sortMode = packet.readInt();
                flag = true;
                break;
            }
            // A single boolean; the VIP-ended overlay is shown only when it is true.
            case 8060:
                if (packet.readBoolean()) {
                    MessageOverlay.show("体验VIP已经结束！");
                }

                flag = true;
                break;
            // Mirrors 8058 but clears activityEnabled instead of activityId.
            case 8061:
                if (!packet.readBoolean()) {
                    GameSession.currentRoom.activityEnabled = false;
                    MessageOverlay.show(packet.readString());
                }

                flag = true;
                break;
            // Each view reads the packet only while it is showing. If neither is showing, the body
            // is left unread and the case still returns true.
            case 8080:
                TipDialog.hideAll();
                if (GameScreen.formationScreen.isShowing()) {
                    GameScreen.formationScreen.handle8080(packet);
                }

                // The reset runs only when potentialPanel reads, so formationScreen always starts
                // at the body's beginning without one.
                if (GameScreen.potentialPanel.isShowing()) {
                    // rewind so the second view reads the same payload
                    packet.reset();
                    GameScreen.potentialPanel.handle8080(packet);
                }

                flag = true;
                break;
            case 8081:
                TipDialog.hideAll();
                GameScreen.formationScreen.handle8081(packet);
                flag = true;
                break;
            case 8082:
                TipDialog.hideAll();
                GameScreen.formationScreen.handle8082(packet);
                flag = true;
                break;
            case 8090:
                TipDialog.hideAll();
                GameScreen.enhancePanel.detailHandler.handle8090(packet);
                flag = true;
                break;
            case 8091:
                TipDialog.hideAll();
                GameScreen.enhancePanel.detailHandler.handle8091(packet);
                flag = true;
                break;
            // Opcodes 8704 to 8708 are the replies to sendRequest7, sendRequest6, sendRequest5,
            // sendRequest4(long) and sendRequest3(long), all handled by bonusPanel.
            case 8704:
                TipDialog.hideAll();
                GameScreen.bonusPanel.handle8704(packet);
                flag = true;
                break;
            case 8705:
                TipDialog.hideAll();
                GameScreen.bonusPanel.handle8705(packet);
                flag = true;
                break;
            case 8706:
                TipDialog.hideAll();
                GameScreen.bonusPanel.handle8706(packet);
                flag = true;
                break;
            case 8707:
                TipDialog.hideAll();
                GameScreen.bonusPanel.handle8707(packet);
                flag = true;
                break;
            case 8708:
                TipDialog.hideAll();
                GameScreen.bonusPanel.handle8708(packet);
                flag = true;
                break;
            // 8851 skips hideAll, while 8852, the reply to sendRequest2(long), closes the tip
            // first.
            case 8851:
                GameScreen.giftPage.handle8851(packet);
                flag = true;
                break;
            case 8852:
                TipDialog.hideAll();
                GameScreen.giftPage.handle8852(packet);
                flag = true;
                break;
            // Unknown opcodes fall through here without any read from the packet.
            default:
                flag = false;
        }

        return flag;
    }

    /**
     * Opcode 7603 with an empty body; the reply goes to peerageScreen.handle7603.
     * sendBattleRequest sends through here.
     */
    public static void sendUiRequest() {
        Message2 packet = PacketSender.newPacket(7603);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8852 with one long; giftPage.handle8852 handles the reply.
     */
    public static void sendRequest2(long l) {
        Message2 packet = PacketSender.newPacket(8852);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8025 with one int; requestGeneralList uses it, and the reply goes to
     * tavernScreen.handle8025.
     */
    public static void sendRequest2(int i) {
        Message2 packet = PacketSender.newPacket(8025);
        packet.writeInt(i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8012 writes i as a short after the long; requestSlotRecipes calls it, and
     * craftScreen.handle8012 takes the reply.
     */
    public static void sendRequest2(long l, int i) {
        Message2 packet = PacketSender.newPacket(8012);
        packet.writeLong(l);
        packet.writeShort(i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8013 carries a long and two ints; requestCraft uses it, and the reply goes to
     * craftScreen.handle8013.
     */
    public static void sendRequest2(long l, int i, int j) {
        Message2 packet = PacketSender.newPacket(8013);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeInt(j);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8022 carries long, int, long; the reply goes to enhancePanel.handle8022.
     */
    public static void sendRequest2(long l, int i, long l1) {
        Message2 packet = PacketSender.newPacket(8022);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeLong(l1);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8036 has the same seven-field layout as 8008. requestTransferPreview sends here, and
     * the reply goes to enhancePanel.handle8036.
     */
    public static void sendRequest2(long l, int i, long l1, int j, long l2, boolean flag, boolean flag2) {
        Message2 packet = PacketSender.newPacket(8036);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeLong(l1);
        packet.writeInt(j);
        packet.writeLong(l2);
        packet.writeBoolean(flag);
        packet.writeBoolean(flag2);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8019. Unlike 8009, j is always written, and as a short, whatever flag is.
     * requestAttributePolish uses it, and the reply goes to enhancePanel.handle8019.
     */
    public static void sendRequest2(long l, int i, long l1, boolean flag, int j) {
        Message2 packet = PacketSender.newPacket(8019);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeLong(l1);
        packet.writeBoolean(flag);
        packet.writeShort(j);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8044, two longs; useCapacityItem calls it, and the reply goes to
     * generalScreen.handleResult.
     */
    public static void sendRequest2(long l, long l1) {
        Message2 packet = PacketSender.newPacket(8044);
        packet.writeLong(l);
        packet.writeLong(l1);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8037 narrows i to a byte by cast; usePlayerItem sends here, and
     * generalScreen.handleResult takes the reply.
     */
    public static void sendRequest2(long l, long l1, int i) {
        Message2 packet = PacketSender.newPacket(8037);
        packet.writeLong(l);
        packet.writeLong(l1);
        packet.writeByte((byte) i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8081 has the same layout as 8082: an optional long, then two shorts.
     * formationScreen.handle8081 takes the reply.
     */
    public static void sendRequest2(long l, boolean flag, long l1, int i, int j) {
        Message2 packet = PacketSender.newPacket(8081);
        packet.writeLong(l);
        packet.writeBoolean(flag);
        if (!flag) {
            packet.writeLong(l1);
        }

        packet.writeShort(i);
        packet.writeShort(j);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8011 has the same two optional longs as 8010; sendUnequip uses it, and the reply goes
     * to generalScreen.handle8011.
     */
    public static void sendRequest2(long l, boolean flag, long l1, boolean flag2, long l2) {
        Message2 packet = PacketSender.newPacket(8011);
        packet.writeLong(l);
        packet.writeBoolean(flag);
        if (!flag) {
            packet.writeLong(l1);
        }

        packet.writeBoolean(flag2);
        if (!flag2) {
            packet.writeLong(l2);
        }

        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8014 nests like 8043 and always appends a final false. For example, (id, true, false,
     * x) sends id, true, false, x, false. requestGeneralEquipment calls this, and
     * enhancePanel.handle8014 takes the reply.
     */
    public static void sendRequest2(long l, boolean flag, boolean flag2, long l1) {
        Message2 packet = PacketSender.newPacket(8014);
        packet.writeLong(l);
        packet.writeBoolean(flag);
        if (flag) {
            packet.writeBoolean(flag2);
            if (!flag2) {
                packet.writeLong(l1);
            }
        }

        packet.writeBoolean(false);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Reads a byte count of update groups. Each group is an int type followed by three
     * count-prefixed sections: new items, star and index updates, and removals. Counts are signed
     * bytes, so a value above 127 arrives negative and that loop does not run. The inventory
     * screen is refreshed once, after every group.
     */
    public static void readTableUpdates(DataReader packet) {
        byte count = packet.readByte();

        for (int updateIndex = 0; updateIndex < count; ++updateIndex) {
            int type = packet.readInt();
            int itemCount = packet.readByte();
            if (itemCount > 0) {
                for (int i = 0; i < itemCount; ++i) {
                    byte itemType = packet.readByte();
                    // Both bounds are inclusive, so types 81 and 100 take the skip path too. The
                    // seven skip reads must match the entry layout, or every later entry is
                    // misread.
                    if (itemType >= 81 && itemType <= 100) {
                        // entries of these types are read and skipped
                        packet.readLong();
                        packet.readInt();
                        packet.readByte();
                        packet.readInt();
                        packet.readString();
                        packet.readShort();
                        packet.readInt();
                    } else {
                        // Every other item type is parsed by the inventory, which must consume
                        // exactly one entry so the next itemType byte lines up.
                        Entity.current().inventory.readItem(type, packet);
                    }
                }
            }

            // The second section gives a long id, a short star count and an int per entry, written
            // onto the entry looked up by that id within this group's type.
            itemCount = packet.readByte();
            if (itemCount > 0) {
                for (int i = 0; i < itemCount; ++i) {
                    long mountId = packet.readLong();
                    short stars = packet.readShort();
                    int rootId = packet.readInt();
                    RankedPlayer beast = Entity.current().inventory.getEntry(mountId, type);
                    beast.stars = stars;
                    beast.index = rootId;
                }
            }

            // The third section lists ids of entries to remove from the inventory.
            itemCount = packet.readByte();
            if (itemCount > 0) {
                for (int i = 0; i < itemCount; ++i) {
                    long removedId = packet.readLong();
                    Entity.current().inventory.removeEntry(removedId);
                }
            }
        }

        // Refreshes once after all groups, not after each, so the screen updates a single time per
        // packet.
        GameScreen.inventoryScreen.refresh();
    }

    /**
     * Opcode 7602 writes i through writeShort; starMapScreen.handle7602 takes the reply.
     */
    public static void sendRequest3(int i) {
        Message2 packet = PacketSender.newPacket(7602);
        packet.writeShort(i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8708 with one long; the reply goes to bonusPanel.handle8708.
     */
    public static void sendRequest3(long l) {
        Message2 packet = PacketSender.newPacket(8708);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8015, a long then an int; requestHireGeneral sends here, and tavernScreen.handle8015
     * takes the reply.
     */
    public static void sendRequest3(long l, int i) {
        Message2 packet = PacketSender.newPacket(8015);
        packet.writeLong(l);
        packet.writeInt(i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8039 writes i as a short and j as an int; requestGeneralPage uses it, and the reply
     * goes to tavernScreen.handle8039.
     */
    public static void sendRequest3(long l, int i, int j) {
        Message2 packet = PacketSender.newPacket(8039);
        packet.writeLong(l);
        packet.writeShort(i);
        packet.writeInt(j);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8020 carries long, int, long; requestSkillPolish calls it, and the reply goes to
     * enhancePanel.handle8020.
     */
    public static void sendRequest3(long l, int i, long l1) {
        Message2 packet = PacketSender.newPacket(8020);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeLong(l1);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8029, two longs; requestSynthesisCount sends here, and the reply goes to
     * gemInlayScreen.handle8029.
     */
    public static void sendRequest3(long l, long l1) {
        Message2 packet = PacketSender.newPacket(8029);
        packet.writeLong(l);
        packet.writeLong(l1);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8038 narrows i to a byte; useRewardItem uses it, and generalScreen.handleResult takes
     * the reply.
     */
    public static void sendRequest3(long l, long l1, int i) {
        Message2 packet = PacketSender.newPacket(8038);
        packet.writeLong(l);
        packet.writeLong(l1);
        packet.writeByte((byte) i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Rebuilds Grade.all from a byte count of entries, 14 fields each, then sorts by Grade's
     * natural ordering. The list is cleared first, so a count of zero leaves it empty. A negative
     * count also leaves it empty.
     */
    public static void readRankList(Packet packet) {
        List ranks = Grade.all;
        ranks.clear();
        byte count = packet.readByte();

        for (int i = 0; i < count; ++i) {
            byte type = packet.readByte();
            String name = packet.readString();
            int exp = packet.readInt();
            int gold = packet.readInt();
            byte petCount = packet.readByte();
            byte petLevelLimit = packet.readByte();
            int damageBonus = packet.readInt();
            short hpBonus = packet.readShort();
            short defBonus = packet.readShort();
            short speedBonus = packet.readShort();
            short critBonus = packet.readShort();
            short dodgeBonus = packet.readShort();
            short hitBonus = packet.readShort();
            byte resistBonus = packet.readByte();
            // The constructor arguments follow the exact read order above, so adding a field means
            // changing both the read and the argument list.
            Grade rank = new Grade(type, name, exp, gold, petCount, petLevelLimit, damageBonus, hpBonus, defBonus, speedBonus, critBonus, dodgeBonus, hitBonus, resistBonus);
            ranks.add(rank);
        }

        Collections.sort(ranks);
    }

    /**
     * Opcode 7609 writes i as a short; the reply goes to starMapScreen.handle7609.
     */
    public static void sendRequest4(int i) {
        Message2 packet = PacketSender.newPacket(7609);
        packet.writeShort(i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8707 with one long; the reply goes to bonusPanel.handle8707.
     */
    public static void sendRequest4(long l) {
        Message2 packet = PacketSender.newPacket(8707);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8027, a long then an int; requestGeneralDetail(long, int) sends here, and
     * tavernScreen.handle8027 takes the reply.
     */
    public static void sendRequest4(long l, int i) {
        Message2 packet = PacketSender.newPacket(8027);
        packet.writeLong(l);
        packet.writeInt(i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8007 carries long, int, long; requestEnhance uses it, and the reply goes to
     * enhancePanel.handle8007.
     */
    public static void sendRequest4(long l, int i, long l1) {
        Message2 packet = PacketSender.newPacket(8007);
        packet.writeLong(l);
        packet.writeInt(i);
        packet.writeLong(l1);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8016, two longs. The reply is passed to both tavernScreen and generalScreen.
     * dismissGeneral and requestDismissGeneral both send through here.
     */
    public static void sendRequest4(long l, long l1) {
        Message2 packet = PacketSender.newPacket(8016);
        packet.writeLong(l);
        packet.writeLong(l1);
        sendPacket(packet, "正在努力加载…");
    }


    /**
     * Opcode 8706 with one long; bonusPanel.handle8706 takes the reply.
     */
    public static void sendRequest5(long l) {
        Message2 packet = PacketSender.newPacket(8706);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8047 writes i as a short; useBatchItem calls it, and the reply goes to
     * generalScreen.handleResult.
     */
    public static void sendRequest5(long l, int i) {
        Message2 packet = PacketSender.newPacket(8047);
        packet.writeLong(l);
        packet.writeShort(i);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8705 with one long; the reply goes to bonusPanel.handle8705.
     */
    public static void sendRequest6(long l) {
        Message2 packet = PacketSender.newPacket(8705);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8704 with one long; the reply goes to bonusPanel.handle8704.
     */
    public static void sendRequest7(long l) {
        Message2 packet = PacketSender.newPacket(8704);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8030; requestSynthesizeAll sends here, and the reply goes to the static
     * GemInlayScreen.handle8030.
     */
    public static void sendRequest8(long l) {
        Message2 packet = PacketSender.newPacket(8030);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8023; requestClearCooldown sends here, and the reply goes to enhancePanel.handle8023.
     */
    public static void sendRequest9(long l) {
        Message2 packet = PacketSender.newPacket(8023);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8046; useTargetItem sends here, and generalScreen.handleResult takes the reply.
     */
    public static void sendRequest10(long l) {
        Message2 packet = PacketSender.newPacket(8046);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }

    /**
     * Opcode 8080. Its reply reaches formationScreen and potentialPanel only while each is
     * showing.
     */
    public static void sendRequest11(long l) {
        Message2 packet = PacketSender.newPacket(8080);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }


    /**
     * Opcode 8024 is the only sender with its own tip text instead of the shared loading text.
     * requestOpenInlay and requestGenerals both send through here.
     */
    public static void sendLoadMonsterRequest(long l) {
        Message2 packet = PacketSender.newPacket(8024);
        packet.writeLong(l);
        sendPacket(packet, "加载武将列表");
    }


    /**
     * Opcode 8031; requestCompanions uses it, and the reply goes to generalScreen.handle8031.
     */
    public static void sendRequest12(long l) {
        Message2 packet = PacketSender.newPacket(8031);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }

    // Other spellings the game calls, each the sender above with the same wire format
    public static void send(Message2 packet) {
        // Identical to sendRequest(Message2): the packet goes out unchanged with the loading tip.
        sendRequest(packet);
    }

    public static void requestClearCooldown(long l) {
        sendRequest9(l);
    }

    /**
     * Sends opcode 8014, with its nested options and the trailing false.
     */
    public static void requestGeneralEquipment(long l, boolean flag, boolean flag2, long l1) {
        sendRequest2(l, flag, flag2, l1);
    }

    /**
     * Sends opcode 8043, which differs from 8014 by having no trailing false.
     */
    public static void requestGeneralEquips(long l, boolean flag, boolean flag2, long l1) {
        sendRequest(l, flag, flag2, l1);
    }

    /**
     * Sends opcode 8007.
     */
    public static void requestEnhance(long l, int i, long l1) {
        sendRequest4(l, i, l1);
    }

    /**
     * Sends opcode 8018.
     */
    public static void requestPolish(long l, int i, long l1, boolean flag) {
        sendRequest(l, i, l1, flag);
    }

    /**
     * Sends opcode 8019, with j always written as a short.
     */
    public static void requestAttributePolish(long l, int i, long l1, boolean flag, int j) {
        sendRequest2(l, i, l1, flag, j);
    }

    public static void requestSkillPolish(long l, int i, long l1) {
        sendRequest3(l, i, l1);
    }

    /**
     * Sends opcode 8021.
     */
    public static void requestReplaceAttributes(long l, int i, long l1, int j) {
        sendRequest(l, i, l1, j);
    }

    /**
     * Sends opcode 8036; requestTransferConfirm below sends the same fields as 8008.
     */
    public static void requestTransferPreview(long l, int i, long l1, int j, long l2, boolean flag, boolean flag2) {
        sendRequest2(l, i, l1, j, l2, flag, flag2);
    }

    public static void requestTransferConfirm(long l, int i, long l1, int j, long l2, boolean flag, boolean flag2) {
        sendRequest(l, i, l1, j, l2, flag, flag2);
    }

    /**
     * Sends opcode 8090.
     */
    public static void requestUpgradePlans(long l) {
        sendRequest(l);
    }

    public static void requestInlay(long l, int i, long l1, long l2) {
        sendRequest(l, i, l1, l2);
    }

    /**
     * Sends opcode 8009; j is dropped when flag is true.
     */
    public static void requestUnload(long l, int i, long l1, boolean flag, int j) {
        sendRequest(l, i, l1, flag, j);
    }

    public static void requestEquipGems(long l, int i, long l1) {
        sendRequest(l, i, l1);
    }

    /**
     * Sends opcode 8005.
     */
    public static void requestSynthesize(long l, long l1, int i) {
        sendRequest(l, l1, i);
    }

    /**
     * Sends opcode 8030.
     */
    public static void requestSynthesizeAll(long l) {
        sendRequest8(l);
    }

    public static void requestSynthesisCount(long l, long l1) {
        sendRequest3(l, l1);
    }

    /**
     * This and requestGenerals send the same 8024 request.
     */
    public static void requestOpenInlay(long l) {
        sendLoadMonsterRequest(l);
    }

    public static void requestSlotRecipes(long l, int i) {
        sendRequest2(l, i);
    }

    public static void requestCraft(long l, int i, int j) {
        sendRequest2(l, i, j);
    }

    /** 7602: star upgrade; the reply goes to StarMapScreen.handle7602. */
    public static void requestUpgrade(int i) {
        sendRequest3(i);
    }

    /** 7609: star node info; the reply goes to StarMapScreen.handle7609. */
    public static void requestNodeInfo(int i) {
        sendRequest4(i);
    }

    public static void sendBattleRequest() {
        // Sends opcode 7603; the reply goes to peerageScreen.
        sendUiRequest();
    }

    /**
     * Sends opcode 7805; the reply goes to generalScreen.handle7805.
     */
    public static void requestPlayerInfo(long l) {
        sendRequest13(l);
    }

    /**
     * Overloaded by parameter types. This one sends 8017, while requestGeneralDetail(long, int)
     * sends 8027 to the tavern.
     */
    public static void requestGeneralDetail(long l, boolean flag, long l1) {
        sendRequest(l, flag, l1);
    }

    public static void requestGenerals(long l) {
        sendLoadMonsterRequest(l);
    }

    public static void requestCompanions(long l) {
        sendRequest12(l);
    }

    /**
     * Sends opcode 8010; sendUnequip below sends the same layout as 8011.
     */
    public static void sendEquip(long l, boolean flag, long l1, boolean flag2, long l2) {
        sendRequest(l, flag, l1, flag2, l2);
    }

    public static void sendUnequip(long l, boolean flag, long l1, boolean flag2, long l2) {
        sendRequest2(l, flag, l1, flag2, l2);
    }

    /**
     * Sends the same 8016 request as requestDismissGeneral.
     */
    public static void dismissGeneral(long l, long l1) {
        sendRequest4(l, l1);
    }

    public static void usePlayerItem(long l, long l1, int i) {
        sendRequest2(l, l1, i);
    }

    public static void useRewardItem(long l, long l1, int i) {
        sendRequest3(l, l1, i);
    }

    /**
     * Sends opcode 8032, narrowing i to a byte.
     */
    public static void useExpCard(long l, boolean flag, long l1, long l2, int i) {
        sendRequest(l, flag, l1, l2, i);
    }

    /**
     * Sends opcode 8092, which dispatchPacket has no case for.
     */
    public static void useItemOnGeneral(boolean flag, long l, long l1, int i) {
        sendRequest(flag, l, l1, i);
    }

    public static void useSpecialItem(long l, long l1) {
        sendRequest(l, l1);
    }

    public static void useCapacityItem(long l, long l1) {
        sendRequest2(l, l1);
    }

    /**
     * Sends opcode 8047, writing i as a short.
     */
    public static void useBatchItem(long l, int i) {
        sendRequest5(l, i);
    }

    public static void useTargetItem(long l) {
        sendRequest10(l);
    }

    /** 8852: claim the online gift; the replies go to GiftPage. */
    public static void sendClaimRequest(long l) {
        sendRequest2(l);
    }

    /** Tavern (bonus.GeneralScreen): 8025 list, 8039 page, 8027 detail, 8015 hire, 8016 dismiss. */
    public static void requestGeneralList(int i) {
        sendRequest2(i);
    }

    public static void requestGeneralPage(long l, int i, int j) {
        sendRequest3(l, i, j);
    }

    public static void requestGeneralDetail(long l, int i) {
        sendRequest4(l, i);
    }

    public static void requestHireGeneral(long l, int i) {
        sendRequest3(l, i);
    }

    public static void requestDismissGeneral(long l, long l1) {
        sendRequest4(l, l1);
    }

    /**
     * Opcode 7805 with one long; dispatchPacket passes the reply to generalScreen.handle7805.
     * requestPlayerInfo is its caller in this class.
     */
    public static void sendRequest13(long l) {
        Message2 packet = PacketSender.newPacket(7805);
        packet.writeLong(l);
        sendPacket(packet, "正在努力加载…");
    }

}
