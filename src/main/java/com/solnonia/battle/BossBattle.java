/*
 * Boss battle screen that turns server packets into an 800x480 view of three boss slots, the
 * current bonuses, two countdowns and two ranking lists, and sends challenge and purchase requests
 * back. Incoming data (onReceiveBattleData, onReceiveBuffAttr, onCooldownReset,
 * onReceiveBuyPrompt) writes shared fields that onUpdate advances once per wall-clock second and
 * paintSelf draws on each paint. onShow has to run before updates or paints, because it creates
 * the right sprite and the child buttons and restarts both timers from the stored millisecond
 * counts; onHide disposes the sprites again. Clicks on the slots send packet 13504, and the three
 * buy dialogs pass confirmations through BuyBuffListener0 to 2 into packets 13502 and 13503.
 */
package com.solnonia.battle;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;

import com.solnonia.MessageOverlay;
import com.solnonia.activity.MessageBox;
import com.solnonia.config.CountdownTimer;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.Oscillator;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

// Boss 战场界面 - 显示 Boss 战斗和排名
// Boss battle interface - shows boss fighting and rankings
public final class BossBattle extends com.cyvolia.kvm.engine.WidgetNode {

    /**
     * Created once in onShow together with the two boss buttons, all three sharing one
     * MenuClickListener; onShow places it at (420, 410) with white text.
     */
    TextLabel2 clearCooldownButton = null;  // 清除冷却时间按钮
    TextLabel2 bossButton0 = null;           // Boss按钮0
    TextLabel2 bossButton1 = null;           // Boss按钮1
    private boolean instantChallengeActive = false;  // 是否立即挑战
    private MenuClickListener clickHandler = null;    // 菜单点击监听器

    /**
     * Titles drawn under slots 0 to 2 in slot order; slot 0 challenges boss type 5, slot 1 type 4
     * and slot 2 type 3.
     */
    private static final String[] bossNames = {
        "灭世魔龙战场", "远古吸血鬼战场", "独眼巨人战场"
    };
    
    // 存储待显示的系统消息
    public static String pendingMessage = null;

    /**
     * boss3Remaining is set by type 3 data and drawn under slot 2, boss2Remaining by type 4 under
     * slot 1, and boss1Remaining by type 5 under slot 0.
     */
    private int boss3Remaining = 0;   // 独眼巨人剩余数量
    private int boss2Remaining = 0;  // 远古吸血鬼剩余数量
    private int boss1Remaining = 0;    // 灭世魔龙剩余数量

    /**
     * level1 comes from type 3 data and picks the right sprite, level2 from type 4 picks the
     * middle one, and level3 from type 5 picks the left one.
     */
    private int level1;  // 关卡难度1
    private int level2;  // 关卡难度2
    private int level3;  // 关卡难度3

    /**
     * Display strings: a nonzero value gets a percent sign, so 15 becomes "15%", while zero stays
     * a plain "0".
     */
    String attackPercent = "";  // 攻击加成
    String critPercent = "";   // 暴击加成

    /**
     * Bound to the world's message box when this object is built; paintSelf draws it 400 px down,
     * and dispatchEvent hands touches to it.
     */
    private MessageBox panel = GameScreen.world.msgBox;  // 消息面板

    /**
     * Stays null until onShow creates it, so setSpriteFrames, onUpdate and paintSelf all rely on
     * onShow having run first.
     */
    private com.cyvolia.kvm.engine.sprite2.SpritePlayer spriteRight = null;  // 右侧精灵
    private com.cyvolia.kvm.engine.sprite2.SpritePlayer spriteMiddle = new com.cyvolia.kvm.engine.sprite2.SpritePlayer();
    private com.cyvolia.kvm.engine.sprite2.SpritePlayer spriteLeft = new com.cyvolia.kvm.engine.sprite2.SpritePlayer();
    /**
     * onUpdate lowers each millisecond count by 1000 per wall-clock second; onShow restarts each
     * timer from its count, and the cooldown timer also restarts when battle data or a cooldown
     * reset arrives.
     */
    private long cooldownMillis = 0L;       // 冷却毫秒数
    private CountdownTimer cooldownTimer = new CountdownTimer(false, false);
    private long remainingMillis = 0L;     // 剩余毫秒数
    private CountdownTimer remainingTimer = new CountdownTimer(false, true);

    /**
     * One reusable confirm dialog for each buy-prompt type 0, 1 and 2.
     */
    private ConfirmDialog buffDialogA = new ConfirmDialog();
    private ConfirmDialog buffDialogB = new ConfirmDialog();
    private ConfirmDialog buffDialogC = new ConfirmDialog();
    /**
     * Supplies the stroke width used while paintSelf draws the instant-challenge image.
     */
    private Oscillator effectAnimation = new Oscillator();  // 效果动画
    /**
     * lastEffectMillis marks the last one-second step of the effect, and effectElapsed adds up
     * those steps in 1000 ms units.
     */
    long lastEffectMillis = 0L;
    long nowMillis;                      // 当前毫秒
    private long effectElapsed = 0L;

