/*
 * Turns a numeric function id from the client UI into the action it stands for. triggerFunction
 * first resets any auto-path walk and stops the hero, then asks TaskManager for the id's TaskInfo.
 * With no info it does nothing more and returns false. An info with a positive action performs
 * itself, and a closed info only shows a message. Otherwise a switch opens a screen, switches a
 * tab or sends a packet. Every handled path except the blocked-dungeon early returns then runs
 * refreshStateAfterAction, which closes the quest panel and marks the matching hint, task state
 * and feature button as done.
 */
package com.solnonia;

import com.solnonia.actor.Hero;
import com.solnonia.actor.NameTag;
import com.solnonia.battle.ActivityPanel;
import com.solnonia.battle.GameLog;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.SignInPacketHandler;
import com.solnonia.guide.TaskHint;
import com.solnonia.guide.TaskInfo;
import com.solnonia.guide.TaskManager;
import com.solnonia.mail.MailDispatcher;
import com.solnonia.network.AutoPathTask;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.solnonia.task.TaskData;
import com.solnonia.task.TaskStateStore;
import com.solnonia.quest.panel.QuestPanel;
import com.solnonia.widget.TextUtil;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.net.Message2;

import java.util.ArrayList;

/**
 * Holds only static methods; all state it reads and changes lives on GameScreen, GameSession and
 * TaskManager.instance.
 */
public final class ActionDispatcher {

    /**
     * Sends packet 1808 with the function id written as a short, followed by the text, then opens
     * the loading screen while the server answers. A null text is sent as an empty string, so
     * writeString is never handed null.
     */
    public static void sendRequestWithText(final int functionId, final String text) {
        String content = "";
        if (text != null) {
            content = text;
        }
        final Message2 packet = PacketSender.newPacket(1808);
        packet.writeShort(functionId);
        packet.writeString(content);
        ServerManager.sendToGame(packet);
        GameSession.loadingScreen.open();
    }

