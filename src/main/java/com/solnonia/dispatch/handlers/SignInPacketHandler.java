/*
 * Requests and applies the state of a panel held in GameScreen.signInScreen, along with a few
 * fields of Entity.current(). requestPanelInfo (7813) and sendSelection (7812) each show a wait
 * tip. The matching dispatch branches read the reply, update signInScreen or task node 106, and
 * then hide the tip. No method in this class requests 7820; its branch carries flags, a count and
 * entity fields. Every branch reads fields strictly in order, so a skipped or reordered read
 * shifts every later value.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.TipDialog;
import com.solnonia.guide.TaskManager;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;

import java.util.ArrayList;

public final class SignInPacketHandler {
    public static final SignInPacketHandler instance = new SignInPacketHandler();

    public static void requestPanelInfo() {
        ServerManager.sendToGame(PacketSender.newPacket(7813));
        TipDialog.show();
    }

    /**
     * The body is one selection byte, and the 7812 branch of dispatch reads the result.
     */
    public static void sendSelection(byte selection) {
        Message2 msg = PacketSender.newPacket(7812);
        msg.writeByte(selection);
        ServerManager.sendToGame(msg);
        TipDialog.show();
    }

    // Other spellings the game calls
    public static void requestSignInfo() {
        requestPanelInfo();
    }

    public static void sendSignRequest(byte selection) {
        sendSelection(selection);
    }

    public static void send(byte selection) {
        sendSelection(selection);
    }

    public static boolean dispatch(Packet packet) {
        int index = 0;
        boolean handled = true;
        switch (packet.getId()) {
            case 7812:
                // A first byte of 1 means the reply carries a message, which is shown in a dialog.
                // Otherwise a second byte picks the action: 0 hides and refreshes the panel, 1
                // clears and disables it, and 2 makes task node 106 current. Any other value does
                // nothing, and the tip is hidden either way.
                if (packet.readByte() == 1) {
                    TipDialog.showTipDialog("温馨提示", packet.readString());
                } else {
                    switch (packet.readByte()) {
                        case 0:
                            GameScreen.signInScreen.setVisible(false);
                            GameScreen.signInScreen.refresh();
                            break;
                        case 1:
                            GameScreen.signInScreen.clearAll();
                            GameScreen.signInScreen.setSignedIn(false);
                            GameScreen.signInScreen.refresh();
                            break;
                        case 2:
                            TaskManager.setCurrent(TaskManager.nodes.getNode((short) 106));
                            break;
                    }
                }
                TipDialog.hideTip();
                break;
            case 7813:
                // Status 0 is followed by the code, count and level bytes, then level groups of
                // byte, byte, int. Any other status carries only a message string.
                if (packet.readByte() == 0) {
                    byte code = packet.readByte();
                    byte count = packet.readByte();
                    byte level = packet.readByte();
                    GameScreen.signInScreen.setCount(count);
                    GameScreen.signInScreen.setLevel(level);
                    ArrayList items = GameScreen.signInScreen.items;
                    items.clear();
                    // Each level adds three strings, so a level of 2 yields six entries in read
                    // order. The byte is signed, so a level of zero or below skips the loop and
                    // leaves items empty after the clear.
                    for (; index < level; index++) {
                        items.add("体力+" + TextUtil.formatNumber(packet.readByte()));
                        items.add("礼券+" + TextUtil.formatNumber(packet.readByte()));
                        items.add("银币+" + TextUtil.formatNumber(packet.readInt()));
                    }
                    // The code is applied after items are rebuilt, and updateView runs last so the
                    // view sees both.
                    GameScreen.signInScreen.setCode(code);
                    GameScreen.signInScreen.updateView();
                } else {
                    TipDialog.showTipDialog("", packet.readString());
                }
                TipDialog.hideTip();
                break;
            case 7820:
                // The layout is three booleans, the code byte and the quality byte, with tier and
                // width at the end. Tier and width are read after the refresh, but they must stay
                // last to match that order.
                boolean enabled = packet.readBoolean();
                boolean activateNode = packet.readBoolean();
                boolean visible = packet.readBoolean();
                byte code = packet.readByte();
                Entity.current().quality = packet.readByte();
                // setSignedIn is only called with true here, so a false flag leaves the current
                // sign-in flag and count unchanged.
                if (enabled) {
                    GameScreen.signInScreen.setCount(code);
                    GameScreen.signInScreen.setSignedIn(enabled);
                }
                // Adds task node 106 to the node list and marks its entry active.
                if (activateNode) {
                    TaskManager.nodes.addNode(TaskManager.nodes.getNode((short) 106));
                    TaskManager.nodes.getEntry((short) 106).setActive(true);
                }
                GameScreen.signInScreen.setVisible(visible);
                GameScreen.signInScreen.refresh();
                Entity.current().tier = packet.readByte();
                Entity.current().width = packet.readShort();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