    /**
     * The exit area is 65x65 in the top-right corner and the slots are 140x150 each; onHit
     * compares the touched widget to them by reference.
     */
    private com.cyvolia.kvm.engine.widget.PartButton exitButton;          // 退出按钮
    private com.cyvolia.kvm.engine.widget.PartButton[] bossSlots = new com.cyvolia.kvm.engine.widget.PartButton[3];  // Boss槽位
    /**
     * lastCooldownTickB and lastRemainingTick hold the time of the last 1000 ms step;
     * lastCooldownTickA and lastCooldownTick only hold the current time read in onUpdate.
     */
    private long lastCooldownTickA;
    private long lastCooldownTickB;
    private long lastRemainingTick;
    private long lastCooldownTick;

    /**
     * Set when the server sent the player's own group or role row; that row is then the last list
     * entry and is drawn on its own line.
     */
    private boolean groupRankShown;  // 是否显示组排名
    private boolean roleRankShown;   // 是否显示角色排名

    /**
     * Number of paints still to wait before pendingMessage is shown; zero means no message is
     * waiting.
     */
    int messageDelay = 0;  // 消息延迟计时

    /**
     * Hold RankEntry objects; paintSelf casts each element, so nothing else may be added.
     */
    ArrayList roleRanking = new ArrayList();     // 角色排名列表
    ArrayList groupRanking = new ArrayList();    // 组排名列表

    // 发送挑战 Boss 的协议
    // Send challenge boss protocol
    private static void sendChallengeMonster(byte bossType) {
        GameLog.log("客户端发送挑战怪物的消息");
        // Packet 13504 carries one byte, the boss type 5, 4 or 3 that onHit picks from the clicked
        // slot.
        com.cyvolia.kvm.engine.net.Message2 packet = PacketSender.newPacket(13504);
        packet.writeByte(bossType);
        ServerManager server = ServerManager.instance;
        ServerManager.sendToGame(packet);
    }

    // 设置精灵帧动画
    // Set sprite frame animation
    private void setSpriteFrames(int right, int middle, int left) {
        // Each level 1 to 3 maps to a fixed sprite id per position; any other level, including the
        // initial 0, loads nothing, so that sprite is left as it was.
        if (right == 1) {
            spriteRight.load(383);
        } else if (right == 2) {
            spriteRight.load(222);
        } else if (right == 3) {
            spriteRight.load(315);
        }
        if (middle == 1) {
            spriteMiddle.load(138);
        } else if (middle == 2) {
            spriteMiddle.load(177);
        } else if (middle == 3) {
            spriteMiddle.load(416);
        }
        if (left == 1) {
            spriteLeft.load(178);
        } else if (left == 2) {
            spriteLeft.load(56);
        } else if (left == 3) {
            spriteLeft.load(403);
        }
    }

    // 绘制多次文字
    // Draw text multiple times
    private static void drawTextTimes(Renderer g, String text, int times, int x, int y) {
        // Draws the same string at the same spot the given number of times; zero or a negative
        // count draws nothing.
        for (int i = 0; i < times; i++) {
            g.drawText(text, x, y, 0);
        }
    }

    // 发送购买Buff显示属性
    // Send buy buff display attribute
    static void sendBuyBuffDisplay(Byte buffType) {
        GameLog.log("客户端发送购买buff显示窗体属性", buffType.byteValue());
        // Packet 13501 carries one byte; buffType must not be null, because byteValue() is called
        // on it.
        com.cyvolia.kvm.engine.net.Message2 packet = PacketSender.newPacket(13501);
        packet.writeByte(buffType.byteValue());
        ServerManager server = ServerManager.instance;
        ServerManager.sendToGame(packet);
    }

    // 发送 Buff 按钮类型
    // Send buff button type
    static void sendBuffButtonType(Byte buffButtonType) {
        GameLog.log("buff按钮类型", buffButtonType.byteValue());
        // Packet 13502 is sent with 0 by BuyBuffListener0 and with 1 by BuyBuffListener1 when
        // their dialogs are confirmed.
        com.cyvolia.kvm.engine.net.Message2 packet = PacketSender.newPacket(13502);
        packet.writeByte(buffButtonType.byteValue());
        ServerManager server = ServerManager.instance;
        ServerManager.sendToGame(packet);
    }