    /**
     * Returns true when the id was handled (performed by its info, dispatched by the switch, or
     * stopped by a blocked idle screen) and false when no TaskInfo exists or the system is not
     * open. For example, id 119 with an open info and no action reaches its case, opens status
     * panel function 119, runs the refresh and returns true.
     */
    public static boolean triggerFunction(final short functionId) {
        boolean ret = false;
        // The walk is reset and the hero stopped before the id is looked at, so this happens even
        // when the lookup below fails and false is returned.
        final AutoPathTask instance = GameScreen.autoPathTask;
        if (instance != null) {
            instance.reset();
        }
        final Hero hero = GameScreen.hero;
        if (hero != null) {
            hero.stopMoving();
        }
        // A null info skips everything below, leaving ret false and no screen opened.
        final TaskInfo info = TaskManager.instance.findInfo(functionId);
        if (info != null) {
            // A positive action takes priority over the open flag and the switch: the info
            // performs itself and the switch is never entered.
            if (info != null && info.getAction() > 0) {
                TaskInfo.perform(info);
                refreshStateAfterAction(functionId);
                ret = true;
            } else if (!info.isOpen()) {
                MessageOverlay.show("该系统还没开放!");
            } else {
                // The label lets the name-tag search in default leave the whole switch on its
                // first match, not just the for loop. Although default is written first, Java only
                // enters it for ids with no case label, and every case ends in break or return, so
                // nothing falls through.
                lookup:switch (functionId) {
                    default: {
                        // look the function up among the entries of the nearby name tag
                        final NameTag tag = hero == null ? null : hero.getNameTag();
                        // With a name tag holding entries, the first entry of type 1 whose amount
                        // equals the id is sent through sendRequestWithText. With no match nothing
                        // is sent, yet the refresh still runs and true is returned. Without a tag
                        // or entries the id is only printed to standard error.
                        if (tag != null && !TextUtil.isEmpty(tag.effects)) {
                            for (final TaskData taskData : tag.effects) {
                                if (taskData.type == 1 && taskData.amount == functionId) {
                                    sendRequestWithText(taskData.amount, null);
                                    break lookup;
                                }
                            }
                            break;
                        } else {
                            System.err.println("jdoe @ 无法执行这个功能:" + functionId);
                            break;
                        }
                    }
                    // These three ids share the activity screen, which receives the id to choose
                    // what it shows.
                    case 100:
                    case 203:
                    case 234: {
                        GameScreen.activityScreen.open(functionId);
                        break;
                    }
                    case 101: {
                        GameScreen.signInScreen.setVisible(true);
                        break;
                    }
                    case 102: {
                        GameScreen.giftPage.setVisible(true);
                        break;
                    }
                    case 104: {
                        GameScreen.shakeMoneyScreen.setVisible(true);
                        break;
                    }
                    case 105: {
                        // While the dungeon idle screen is blocked this returns true at once and
                        // skips the refresh, so hints and task state stay as they are.
                        if (GameScreen.dungeonScreen.idleScreen.isBlocked()) {
                            return true;
                        }
                        // Without a feature entry, or with one that has no sub-menu, the quest
                        // screen is only shown; otherwise it opens on page 202.
                        final FeatureButton entry = TaskManager.instance.findEntry(functionId);
                        if (entry == null || !entry.hasSubMenu()) {
                            GameScreen.questScreen.setShown(true);
                            break;
                        }
                        GameScreen.questScreen.open((short) 202);
                        break;
                    }
                    case 106: {
                        // Sends the sign-in packet with byte 2 instead of opening a local screen.
                        SignInPacketHandler.send((byte) 2);
                        break;
                    }
                    case 109: {
                        GameScreen.arenaScene.setVisible(true);
                        break;
                    }
                    // Handled with no action, but the id still counts as used in the refresh
                    // below.
                    case 111: {
                        break;
                    }
                    case 114: {
                        GameScreen.rechargeScreen.setVisible(true);
                        break;
                    }
                    case 115: {
                        GameScreen.world.returnPanel.toggle();
                        break;
                    }
                    case 116: {
                        GameScreen.romanceScreen.instance.setShown(true);
                        break;
                    }
                    case 117: {
                        GameScreen.chatScreen.refresh();
                        break;
                    }
                    case 118: {
                        GameScreen.activityScreen.setVisible(true);
                        break;
                    }
                    // Both ids go to the same status panel handler, which receives the id to pick
                    // the function.
                    case 119:
                    case 123: {
                        GameScreen.world.statusPanel.openFunction(functionId);
                        break;
                    }
                    case 120: {
                        // Same blocked-idle early return as case 105, taken before the status
                        // panel is touched.
                        if (GameScreen.dungeonScreen.idleScreen.isBlocked()) {
                            return true;
                        }
                        GameScreen.world.statusPanel.openFunction(functionId);
                        break;
                    }
                    case 121: {
                        // Ids 121 and 514 both select level 9002, while 122 selects 9004.
                        PacketSender.sendSelectLevel(9002);
                        break;
                    }
                    case 122: {
                        PacketSender.sendSelectLevel(9004);
                        break;
                    }
                    case 124: {
                        GameScreen.rankingScreen.open();
                        break;
                    }
                    case 125: {
                        // The panel's activity state and rule type are logged and then used to
                        // decide which of its tabs are visible.
                        GameLog.log("显示updataHuntingwindow");
                        GameScreen.activityPanel.setVisible(true);
                        GameLog.log(GameScreen.activityPanel.activityState, GameScreen.activityPanel.ruleType);
                        ActivityPanel.setTabsVisible(GameScreen.activityPanel.activityState, GameScreen.activityPanel.ruleType);
                        break;
                    }
                    case 126: {
                        GameScreen.itemDetailPanel.setVisible(true);
                        break;
                    }
                    // Quest ids such as 179, 204, 206, 207 and 228 to 231 open the quest screen on
                    // the page with the same number; case 202 passes functionId, which is the same
                    // value.
                    case 207: {
                        GameScreen.questScreen.open((short) 207);
                        break;
                    }
                    case 228: {
                        GameScreen.questScreen.open((short) 228);
                        break;
                    }
                    case 230: {
                        GameScreen.questScreen.open((short) 230);
                        break;
                    }
                    case 229: {
                        GameScreen.questScreen.open((short) 229);
                        break;
                    }
                    case 231: {
                        GameScreen.questScreen.open((short) 231);
                        break;
                    }
                    case 202: {
                        GameScreen.questScreen.open(functionId);
                        break;
                    }
                    case 140: {
                        // Opens the general screen for the current entity's id; cases 218 and 219
                        // pass the same id plus 2 or 3.
                        GameScreen.generalScreen.openFor(Entity.current().id);
                        break;
                    }
                    case 141: {
                        GameScreen.formationScreen.setVisible(true);
                        break;
                    }
                    // Shop ids 233, 501, 503, 504 and 505 each open the shop tab numbered like the
                    // id.
                    case 233: {
                        GameScreen.shopScreen.openTab(233);
                        break;
                    }
                    case 142: {
                        MailDispatcher.getInstance().setShown(true);
                        break;
                    }
                    case 143: {
                        GameScreen.spiritTrainScene.setVisible(true);
                        break;
                    }
                    case 144: {
                        GameScreen.legionScreen.setShown(true);
                        break;
                    }
                    case 145: {
                        GameScreen.inventoryScreen.setVisible(true);
                        break;
                    }
                    case 146: {
                        GameScreen.enhancePanel.setVisible(true);
                        break;
                    }
                    case 147: {
                        GameScreen.potentialPanel.setVisible(true);
                        break;
                    }
                    case 500: {
                        GameScreen.craftScreen.setVisible(true);
                        break;
                    }
                    case 501: {
                        GameScreen.shopScreen.openTab(501);
                        break;
                    }
                    case 502: {
                        GameScreen.gemInlayScreen.setVisible(true);
                        break;
                    }
                    case 503: {
                        GameScreen.shopScreen.openTab(503);
                        break;
                    }
                    case 504: {
                        GameScreen.shopScreen.openTab(504);
                        break;
                    }
                    case 505: {
                        GameScreen.shopScreen.openTab(505);
                        break;
                    }
                    case 506: {
                        GameScreen.taskListScreen.setVisible(true);
                        break;
                    }
                    case 508: {
                        GameScreen.tavernScreen.openTab(508);
                        break;
                    }
                    case 509: {
                        GameScreen.bonusPanel.setVisible(true);
                        break;
                    }
                    case 510: {
                        // The task window is shown only when the idle screen is not blocked;
                        // unlike cases 105 and 120 there is no early return, so the refresh still
                        // runs.
                        if (!GameScreen.dungeonScreen.idleScreen.isBlocked()) {
                            GameScreen.taskWindow.setShown(true);
                            break;
                        }
                        break;
                    }
                    case 511: {
                        // Opens the loading screen and sends packet 10000 with no body, the same
                        // wait-for-server pattern as sendRequestWithText.
                        GameSession.loadingScreen.open();
                        ServerManager.sendToGame(PacketSender.newPacket(10000));
                        break;
                    }
                    case 512: {
                        GameScreen.romanceScreen.close();
                        break;
                    }
                    case 514: {
                        PacketSender.sendSelectLevel(9002);
                        break;
                    }
                    case 213: {
                        GameScreen.starMapScreen.setVisible(true);
                        break;
                    }
                    case 214: {
                        GameScreen.peerageScreen.setVisible(true);
                        break;
                    }
                    case 220: {
                        GameScreen.formationScreen.setVisible(true);
                        break;
                    }
                    case 205: {
                        GameScreen.activityRankingScreen.setShown(true);
                        break;
                    }
                    case 179: {
                        GameScreen.questScreen.open((short) 179);
                        break;
                    }
                    case 206: {
                        GameScreen.questScreen.open((short) 206);
                        break;
                    }
                    case 204: {
                        GameScreen.questScreen.open((short) 204);
                        break;
                    }
                    case 208: {
                        GameScreen.activityRankingScreen.openTab(208);
                        break;
                    }
                    case 209: {
                        GameScreen.activityRankingScreen.openTab(209);
                        break;
                    }
                    case 210: {
                        GameScreen.activityRankingScreen.openTab(210);
                        break;
                    }
                    case 212: {
                        GameScreen.arenaScene.setVisible(true);
                        break;
                    }
                    case 215: {
                        GameScreen.generalScreen.setVisible(true);
                        break;
                    }
                    case 216: {
                        GameScreen.generalScreen.setVisible(true);
                        break;
                    }
                    case 217: {
                        GameScreen.generalScreen.setVisible(true);
                        break;
                    }
                    case 218: {
                        GameScreen.generalScreen.openFor(Entity.current().id, 2);
                        break;
                    }
                    case 219: {
                        GameScreen.generalScreen.openFor(Entity.current().id, 3);
                        break;
                    }
                    case 222: {
                        // Inventory ids 222, 223 and 224 open tabs 1, 2 and 3 in that order; ids
                        // 226 and 227 do the same for enhancement tabs 1 and 2.
                        GameScreen.inventoryScreen.openTab(1);
                        break;
                    }
                    case 223: {
                        GameScreen.inventoryScreen.openTab(2);
                        break;
                    }
                    case 224: {
                        GameScreen.inventoryScreen.openTab(3);
                        break;
                    }
                    case 226: {
                        GameScreen.enhancePanel.openTab(1);
                        break;
                    }
                    case 227: {
                        GameScreen.enhancePanel.openTab(2);
                        break;
                    }
                    case 170: {
                        GameScreen.relationScreen.setShown(true);
                        break;
                    }
                    case 180: {
                        GameScreen.relationScreen.openTab(180);
                        break;
                    }
                    case 171: {
                        GameScreen.settingsScreen.setVisible(true);
                        break;
                    }
                    case 172: {
                        GameScreen.chatScreen.setVisible(true);
                        break;
                    }
                    case 173: {
                        GameScreen.world.mapPanel.refresh();
                        break;
                    }
                    case 174: {
                        GameScreen.vipRechargeScreen.setVisible(true);
                        break;
                    }
                    case 175: {
                        GameScreen.world.alertPanel.toggle();
                        break;
                    }
                    case 176: {
                        GameScreen.world.returnPanel.toggle();
                        break;
                    }
                    case 178: {
                        GameScreen.vipRechargeScreen.setVisible(true);
                        break;
                    }
                    case 177: {
                        GameScreen.world.hudPanel.toggle();
                        break;
                    }
                    case 407: {
                        // Moves the hero toward the tracked entity's position when one is focused;
                        // with nothing focused nothing moves, but the id still counts as handled.
                        final SpriteItem target = GameScreen.entityTracker.focused();
                        if (target != null) {
                            GameScreen.hero.setTargetIfChanged(target.getX(), target.getY(), 2);
                            break;
                        }
                        break;
                    }
                    case 530: {
                        GameScreen.gemInlayScreen.openTab(1);
                        break;
                    }
                    case 539: {
                        GameScreen.activityRankingScreen.openTab(539);
                        break;
                    }
                    case 544: {
                        GameScreen.tavernScreen.openTab(544);
                        break;
                    }
                    case 601: {
                        GameScreen.world.mapPanel.open();
                        break;
                    }
                    case 702: {
                        GameScreen.formationDialog.open();
                        break;
                    }
                }
                // Reached by every id that entered the switch except the early returns in cases
                // 105 and 120.
                refreshStateAfterAction(functionId);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Clears the guidance left for a function once it has been used: the quest panel is hidden if
     * shown, and only the first hint whose function or target id matches is marked done and the
     * hint bar refreshed, so any later matching hint stays open.
     */
    private static void refreshStateAfterAction(final short functionId) {
        final QuestPanel keyboard = GameScreen.questPanel;
        if (keyboard != null && keyboard.isVisible()) {
            keyboard.setVisible(false);
        }
        final ArrayList<TaskHint> hints = TaskManager.instance.hints;
        // The size is read once; the loop never changes the list.
        final int size = hints.size();
        int i = 0;
        while (i < size) {
            final TaskHint hint = hints.get(i);
            if (hint.getFunctionId() == functionId || hint.getTargetId() == functionId) {
                hint.setDone(true);
                GameScreen.world.hintBar.refresh();
                break;
            } else {
                ++i;
            }
        }
        final TaskStateStore task = GameScreen.taskStateStore;
        // If the id is the store's current step the state becomes 3; if it is the next step,
        // states 4 and 5 are set in that order. An id equal to both passes through 3, 4 and 5.
        if (task.getCurrentId() == functionId) {
            task.setState((byte)3);
        }
        if (task.getNextId() == functionId) {
            task.setState((byte)4);
            task.setState((byte)5);
        }
        // Passing null clears the hint shown on the id's feature button.
        final FeatureButton entry = TaskManager.instance.findEntry(functionId);
        if (entry != null) {
            entry.setHint((String)null);
        }
    }
}