    // 发送立即挑战
    // Send challenge now
    static void sendChallengeNow(Byte challengeType) {
        GameLog.log(" 客户端发送确定立即挑战的消息", challengeType.byteValue());
        // Packet 13503 is sent with 2 by BuyBuffListener2 once the type 2 buy dialog is confirmed.
        com.cyvolia.kvm.engine.net.Message2 packet = PacketSender.newPacket(13503);
        packet.writeByte(challengeType.byteValue());
        ServerManager server = ServerManager.instance;
        ServerManager.sendToGame(packet);
    }

    // 保存系统消息，稍后延迟显示
    // Store system message for delayed display
    public static void showSystemMessage(Packet reader) {
        // 读取消息但延迟显示 - 存储消息以在 BossBattle 中显示
        pendingMessage = "" + reader.readString();
        // The stored text only reaches the screen after startMessageTimer arms messageDelay, which
        // paintSelf then counts down.
        GameLog.log("   ------------------     " + pendingMessage);
    }

    // 若有弹出窗口正在显示，则全部关闭
    // Hide the popups if either of them is showing
    private static void resetEffects() {
        // Runs from onShow and from every paintSelf, so the world's status panel is closed
        // whenever this screen is shown or painted.
        if (GameScreen.world.statusPanel.isShowing()||GameScreen.world.statusPanel.isShowing()) {
         	 GameScreen.world.statusPanel.hide();

         	GameScreen.world.statusPanel.hide();
         }
    }

    // 清除排名
    // Clear ranking
    private void clearRankings() {
        // Both flags are dropped together with the lists, because they refer to the lists' last
        // entries.
        groupRanking.clear();
        roleRanking.clear();
        roleRankShown = false;
        groupRankShown = false;
    }

    // 设置战斗数据
    // Set battle data
    final void showBattleData(long remainingMs, long cooldownMs,
            int boss3, int boss1, int boss2,
            int lvl1, int lvl3, int lvl2,
            int attackPct, int critPct,
            ArrayList groupRank, ArrayList roleRank,
            boolean groupShown, boolean roleShown) {
        // The parameter order differs from the field order (boss3, boss1, boss2, then lvl1, lvl3,
        // lvl2), so callers must pass values in exactly this sequence.
        clearRankings();
        remainingMillis = remainingMs;
        cooldownMillis = cooldownMs;
        GameLog.log("设置数据后的时间>>>>>>>>>>>>>>>>>>>>>>>", Long.valueOf(cooldownMillis));
        boss3Remaining = boss3;
        boss1Remaining = boss1;
        boss2Remaining = boss2;
        level1 = lvl1;
        level2 = lvl2;
        level3 = lvl3;

        // Zero gives "0" and 25 gives "25%"; onReceiveBuffAttr and onReceiveBattleData format the
        // same way.
        if (attackPct != 0) {
            attackPercent = Integer.toString(attackPct) + "%";
        } else {
            attackPercent = "0";
        }

        if (critPct != 0) {
            critPercent = Integer.toString(critPct) + "%";
        } else {
            critPercent = "0";
        }

        // 复制组排名
        for (int i = 0; i < groupRank.size(); i++) {
            // Each entry is copied into a new RankEntry, so later changes to the caller's lists or
            // entries don't reach this screen.
            RankEntry entry = new RankEntry();
            entry.playName = ((RankEntry) groupRank.get(i)).playName;
            entry.rank = ((RankEntry) groupRank.get(i)).rank;
            entry.name = ((RankEntry) groupRank.get(i)).name;
            groupRanking.add(entry);
        }

        // 复制角色排名
        for (int i = 0; i < roleRank.size(); i++) {
            RankEntry entry = new RankEntry();
            entry.playName = ((RankEntry) roleRank.get(i)).playName;
            entry.rank = ((RankEntry) roleRank.get(i)).rank;
            entry.name = ((RankEntry) roleRank.get(i)).name;
            roleRanking.add(entry);
        }

        // Copied last, after the lists are filled, because clearRankings at the start set both
        // flags to false.
        groupRankShown = groupShown;
        roleRankShown = roleShown;
    }

    // 接收购买提示框
    // Receive buy prompt dialog
    public final void onReceiveBuyPrompt(Packet reader) {
        GameLog.log(" 接受服务器发过来的显示购买窗体提示的数据");
        // One type byte, then a string for types 0 to 2; any other type reads nothing more and
        // shows nothing.
        byte type = reader.readByte();
        if (type == 0) {
            String message0 = reader.readString();
            System.err.println(message0);
            // An empty message shows no dialog for types 0 and 1.
            if (!message0.equals("")) {
                buffDialogA.show("购买", message0, new BuyBuffListener0(this));
            }
        } else if (type == 1) {
            String message1 = reader.readString();
            if (!message1.equals("")) {
                buffDialogB.show("购买", message1, new BuyBuffListener1(this));
            }
        } else if (type == 2) {
            String message2 = reader.readString();
            GameLog.log(message2);
            // Type 2 offers the instant challenge only while the cooldown timer still runs; an
            // empty message or a finished timer instead stops the challenge effect and tells the
            // player the cooldown is already zero.
            if (!message2.equals("") && !cooldownTimer.isFinished()) {
                buffDialogC.show("购买", message2, new BuyBuffListener2(this));
            } else {
                resetChallengeState();
                MessageOverlay.show("冷却时间为0，赶紧挑战下一波恶魔吧！");
            }
        }
    }

    // 点击事件处理
    // Click handling
    @Override
    public final void onHit(com.cyvolia.kvm.engine.widget.Widget component, TouchEvent event) {
        super.onHit(component, event);
        // Leaving clears both rankings first, so isEmpty reports true afterwards; setShown(false)
        // then leads to onHide.
        if (exitButton == component) {
            clearRankings();
            GameLog.log("（离开）数据      ", Integer.valueOf(groupRanking.size()));
            GameLog.log("（离开）数据      ", Integer.valueOf(roleRanking.size()));
            setShown(false);
        } else if (bossSlots[0] == component) {
            sendChallengeMonster((byte) 5);
        } else if (bossSlots[1] == component) {
            sendChallengeMonster((byte) 4);
        } else if (bossSlots[2] == component) {
            sendChallengeMonster((byte) 3);
        }
    }

    // 渲染
    // Render
    @Override
    protected final void paintSelf(Renderer g, int offsetX, int offsetY, int anchor) {
        super.paintSelf(g, offsetX, offsetY, anchor);
        // The background is drawn at the top-left corner; the exit image is right-aligned in the
        // same corner that onShow gives exitButton.
        SpriteImage bg = com.cyvolia.kvm.engine.cache.ImageCache.get(4644);
        if (bg != null) {
            bg.drawFrame(g, offsetX, offsetY, 0);
        }
        SpriteImage exitBtn = com.cyvolia.kvm.engine.cache.ImageCache.get(3467);
        if (exitBtn != null) {
            exitBtn.drawFrame(g, offsetX + width - exitBtn.getImageWidth(), 5 + offsetY, 0);
        }
        resetEffects();
        // The message box is drawn before the labels, so the text painted below lies on top of it.
        panel.updateLines(0);
        panel.draw(g, offsetX, 400 + offsetY);
        g.setColor(65280);
        drawTextTimes(g, "点击头像进入战斗", 4, 245 + offsetX, 100 + offsetY);
        g.setColor(13408528);
        g.setPalette(TextMetrics.forSize(18));
        drawTextTimes(g, "当前武将加成:攻击", 4, 320 + offsetX, 40 + offsetY);
        drawTextTimes(g, "暴击", 4, 525 + offsetX, 40 + offsetY);
        g.setColor(65331);
        g.setPalette(TextMetrics.forSize(20));
        drawTextTimes(g, attackPercent, 4, 475 + offsetX, 40 + offsetY);
        drawTextTimes(g, critPercent, 4, 565 + offsetX, 40 + offsetY);
        g.setPalette(TextMetrics.forSize(20));
        g.setColor(16711731);
        // A seconds part below 10 is drawn 5 px further right than a two-digit one: 7 starts at x
        // 440, while 42 starts at x 435.
        if (cooldownTimer.secondsPart() < 10) {
            drawTextTimes(g, cooldownTimer.toString(), 2, 440 + offsetX, 68 + offsetY);
        } else {
            drawTextTimes(g, cooldownTimer.toString(), 2, 435 + offsetX, 68 + offsetY);
        }
        drawTextTimes(g, "秒", 2, 460 + offsetX, 68 + offsetY);
        g.setPalette(TextMetrics.forSize(18));
        g.setColor(16777011);
        g.drawText("剩余时间", 620 + offsetX, 15 + offsetY, 0);
        g.setColor(52224);
        g.drawText(remainingTimer.toString(), 700 + offsetX, 15 + offsetY, 0);
        g.setColor(-1);
        g.setPalette(TextMetrics.forSize(18));
        drawTextTimes(g, "挑战冷却时间", 4, 320 + offsetX, 68 + offsetY);
        // Columns are about 190 px apart, lining up with the slots that onShow places at x 45, 235
        // and 425.
        for (int i = 0; i < 3; i++) {
            g.setColor(3381759);
            g.setPalette(TextMetrics.forSize(18));
            drawTextTimes(g, bossNames[i], 4, 65 + offsetX + i * 190, offsetY + 334);
            // The width of the count label gives the x offset where the number itself starts.
            int nameWidth = TextMetrics.forSize(18).measureString("怪物数量 : ");
            g.setColor(-1);
            if (i == 0) {
                g.setPalette(TextMetrics.forSize(18));
                drawTextTimes(g, "怪物数量 : ", 4, 65 + offsetX + i * 188, offsetY + 354);
                g.setColor(65331);
                // Slot 0 shows the type 5 count, slot 1 the type 4 count and slot 2 the type 3
                // count.
                drawTextTimes(g, String.valueOf(boss1Remaining), 2, nameWidth + (68 + offsetX + i * 188), offsetY + 354);
            } else if (i == 1) {
                g.setPalette(TextMetrics.forSize(18));
                drawTextTimes(g, "怪物数量 : ", 4, 65 + offsetX + i * 190, offsetY + 354);
                g.setColor(65331);
                drawTextTimes(g, String.valueOf(boss2Remaining), 2, nameWidth + (68 + offsetX + i * 192), offsetY + 354);
            } else if (i == 2) {
                g.setPalette(TextMetrics.forSize(18));
                drawTextTimes(g, "怪物数量 : ", 4, 68 + offsetX + i * 188, offsetY + 354);
                g.setColor(65331);
                drawTextTimes(g, String.valueOf(boss3Remaining), 2, nameWidth + (68 + offsetX + i * 188), offsetY + 354);
            }
            // The left, middle and right sprites sit over slots 0, 1 and 2, at x 115, 310 and 490.
            spriteLeft.draw(g, offsetX + 115, offsetY + 280);
            spriteMiddle.draw(g, 110 + (offsetX + 200), offsetY + 280);
            spriteRight.draw(g, 110 + (offsetX + 380), offsetY + 280);
            if (instantChallengeActive) {
                // effectElapsed rises by 1000 per second in onUpdate, so the image is shown while
                // it is 0 to 5000; at 6000 the cache is released and the effect ends.
                if (effectElapsed <= 5000L) {
                    int prevStroke = g.getStrokeWidth();
                    g.setStrokeWidth(effectAnimation.advance(5));
                    SpriteImage effectImage = com.cyvolia.kvm.engine.cache.ImageCache.get(3019);
                    if (effectImage != null) {
                        effectImage.drawFrame(g, offsetX + 400, offsetY + 390, 0);
                    }
                    g.setStrokeWidth(prevStroke);
                } else {
                    com.cyvolia.kvm.engine.cache.ImageCache.release();
                    instantChallengeActive = false;
                    effectElapsed = 0L;
                }
            }
            int groupCount = groupRanking.size();
            if (groupCount > 0) {
                // The player's own group row is drawn alone at y 215 and then removed from the
                // count, so the top list skips it.
                if (groupRankShown) {
                    g.setColor(65382);
                    g.drawText("" + Integer.toString(((RankEntry) groupRanking.get(groupCount - 1)).rank), 620 + offsetX, 215 + offsetY, 0);
                    g.drawText("" + ((RankEntry) groupRanking.get(groupCount - 1)).playName, 645 + offsetX, 215 + offsetY, 0);
                    g.drawText("" + Integer.toString(((RankEntry) groupRanking.get(groupCount - 1)).name), 750 + offsetX, 215 + offsetY, 0);
                    groupCount--;
                }
                // At most five rows, j 0 to 4, are drawn 25 px apart from y 85, each coloured by
                // place; j 5 ends the loop. With seven entries and the flag set, entry 6 is drawn
                // at y 215 and entries 0 to 4 above it.
                for (int j = 0; j < groupCount; j++) {
                    int x = 620 + offsetX;
                    int y = 85 + offsetY + j * 25;
                    if (j == 0) {
                        g.setColor(16711935);
                    } else if (j == 1) {
                        g.setColor(52479);
                    } else if (j == 2) {
                        g.setColor(16777011);
                    } else if (j == 3) {
                        g.setColor(16777215);
                    } else {
                        if (j != 4) {
                            break;
                        }
                        g.setColor(16777215);
                    }
                    // The three columns are rank at x, the string name at x + 25 and the int field
                    // at x + 130.
                    g.drawText("" + Integer.toString(((RankEntry) groupRanking.get(j)).rank), x, y, 0);
                    g.drawText("" + ((RankEntry) groupRanking.get(j)).playName, x + 25, y, 0);
                    String nameStr = "" + Integer.toString(((RankEntry) groupRanking.get(j)).name);
                    x += 130;
                    g.drawText(nameStr, x, y, 0);
                }
            }
            int roleCount = roleRanking.size();
            if (roleCount > 0) {
                // Same layout as the group list: the own row goes to y 440, and the top rows start
                // at y 310.
                if (roleRankShown) {
                    g.setColor(65382);
                    g.drawText("" + Integer.toString(((RankEntry) roleRanking.get(roleCount - 1)).rank), 620 + offsetX, 440 + offsetY, 0);
                    g.drawText("" + ((RankEntry) roleRanking.get(roleCount - 1)).playName, 645 + offsetX, 440 + offsetY, 0);
                    g.drawText("" + Integer.toString(((RankEntry) roleRanking.get(roleCount - 1)).name), 750 + offsetX, 440 + offsetY, 0);
                    roleCount--;
                }
                for (int j = 0; j < roleCount; j++) {
                    int x = 620 + offsetX;
                    int y = 310 + offsetY + j * 25;
                    if (j == 0) {
                        g.setColor(16711935);
                    } else if (j == 1) {
                        g.setColor(52479);
                    } else if (j == 2) {
                        g.setColor(16777011);
                    } else if (j == 3) {
                        g.setColor(16777215);
                    } else {
                        if (j != 4) {
                            break;
                        }
                        g.setColor(16777215);
                    }
                    g.drawText("" + Integer.toString(((RankEntry) roleRanking.get(j)).rank), x, y, 0);
                    g.drawText("" + ((RankEntry) roleRanking.get(j)).playName, x + 25, y, 0);
                    String nameStr = "" + Integer.toString(((RankEntry) roleRanking.get(j)).name);
                    x += 130;
                    g.drawText(nameStr, x, y, 0);
                }
            }
        }
        // 延迟显示系统消息
        if (messageDelay > 0) {
            // startMessageTimer sets 10; the ninth paint brings it to 1, which shows
            // pendingMessage and clears it, and the tenth paint brings it to 0 and stops.
            messageDelay--;
            if (messageDelay == 1) {
                MessageOverlay.show(pendingMessage);
                pendingMessage = null;
            }
        }
    }

    @Override
    public final boolean dispatchEvent(TouchEvent event) {
        // The parent receives every event first; only the branch below decides the returned value.
        super.dispatchEvent(event);
        if (!(0.0f < event.x) && !(event.x < 72.0)) {
            return super.dispatchEvent(event);
        } else {
            return panel.handleTouch(event);
        }
    }

    @Override
    public final void onShow() {
        resetEffects();
        // Fixed 800x480 layout, centred; the exit area's position further down uses this width and
        // lands at x 735.
        setSize(800, 480);
        centerOnScreen();
        // The three buttons are built only on the first show; later shows reuse them and only set
        // their positions and text again.
        if (bossButton0 == null) {
            clickHandler = new MenuClickListener(this, (byte) 0);
            bossButton0 = new TextLabel2();
            bossButton0.setFrameIds(2126, 5417);
            bossButton0.onAttach(clickHandler);
            addChild(bossButton0);
            bossButton1 = new TextLabel2();
            bossButton1.setFrameIds(2529, 2194);
            bossButton1.onAttach(clickHandler);
            addChild(bossButton1);
            clearCooldownButton = new TextLabel2();
            clearCooldownButton.setFrameIds(5478, 2461);
            clearCooldownButton.onAttach(clickHandler);
            addChild(clearCooldownButton);
        }
        // New sprites are made on every show because onHide disposes them; their frames then
        // follow the stored levels.
        spriteRight = new com.cyvolia.kvm.engine.sprite2.SpritePlayer();
        spriteRight.init();
        spriteMiddle = new com.cyvolia.kvm.engine.sprite2.SpritePlayer();
        spriteMiddle.init();
        spriteLeft = new com.cyvolia.kvm.engine.sprite2.SpritePlayer();
        spriteLeft.init();
        setSpriteFrames(level1, level2, level3);
        bossButton0.setPosition(26, 17);
        // bossButton1 starts 54 px plus the width of bossButton0 from the left edge, in the same
        // row.
        bossButton1.setPosition(34 + bossButton0.getWidth() + 20, 17);
        clearCooldownButton.setTextWithColor("清除冷却时间", 16777215);
        clearCooldownButton.setPosition(420, 410);
        // With the step stamps at 0, the first onUpdate after a show takes a 1000 ms step at once,
        // since the current time minus 0 exceeds 1000.
        lastRemainingTick = 0L;
        lastCooldownTickB = 0L;
        // Both countdowns restart from the stored counts that onUpdate lowered and that incoming
        // data replaced.
        cooldownTimer.startMillis(cooldownMillis);
        remainingTimer.startMillis(remainingMillis);
        // The exit area, the boss slots and the buttons are created and added once.
        if (exitButton == null) {
            exitButton = new com.cyvolia.kvm.engine.widget.PartButton();
            exitButton.setSize(65, 65);
            exitButton.setPosition(width - exitButton.getWidth(), 0);
            addChild(exitButton);
        }
        for (int i = 0; i < bossSlots.length; i++) {
            if (bossSlots[i] == null) {
                bossSlots[i] = new com.cyvolia.kvm.engine.widget.PartButton();
                bossSlots[i].setSize(140, 150);
                // Slots are placed at x 45, 235 and 425 and y 140; onHit maps them to boss types
                // 5, 4 and 3.
                bossSlots[i].setPosition(i * 190 + 45, 140);
                addChild(bossSlots[i]);
            }
        }
    }

    @Override
    protected final void onUpdate(int deltaMs) {
        // Called on every update, so a level changed by incoming battle data swaps the sprite
        // while the screen is open.
        setSpriteFrames(level1, level2, level3);
        spriteRight.tick();
        spriteMiddle.tick();
        spriteLeft.tick();
        // The first update after activation steps at once, because lastEffectMillis is 0; turning
        // the effect off zeroes all three values, so the next activation starts fresh.
        if (instantChallengeActive) {
            nowMillis = System.currentTimeMillis();
            if (nowMillis - lastEffectMillis >= 1000L) {
                lastEffectMillis = nowMillis;
                effectElapsed += 1000L;
            }
        } else {
            nowMillis = 0L;
            lastEffectMillis = 0L;
            effectElapsed = 0L;
        }
        // Counting stops only when the timer reports finished and the count is at or below zero;
        // otherwise the count drops by 1000 each time at least 1000 ms of wall clock has passed
        // since the last step.
        if (cooldownTimer.isFinished() && cooldownMillis <= 0L) {
            // 时间到且无剩余
        } else {
            lastCooldownTickA = System.currentTimeMillis();
            if (lastCooldownTickA - lastCooldownTickB >= 1000L) {
                lastCooldownTickB = lastCooldownTickA;
                cooldownMillis -= 1000L;
            }
        }
        // Same one-second stepping for the remaining-time count, with its own stamps.
        if (remainingTimer.isFinished() && remainingMillis <= 0L) {
            // 时间到且无剩余
        } else {
            lastCooldownTick = System.currentTimeMillis();
            if (lastCooldownTick - lastRemainingTick >= 1000L) {
                lastRemainingTick = lastCooldownTick;
                remainingMillis -= 1000L;
            }
        }
    }

    public final void onReceiveBuffAttr(Packet reader) {
        GameLog.log(" 接收服务器发过来的最新购买buff属性的数据");
        // One type byte, then an int value; type 0 rewrites the attack text, type 1 the crit text,
        // and other types are read and ignored.
        byte attrType = reader.readByte();
        int attrValue = reader.readInt();
        GameLog.log("购买属性类型", attrType);
        GameLog.log("当前属性最新值", Integer.valueOf(attrValue));
        if (attrType == 0) {
            attackPercent = Integer.toString(attrValue);
            if (attrValue != 0) {
                attackPercent = attackPercent + "%";
            }
        } else if (attrType == 1) {
            critPercent = Integer.toString(attrValue);
            if (attrValue != 0) {
                critPercent = critPercent + "%";
            }
        }
    }

    public final void onCooldownReset(Packet reader) {
        // Only a result of 0 zeroes the cooldown and restarts its timer at 0; any other value
        // leaves the countdown running.
        int result = reader.readInt();
        if (result == 0) {
            cooldownMillis = 0L;
            cooldownTimer.startMillis(cooldownMillis);
        }
    }

    @Override
    public final void onHide() {
        clearRankings();
        // The image cache is released eight times, and the sprites are disposed here and rebuilt
        // by the next onShow.
        com.cyvolia.kvm.engine.cache.ImageCache.release();
        com.cyvolia.kvm.engine.cache.ImageCache.release();
        com.cyvolia.kvm.engine.cache.ImageCache.release();
        com.cyvolia.kvm.engine.cache.ImageCache.release();
        com.cyvolia.kvm.engine.cache.ImageCache.release();
        com.cyvolia.kvm.engine.cache.ImageCache.release();
        com.cyvolia.kvm.engine.cache.ImageCache.release();
        com.cyvolia.kvm.engine.cache.ImageCache.release();
        spriteRight.dispose();
        spriteMiddle.dispose();
        spriteLeft.dispose();
    }

    // 接收战斗数据
    // Receive battle data
    public final void onReceiveBattleData(Packet reader) {
        GameLog.log("---------------------------------------------------------------------");
        // Both lists and flags are cleared before reading, so each battle-data packet replaces the
        // rankings completely.
        clearRankings();
        GameLog.log("（挑战怪物关卡）数据", Integer.valueOf(groupRanking.size()));
        GameLog.log("（挑战怪物关卡）数据", Integer.valueOf(roleRanking.size()));
        // Layout: long cooldown, byte boss type, int level, int bonus, int remaining count, then
        // the group list, the own group row, the role list and the own role row.
        cooldownMillis = reader.readLong();
        GameLog.log("挑战怪物关卡）数据  挑战冷却时间(毫秒)", Long.valueOf(cooldownMillis));
        cooldownTimer.startMillis(cooldownMillis);
        byte bossType = reader.readByte();
        int bossLevel = reader.readInt();
        GameLog.log("关卡难度", Integer.valueOf(bossLevel));
        int attrValue = reader.readInt();
        int bossRemain = reader.readInt();
        GameLog.log("协议类型", bossType);
        GameLog.log("当前属性最新值", Integer.valueOf(attrValue));
        GameLog.log("怪物当前剩余数量", Integer.valueOf(bossRemain));
        // Type 3 also carries the attack bonus and type 4 the crit bonus, while type 5 updates
        // only its level and count; any other type reads the same fields and stores none of them.
        if (bossType == 3) {
            GameLog.log("//独眼巨人.....................");
            attackPercent = Integer.toString(attrValue);
            if (attrValue != 0) {
                attackPercent = attackPercent + "%";
            }
            boss3Remaining = bossRemain;
            level1 = bossLevel;
            GameLog.log("怪物 //独眼巨人当前剩余数量", Integer.valueOf(bossRemain));
        } else if (bossType == 4) {
            GameLog.log("////远古吸血鬼.....................");
            critPercent = Integer.toString(attrValue);
            if (attrValue != 0) {
                critPercent = critPercent + "%";
            }
            level2 = bossLevel;
            boss2Remaining = bossRemain;
            GameLog.log("怪物//远古吸血鬼当前剩余数量", Integer.valueOf(boss2Remaining));
        } else if (bossType == 5) {
            GameLog.log("/ //灭世魔龙.....................");
            level3 = bossLevel;
            boss1Remaining = bossRemain;
            GameLog.log("怪物//灭世魔龙当前剩余数量", Integer.valueOf(boss1Remaining));
        }
        // 读取组排名
        while (true) {
            // Each entry is an int rank, a string and an int; a rank of -1 ends the list without
            // reading more.
            RankEntry entry = new RankEntry();
            entry.rank = reader.readInt();
            if (entry.rank == -1) {
                break;
            }
            entry.playName = reader.readString();
            entry.name = reader.readInt();
            GameLog.log("排行数据    " + Integer.toString(entry.rank) + "    " + entry.playName);
            groupRanking.add(entry);
        }
        // A rank of 0 or below means there is no own row and nothing more is read; a positive rank
        // reads the string and int, appends the row last and sets the flag that paintSelf uses to
        // draw it apart.
        RankEntry currentGroup = new RankEntry();
        currentGroup.rank = reader.readInt();
        GameLog.log("所在军团名次>>>>>>>>>>>>", Integer.valueOf(currentGroup.rank));
        if (currentGroup.rank > 0) {
            groupRankShown = true;
            currentGroup.playName = reader.readString();
            currentGroup.name = reader.readInt();
            groupRanking.add(currentGroup);
        }
        // 读取角色排名
        while (true) {
            // The role list uses the same -1-terminated format as the group list.
            RankEntry entry = new RankEntry();
            entry.rank = reader.readInt();
            if (entry.rank == -1) {
                break;
            }
            entry.playName = reader.readString();
            entry.name = reader.readInt();
            roleRanking.add(entry);
            GameLog.log("角色名次     " + Integer.toString(entry.rank) + "    " + entry.playName);
        }
        // The own role row is read like the own group row: it is present only for a positive rank
        // and appended last.
        RankEntry currentRole = new RankEntry();
        currentRole.rank = reader.readInt();
        GameLog.log("当前角色名次       ", Integer.valueOf(currentRole.rank));
        if (currentRole.rank > 0) {
            roleRankShown = true;
            currentRole.playName = reader.readString();
            currentRole.name = reader.readInt();
            roleRanking.add(currentRole);
        }
    }

    final void resetChallengeState() {
        // Stops the instant-challenge effect; called when a type 2 prompt cannot be offered and
        // from closeAndUnlock.
        effectElapsed = 0L;
        instantChallengeActive = false;
    }

    public final void enableInstantChallenge() {
        GameLog.log("重置立即挑战冷却时间成功");
        // Starts the effect, which paintSelf shows until onUpdate has counted six one-second
        // steps.
        instantChallengeActive = true;
    }

    public final void startMessageTimer() {
        // Ten paints give pendingMessage a short delay; the overlay appears on the ninth.
        messageDelay = 10;
    }

    public final void closeAndUnlock() {
        resetChallengeState();
        clearRankings();
        // Clears state on this object, then disables the shared GameScreen.bossBattle.
        GameScreen.bossBattle.setEnabled(false);
    }

    /**
     * True once the boss screen was left: the exit button and the end of the event clear both
     * rankings, which the event data (showBattleData) fills while it runs.
     */
    public final boolean isEmpty() {
        return roleRanking.isEmpty() && groupRanking.isEmpty();
    }

    /**
     * Back from a boss fight (result type 8): the boss screen opens again with the data it holds.
     */
    public final void openPay() {
        setShown(true);
    }

}
