/*
 * Runs a scripted battle view. Packets load the scene and two sides of combatants, then update
 * reads a byte script one opcode per frame, making units attack, animate, take damage or die, and
 * pausing while moves, timers and effects finish. A static state field drives updating, drawing
 * and input: IDLE after loading, TURN while the script plays, WAIT during a story scene, DONE
 * while the HUD finishes, REPORT while the ResultScreen shows, and CLOSING while the result script
 * is still awaited. The usual order is loadBattleData, loadBattle, startScript, then queueScript.
 * Opcode -1 or a tap hands the pending script to the controller through advanceTurn, and onHide
 * frees what the battle loaded. The public members at the end only forward to these methods.
 */
package com.solnonia.arena2;

import com.solnonia.KnightGameLogic;
import com.solnonia.LoadingTransition;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.actor.ChatBubble;
import com.solnonia.actor.EntityTracker;
import com.solnonia.actor.Hero;
import com.solnonia.config.CountdownTimer;
import com.solnonia.dispatch.PacketRouter;
import com.solnonia.dispatch.handlers.BattlePacketHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.sprite.Trigger;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One battle view, shared between normal battles reached by id, arena battles and replays;
 * battleType and controller.type choose how the scene is placed.
 */
public final class ArenaScreen extends WidgetNode {
    // Battle state machine
    private static final int STATE_IDLE = -1;
    /**
     * STATE_TURN is the only state that reads the script and runs the countdown; onHit, onInput
     * and update all check for it.
     */
    private static final int STATE_TURN = 0;
    private static final int STATE_WAIT = 1;
    private static final int STATE_DONE = 2;
    private static final int STATE_REPORT = 3;
    private static final int STATE_CLOSING = 4;

    /**
     * Screen-shake parameters set by opcode 20: direction 0 to 4, frames left, and the pixel size
     * of one swing; static, so shared by every instance.
     */
    private static int moveDirection;
    private static int moveSteps;
    private static int moveStep;
    /**
     * Besides the STATE_ constants, the literal -2 marks a battle being requested or torn down;
     * update and paintSelf have no case for it, and onInput ignores touches while it holds.
     */
    private static int state;

    /**
     * Current shake displacement; paintSelf subtracts it from the scene position, and it returns
     * to 0 when the shake ends.
     */
    public static int offsetX;
    public static int offsetY;

    /**
     * Combatants kept for reuse across battles: loadBattle takes entry i for the i-th unit and
     * only appends when the pool is too short, so the pool never shrinks.
     */
    private List unitPool;
    /**
     * Units of the current battle, sorted by slot at the end of loadBattle; onHide empties it but
     * leaves the objects in unitPool.
     */
    private List units;
    /**
     * Slot number to Combatant; every script opcode that names a unit looks it up here.
     */
    private IntMap unitMap;
    /**
     * Turn script read by update; it is set by startScript and closed in onHide.
     */
    private DataReader currentScript;
    /**
     * Result script from queueScript, handed to controller.loadData by advanceTurn; while it is
     * null, advanceTurn parks the view in STATE_CLOSING.
     */
    private DataReader pendingScript;
    private Trigger sceneMap;

    private int battleId;
    public ResultScreen controller;
    /**
     * Frames the script reader still has to pause; opcodes 3, 6, 9 and 28 add to it and update
     * counts it down once per frame.
     */
    private int waitFrames;

    /**
     * Unit drawn last within its row, so it stays on top while it attacks.
     */
    Combatant selectedUnit;
    /**
     * While set, script reading pauses until this unit reports isMoveDone.
     */
    Combatant actingUnit;
    /**
     * While set, script reading pauses until this unit's sprite shows a frame index other than
     * targetId.
     */
    Combatant targetUnit;
    int targetId;
    /**
     * Effects that must finish before the script continues; created lazily by opcode 25 and
     * emptied by resetTurn and loadBattle.
     */
    List effects;

    Burst hud;
    TextLabel2 messagePanel;
    /**
     * Set once the countdown has run out; from then on a tap on messagePanel ends the turn.
     */
    boolean waiting;
    /**
     * Seconds given to the countdown by startScript; read from the first battle packet and clamped
     * to zero or more.
     */
    public int battleSpeed;
    /**
     * Chooses what onHide does: true frees images, banners, scene and controller, false only
     * clears controller state.
     */
    boolean battleLoaded;
    /**
     * 0 and 1 are battles requested by id, 5 and 6 are arena battles or replays, which paintSelf
     * centers on screen; leaveBattle sets -1.
     */
    byte battleType;

    /**
     * Music that was playing when the view was shown, restored by setShown(false).
     */
    int savedFlag;
    int bonusCounter;
    /**
     * Turn timer shown in messagePanel; when it finishes, waiting becomes true.
     */
    CountdownTimer countdown;

    /**
     * Optional banners from loadBattle, drawn at the top-left and top-right corners with their
     * texts; null when the packet gives sprite id -1.
     */
    SpritePlayer topBanner;
    String topText;
    SpritePlayer bottomBanner;
    String bottomText;

    public ArenaScreen() {
        currentScript = null;
        unitPool = null;
        units = null;
        unitMap = null;
        pendingScript = null;
        sceneMap = null;
        battleId = 0;
        controller = null;

        waitFrames = 0;
        selectedUnit = null;
        actingUnit = null;
        targetUnit = null;
        targetId = 0;
        effects = null;
        messagePanel = null;
        waiting = false;
        battleSpeed = 0;
        battleLoaded = false;
        battleType = 0;
        savedFlag = 0;
        bonusCounter = 0;
        countdown = new CountdownTimer(false, false);
        topBanner = null;
        topText = null;
        bottomBanner = null;
        bottomText = null;
        // The pool starts with room for 18 combatants; it still grows if a battle brings more.
        unitPool = new ArrayList(18);
        units = new ArrayList();
        unitMap = new IntMap();
        // The result screen gets this view so it can call back into it.
        controller = new ResultScreen(this);
        hud = new Burst();
        sceneMap = new Trigger();
        interactive = false;
        suspended = true;
        // Spacings are laid out for an 800x480 screen and scaled up on larger screens. Integer
        // division turns 480 / 100 into 4, so a 720-pixel-high screen gives layerSpacing 720 / 4 =
        // 180. A 1280-pixel-wide screen gives columnSpacing 1280 / (800 / 100) = 160. Smaller
        // screens keep the base values.
        Combatant.columnSpacing = 100;
        Combatant.rowSpacing = 50;
        Combatant.layerSpacing = 100;
        if (EngineDispatcher.getScreenHeight() > 480)
            Combatant.layerSpacing = EngineDispatcher.getScreenHeight() / (480 / Combatant.layerSpacing);

        if (EngineDispatcher.getScreenWidth() > 800)
            Combatant.columnSpacing = EngineDispatcher.getScreenWidth() / (800 / Combatant.columnSpacing);

        messagePanel = new TextLabel2();
        messagePanel.setFrameIds(2737, 2920);
        messagePanel.setTextSize(24);
        // The panel is centered horizontally, then moved 30 pixels right and placed 10 pixels
        // above the bottom edge.
        messagePanel.setPosition((EngineDispatcher.getScreenWidth() - messagePanel.getWidth()) / 2 + 30, EngineDispatcher.getScreenHeight() - messagePanel.getHeight() - 10);
        addChild(messagePanel);
    }

    /**
     * Clears every condition that makes update pause, so the next frame in STATE_TURN reads an
     * opcode at once; onHide and restart depend on this.
     */
    private void resetTurn() {
        waiting = false;
        selectedUnit = null;
        actingUnit = null;
        targetUnit = null;
        targetId = 0;
        if (effects != null) effects.clear();
        waitFrames = 0;
    }

    private void updateUnits() {
        for (int i = 0; i < units.size(); i++) ((Combatant) units.get(i)).update();
    }

    /**
     * With a result script present, the controller loads it and one side's units start dying. If
     * the controller reports the left side, units not facing left die, otherwise units facing left
     * die. tryAdvance may then start a story scene (STATE_WAIT). If it does not, checkEnd may move
     * to STATE_DONE; the result is shown at once unless checkEnd moved on and the countdown has
     * not run out. Without a result script, the loading screen is shown and STATE_CLOSING waits
     * for queueScript to call this again.
     */
    private boolean advanceTurn() {
        if (pendingScript != null) {
            controller.loadData(pendingScript);

            for (int i = 0; i < units.size(); i++) {
                Combatant unit = (Combatant) units.get(i);
                if (controller.isLeftSide()) {
                    if (!unit.facingLeft) unit.startDeath();
                } else if (unit.facingLeft) unit.startDeath();
            }

            tryAdvance();
            if (state != STATE_WAIT && (!checkEnd() || waiting)) showResult();
        } else {
            GameSession.loadingScreen.show("");
            state = STATE_CLOSING;
        }
        return true;
    }

    /**
     * Draws only the units whose home row is this group. When the selected unit belongs to the
     * row, the others are drawn first and the selected one last, so it overlaps its neighbours.
     */
    private void drawGroup(Renderer screen, int layer, int group) {
        if (selectedUnit != null && group == selectedUnit.getHomeRow()) {
            for (int i = 0; i < units.size(); i++) {
                Combatant unit = (Combatant) units.get(i);
                if (unit.getSlot() != selectedUnit.getSlot() && unit.getHomeRow() == group) {
                    controller.isLeftSide();
                    unit.render(screen, layer);
                }
            }
            selectedUnit.render(screen, layer);
        } else {
            for (int i = 0; i < units.size(); i++) {
                Combatant unit = (Combatant) units.get(i);
                if (unit.getHomeRow() == group) {
                    controller.isLeftSide();
                    unit.render(screen, layer);
                }
            }
        }
    }

    /**
     * Rows are drawn 0, 1, 2, so units in later rows cover those in earlier ones. Each banner is
     * moved inward by the absolute value of its sprite offset plus 5 pixels, so the sprite stays
     * fully on screen. Its text goes 10 pixels above that point, and update advances its animation
     * once per painted frame.
     */
    private void drawBattle(Renderer g, int layer) {
        drawGroup(g, layer, 0);
        drawGroup(g, layer, 1);
        drawGroup(g, layer, 2);

        if (topBanner != null) {
            int x = Math.abs(topBanner.getOffsetX()) + 5;
            int y = Math.abs(topBanner.getOffsetY()) + 5;
            topBanner.draw(g, x, y);
            topBanner.update();
            KnightGameLogic.drawTextOutline(g, topText, 10, y - 10, 0, 0, 16777215);
        }

        if (bottomBanner != null) {
            int x = EngineDispatcher.getScreenWidth() - 5 - Math.abs(bottomBanner.getOffsetX());
            int y = Math.abs(bottomBanner.getOffsetY()) + 5;
            bottomBanner.draw(g, x, y);
            bottomBanner.update();
            KnightGameLogic.drawTextOutline(g, bottomText, EngineDispatcher.getScreenWidth() - 10, y - 10, 8, 0, 16777215);
        }
    }

    /**
     * The script must name only slots that loadBattle stored here; the opcode handlers use the
     * result without a null check.
     */
    private Combatant getUnit(int key) {
        return (Combatant) unitMap.get(key);
    }

    /**
     * Only when the HUD is active and the controller reports the left side does the view enter
     * STATE_DONE and start the HUD's next step; update then waits for hud.allFinished before
     * showing the result.
     */
    private boolean checkEnd() {
        if (hud.isActive() && controller.isLeftSide()) {
            state = STATE_DONE;
            hud.advance();
            return true;
        }
        return false;
    }

    /**
     * A story scene is started only when the controller holds bonuses; it is given 2 for the left
     * side and 1 otherwise, and STATE_WAIT is set only if it really started. Any exception is
     * printed and swallowed, so the battle goes on to the result.
     */
    private boolean tryAdvance() {
        try {
            if (controller.bonusCount > 0 && GameScreen.storyScene.start(controller.isLeftSide() ? 2 : 1)) state = STATE_WAIT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * State -2 keeps update and paintSelf idle until the first reply arrives. Types 0 and 1 send
     * the id cast to an int, types 5 and 6 send the full long under another packet code; any other
     * type shows nothing and sends nothing.
     */
    public final void enterBattle(byte type, long id) {
        state = -2;
        battleType = type;

        if (type == 1 || type == 0) {
            LoadingTransition.INSTANCE.showWithProgress("正在进入战斗，请稍后...", 0);
            battleId = (int) id;
            int toid = battleId;
            Message2 packet = PacketRouter.createBuffer(1901);
            packet.writeInt(toid);
            ServerManager.instance.sendToGame(packet);
        } else if (type == 5 || type == 6) {
            LoadingTransition.INSTANCE.showWithProgress("正在进入竞技场，请稍后...", 0);
            Message2 marked = PacketSender.newPacket(1909);
            marked.writeLong(id);
            ServerManager.instance.sendToGame(marked);
        }
    }

    /**
     * First reply: one byte of countdown seconds, with negatives raised to 0. Showing the view
     * switches the music through setShown, and the loading screen stays up until startScript hides
     * it.
     */
    public final void loadBattleData(Packet data) {
        battleSpeed = data.readByte();
        if (battleSpeed < 0) battleSpeed = 0;
        setShown(true);
        GameSession.loadingScreen.show("");
        EngineDispatcher.markReady();
    }

    @Override
    public final void onHit(Widget source, TouchEvent e) {
        if (messagePanel == source && state == STATE_TURN) {
            if (!waiting) {
                if (countdown.totalSeconds() > 1)
                    MessageOverlay.show("\u5347\u7ea7VIP\u5373\u53ef\u51cf\u5c11\u7b49\u5f85\u65f6\u95f4\u54e6\uff01");
                else
                    MessageOverlay.show("\u8bf7\u8010\u5fc3\u7b49\u5f85\uff01");
            } else {
                messagePanel.setVisible(false);
                advanceTurn();
            }
        }
    }

    @Override
    public final void paintSelf(Renderer screen, int x, int y, int layer) {
        int drawX, drawY;
        if (battleType == 5 || battleType == 6 || controller.type == 8) {
            drawX = (EngineDispatcher.getScreenWidth() - sceneMap.getWidth()) / 2 - offsetX;
            drawY = (EngineDispatcher.getScreenHeight() - sceneMap.getHeight()) / 2 - offsetY;
        } else {
            drawX = GameScreen.gameObjects.getOriginX() - GameScreen.gameObjects.getScrollX() - offsetX;
            drawY = GameScreen.gameObjects.getOriginY() - GameScreen.gameObjects.getScrollY() - offsetY;
            if (EngineDispatcher.getScreenWidth() + drawX < 0) {
                drawX = (EngineDispatcher.getScreenWidth() - sceneMap.getWidth()) / 2 - offsetX;
                drawY = (EngineDispatcher.getScreenHeight() - sceneMap.getHeight()) / 2 - offsetY;
            }
        }
        sceneMap.draw(screen, drawX, drawY);

        switch (state) {
            case STATE_IDLE:
            case STATE_TURN:
            case STATE_DONE:
                drawBattle(screen, layer);
                hud.draw(screen);
                GameScreen.world.draw(screen, layer);
                break;
            case STATE_REPORT:
                drawBattle(screen, layer);
                controller.render(screen);
                break;
            case STATE_CLOSING:
                drawBattle(screen, layer);
                break;
        }
    }

    @Override
    public final void setShown(boolean shown) {
        if (shown) {
            savedFlag = KnightGameLogic.playingMusic;
            KnightGameLogic.playMusic(2);
        } else {
            KnightGameLogic.playMusic(savedFlag);
        }
        super.setShown(shown);
    }

    /**
     * battleType 6 makes paintSelf center the scene, as for arena battles; state -2 holds
     * everything until the replay's packets arrive.
     */
    public final void watchReplay(boolean considerLevel, long id) {
        state = -2;
        battleType = 6;
        GameSession.loadingScreen.show("正在查看竞技场录像，请稍后...");
        BattlePacketHandler.sendRequestFlag(considerLevel, id);
    }

    /**
     * Touches are consumed without effect until a turn script exists and while state is -2. In
     * STATE_TURN, a touch while the panel is hidden only shows it again; otherwise the panel gets
     * the event first and the world only if the panel ignores it. In STATE_REPORT the result
     * screen gets it. Other states leave the event unhandled.
     */
    public final boolean onInput(TouchEvent e) {
        boolean handled = true;
        if (currentScript != null && state != -2) {
            if (state == STATE_TURN) {
                if (!messagePanel.isVisible()) {
                    messagePanel.setVisible(true);
                } else if (!messagePanel.handleEvent(e) && GameScreen.world.handleTouch(e)) {
                }
            } else if (state == STATE_REPORT) {
                controller.handleInput(e);
            } else {
                handled = false;
            }
        }
        return handled;
    }

    /** While shown, the battle screen is the top-level screen: its touches go to onInput. */
    @Override
    public final boolean dispatchEvent(TouchEvent e) {
        return onInput(e);
    }

    @Override
    public final void onShow() {
        state = STATE_IDLE;
        hud.recycle();

        ImageCache.load(3094);
        ImageCache.load(5459);
        ImageCache.load(5410);
        ImageCache.load(3031);
        ImageCache.load(3522);
        ImageCache.load(2984);
        ImageCache.load(3283);
        ImageCache.load(5238);
        ImageCache.load(2326);
        ImageCache.load(3640);
        ImageCache.load(2414);
        ImageCache.load(3293);
        ImageCache.load(2266);
        ImageCache.load(2278);
        ImageCache.load(5383);
        ImageCache.load(4996);
        ImageCache.load(3465);
        ImageCache.load(1871);
        ImageCache.load(2263);
        ImageCache.load(3920);
        ImageCache.load(2263);
        ImageCache.load(5389);
        ImageCache.load(2186);
        ImageCache.load(2292);
        ImageCache.load(3155);

        for (int i = 0; i < Combatant.animFrames.length; i++) ImageCache.load(Combatant.animFrames[i]);

        if (messagePanel != null) messagePanel.setVisible(true);
    }

    @Override
    public final void update(int delta) {
        switch (state) {
            case STATE_IDLE:
                updateUnits();
                break;

            case STATE_TURN: {
                updateUnits();

                // screen shake, while steps remain
                if (moveSteps > 0) {
                    // Example: opcode 20 with bytes 1 and 0 gives steps 3 and speed 2, so
                    // moveSteps 5 and moveStep 4. Direction 0 moves offsetY to -2, then +2, -2,
                    // +2, and the fifth frame resets it to 0. Because opcode 20 always makes
                    // moveSteps odd, the swings come in pairs before the reset. A direction
                    // outside 0 to 4 moves nothing, but the count still runs down.
                    if (moveSteps == 1) {
                        moveSteps = 0;
                        offsetX = 0;
                        offsetY = 0;
                    } else {
                        switch (moveDirection) {
                            case 0: // up
                                if (offsetX == 0 && offsetY == 0) offsetY -= moveStep / 2;
                                else if (moveSteps % 2 == 0) offsetY += moveStep;
                                else offsetY -= moveStep;
                                break;
                            case 1: // left
                                if (offsetX == 0 && offsetY == 0) offsetX -= moveStep / 2;
                                else if (moveSteps % 2 == 0) offsetX += moveStep;
                                else offsetX -= moveStep;
                                break;
                            case 2: // up-left
                                if (offsetX == 0 && offsetY == 0) {
                                    offsetX -= moveStep / 2;
                                    offsetY -= moveStep / 2;
                                } else if (moveSteps % 2 == 0) {
                                    offsetX += moveStep;
                                    offsetY += moveStep;
                                } else {
                                    offsetX -= moveStep;
                                    offsetY -= moveStep;
                                }
                                break;
                            case 3: // up-right
                                if (offsetX == 0 && offsetY == 0) {
                                    offsetX += moveStep / 2;
                                    offsetY -= moveStep / 2;
                                } else if (moveSteps % 2 == 0) {
                                    offsetX -= moveStep;
                                    offsetY += moveStep;
                                } else {
                                    offsetX += moveStep;
                                    offsetY -= moveStep;
                                }
                                break;
                            case 4: // down
                                if (offsetX == 0 && offsetY == 0) offsetY += moveStep / 2;
                                else if (moveSteps % 2 == 0) offsetY -= moveStep;
                                else offsetY += moveStep;
                                break;
                        }
                        moveSteps--;
                    }
                }

                // Any pending move, target frame, wait or effect blocks reading for this frame.
                // Even a condition that clears itself now keeps blocked true, so the next opcode
                // is read one frame later.
                boolean blocked = false;
                if (actingUnit != null) {
                    blocked = true;
                    if (actingUnit.isMoveDone()) actingUnit = null;
                }

                if (targetUnit != null) {
                    blocked = true;
                    if (targetUnit.sprite.getFrameIndex() != targetId) targetUnit = null;
                }

                if (waitFrames > 0) {
                    blocked = true;
                    waitFrames--;
                }

                if (effects != null && !effects.isEmpty()) {
                    blocked = true;
                    // i is stepped back after each removal so the element that slides into the
                    // freed index is still checked.
                    for (int i = 0; i < effects.size(); i++) {
                        if (((AnimatedSprite) effects.get(i)).sprite.finished) {
                            effects.remove(i);
                            i--;
                        }
                    }
                }

                // One opcode per unblocked frame. Operands follow the opcode byte, and Java
                // evaluates call arguments left to right, so nested reads consume the stream in
                // written order. An unknown opcode consumes only its own byte, so its operands
                // would then be read as opcodes.
                if (!blocked && currentScript != null) {
                    switch (currentScript.readByte()) {
                        // End of the turn script: go on to the result script, or wait for it.
                        case -1:
                            advanceTurn();
                            break;

                        case 0: {
                            // The attacker becomes both actingUnit, which blocks until its move is
                            // done, and selectedUnit, which is drawn on top of its row.
                            byte attackerPos = currentScript.readByte();
                            byte targetPos = currentScript.readByte();
                            Combatant attacker = getUnit(attackerPos);
                            attacker.setupAttack(getUnit(targetPos));
                            actingUnit = attacker;
                            selectedUnit = attacker;
                            break;
                        }
                        case 2:
                            getUnit(currentScript.readByte()).playAnimation(currentScript.readByte());
                            break;
                        case 3:
                            getUnit(currentScript.readByte()).showMessage(currentScript.readString());
                            // A spoken message holds the script for 20 extra frames.
                            waitFrames += 20;
                            break;
                        case 4: {
                            AnimatedSprite effect = new AnimatedSprite();
                            effect.initSprite(currentScript.readShort());
                            Combatant unit = getUnit(currentScript.readByte());
                            // The effect is mirrored when side is 2 on a left-facing unit or 1 on
                            // a right-facing unit; the last two bytes go to addEffect as its first
                            // and second argument.
                            byte side = currentScript.readByte();
                            if (unit.facingLeft && side == 2 || !unit.facingLeft && side == 1) {
                                effect.sprite.flip();
                            }
                            unit.addEffect(effect, currentScript.readByte(), currentScript.readByte());
                            break;
                        }
                        case 5: {
                            // Only the first unit carrying an effect with this id has it marked
                            // finished.
                            short effectId = currentScript.readShort();
                            for (int i = 0; i < units.size(); i++) {
                                AnimatedSprite found = ((Combatant) units.get(i)).findEffect(effectId);
                                if (found != null) {
                                    found.finished = true;
                                    break;
                                }
                            }
                            break;
                        }
                        case 6:
                            waitFrames += currentScript.readShort();
                            break;
                        case 9:
                            // Like opcode 6, but it also sets bonusCounter back to 0.
                            bonusCounter = 0;
                            waitFrames += currentScript.readShort();
                            break;
                        case 10: {
                            Combatant mover = getUnit(currentScript.readByte());
                            // The retreating unit blocks the script until its move is done, and no
                            // unit stays drawn on top.
                            mover.startRetreat();
                            actingUnit = mover;
                            selectedUnit = null;
                            break;
                        }
                        case 11:
                            // Operands: slot byte, amount int, then a long whose only meaning here
                            // is zero or not zero.
                            getUnit(currentScript.readByte()).applyDamage(currentScript.readInt(), currentScript.readLong() != 0L);
                            break;
                        case 12:
                            getUnit(currentScript.readByte()).addEnergy(currentScript.readInt());
                            break;
                        case 13:
                            getUnit(currentScript.readByte()).startDeath();
                            break;
                        case 14: {
                            Combatant cmdUnit = getUnit(currentScript.readByte());
                            // Operands: slot byte, then a short for addCommand, then a short for
                            // showPopup.
                            cmdUnit.addCommand(currentScript.readShort());
                            cmdUnit.showPopup(currentScript.readShort());
                            break;
                        }
                        case 15:
                            getUnit(currentScript.readByte()).removeCommand(currentScript.readShort());
                            break;
                        case 17:
                            targetUnit = getUnit(currentScript.readByte());
                            targetId = currentScript.readByte();
                            break;
                        case 18:
                            getUnit(currentScript.readByte()).showPopup(currentScript.readShort());
                            break;
                        case 20: {
                            byte direction = currentScript.readByte();
                            // The next two bytes each get +2, so reads of 0 give 2 steps and a
                            // speed of 2, which is a 4-pixel swing. An even step count gets one
                            // extra frame and an odd one two, so moveSteps is always odd.
                            int steps = currentScript.readByte() + 2;
                            int speed = currentScript.readByte() + 2;
                            moveDirection = direction;
                            moveSteps = (steps % 2 == 0 ? 1 : 2) + steps;
                            moveStep = speed * 2;
                            offsetX = 0;
                            offsetY = 0;
                            break;
                        }
                        case 25: {
                            // The effect with this id is looked up across all units and queued,
                            // and the script waits until it finishes; the list is created on first
                            // use.
                            if (effects == null) effects = new ArrayList();
                            short effectId = currentScript.readShort();
                            AnimatedSprite found = null;
                            for (int i = 0; i < units.size(); i++) {
                                found = ((Combatant) units.get(i)).findEffect(effectId);
                                if (found != null) break;
                            }
                            effects.add(found);
                            break;
                        }
                        case 28:
                            // A wait scaled by Platform.getSessionId() when that is not zero: 30
                            // frames with a value of 2 waits 60 frames, and with 0 it waits the
                            // plain 30.
                            if (Platform.getSessionId() == 0)
                                waitFrames += currentScript.readShort();
                            else
                                waitFrames += currentScript.readShort() * Platform.getSessionId();
                            break;
                    }
                }

                // The state check matters because opcode -1 may have left STATE_TURN in this same
                // frame. Until the countdown ends, the panel shows the remaining time; then
                // waiting is set and the panel changes frames and clears its text, inviting the
                // tap that onHit handles.
                if (state == STATE_TURN && !waiting) {
                    if (countdown.isFinished()) {
                        waiting = true;
                        messagePanel.setVisible(true);
                        messagePanel.setTextWithColor("", 16769044);
                        messagePanel.setFrameIds(2920, 2645);
                    } else {
                        messagePanel.setTextWithColor(countdown.toString(), 16769044);
                        messagePanel.setFrameIds(2737, 2920);
                    }
                }
                break;
            }

            case STATE_WAIT:
                // After the story scene stops, the same rule as in advanceTurn decides between
                // showing the result now and going through STATE_DONE.
                if (!GameScreen.storyScene.isRunning() && (!checkEnd() || waiting)) {
                    showResult();
                }
                break;

            case STATE_DONE:
                updateUnits();
                // The result appears only once every HUD element reports finished.
                if (hud.allFinished()) showResult();
                break;

            case STATE_REPORT:
                updateUnits();
                break;
        }
    }

    /**
     * Reward data is passed straight to the result screen.
     */
    public final void dispatchData(Packet data) {
        controller.setRewardStream(data);
    }

    /**
     * The turn script starts at once: the loading screen hides, the turn begins, and the countdown
     * runs for battleSpeed seconds.
     */
    public final void startScript(Packet script) {
        currentScript = script;
        GameSession.loadingScreen.setVisible(false);
        state = STATE_TURN;
        countdown.startSeconds(battleSpeed);
    }

    @Override
    public final void onHide() {
        // Both scripts are closed and dropped, so a later battle starts with fresh streams.
        if (currentScript != null) {
            currentScript.close();
        }
        currentScript = null;

        if (pendingScript != null) {
            pendingScript.close();
        }
        pendingScript = null;

        // Only a battle marked loaded frees its controller, banners, cached images and scene;
        // otherwise only the controller's state is cleared.
        if (battleLoaded) {
            controller.dispose();
            if (topBanner != null) {
                topBanner.release();
            }
            topBanner = null;
            if (bottomBanner != null) {
                bottomBanner.release();
            }
            bottomBanner = null;

            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();

            ImageCache.flush();
            ImageCache.release();
            ImageCache.flush();
            ImageCache.release();
            ImageCache.flush();
            ImageCache.release();
            ImageCache.flush();
            ImageCache.release();

            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();
            ImageCache.release();

            if (sceneMap != null) {
                sceneMap.release();
            }

            // One release per Combatant.animFrames entry, the same count onShow loads.
            for (int i = 0; i < Combatant.animFrames.length; i++) {
                ImageCache.release();
            }

            hud.reset();
        } else {
            controller.clearState();
        }

        resetTurn();
        state = STATE_IDLE;

        // Each unit is cleared and the list emptied, but the objects stay in unitPool for the next
        // loadBattle.
        for (int i = 0; i < units.size(); i++) {
            ((Combatant) units.get(i)).clear();
        }
        units.clear();

        BattlePacketHandler.flushAll();
    }

    /**
     * Stores the result script and clears earlier rewards. If the turn script already ended and
     * left the view in STATE_CLOSING, the result goes ahead now. Otherwise advanceTurn runs later,
     * at opcode -1 or a tap.
     */
    public final void queueScript(Packet script) {
        pendingScript = script;
        ResultScreen report = controller;
        DataReader reward = pendingScript;
        report.resetRewards();
        GameSession.loadingScreen.setVisible(false);
        if (state == STATE_CLOSING) {
            advanceTurn();
        }
    }

    /**
     * Read order: controller type byte, scene, two ignored shorts, HUD, top banner (int sprite id,
     * -1 for none, then text), left count and units, bottom banner likewise, right count and
     * units, then a short count of ignored shorts. units must be empty on entry, as onHide leaves
     * it, because the side loops index from 0 and from leftCount.
     */
    public final void loadBattle(Packet data) {
        pendingScript = null;

        LoadingTransition.INSTANCE.showWithProgress("", 0);
        controller.type = data.readByte();
        sceneMap.load(data);
        sceneMap.attachTo(GameScreen.gameObjects);

        data.readShort();
        data.readShort();

        hud.load(data);

        LoadingTransition.INSTANCE.showWithProgress("", 0);
        unitMap.clear();

        int topSpriteId = data.readInt();
        if (topSpriteId != -1) {
            // Only the top banner is given action 4.
            topBanner = new SpritePlayer(topSpriteId);
            topBanner.start();
            topBanner.setAction(4);
            topText = data.readString();
        } else {
            topBanner = null;
        }

        byte leftCount = data.readByte();
        boolean allLeft = true;

        // Left units load with true, right units with false; slot-to-unit entries are replaced for
        // this battle after unitMap was cleared above.
        for (int i = 0; i < leftCount; i++) {
            Combatant unit;
            if (i < unitPool.size()) {
                unit = (Combatant) unitPool.get(i);
            } else {
                unit = new Combatant();
                unitPool.add(unit);
            }
            unit.load(data, true);
            units.add(unit);
            unitMap.put(unit.getSlot(), unit);

            if (unit.getSlot() == 6) allLeft = false;
        }

        // If no left unit has slot 6, every left unit steps back; the right side does the same
        // with slot 17 and stepForward.
        if (allLeft) {
            for (int i = 0; i < leftCount; i++) {
                ((Combatant) units.get(i)).stepBack();
            }
        }

        int bottomSpriteId = data.readInt();
        if (bottomSpriteId != -1) {
            bottomBanner = new SpritePlayer(bottomSpriteId);
            bottomBanner.start();
            bottomText = data.readString();
        } else {
            bottomBanner = null;
        }

        byte rightCount = data.readByte();
        boolean allRight = true;

        for (int i = leftCount; i < leftCount + rightCount; i++) {
            Combatant unit;
            if (i < unitPool.size()) {
                unit = (Combatant) unitPool.get(i);
            } else {
                unit = new Combatant();
                unitPool.add(unit);
            }
            unit.load(data, false);
            units.add(unit);
            unitMap.put(unit.getSlot(), unit);

            if (unit.getSlot() == 17) allRight = false;
        }

        if (allRight) {
            for (int i = leftCount; i < leftCount + rightCount; i++) {
                ((Combatant) units.get(i)).stepForward();
            }
        }

        LoadingTransition.INSTANCE.showWithProgress("", 0);

        short extraCount = data.readShort();
        for (int i = 0; i < extraCount; i++) data.readShort();

        // Insertion sort by slot, ascending
        for (int i = 1; i < units.size(); i++) {
            Combatant unit = (Combatant) units.get(i);
            int j = i;
            while (j > 0 && ((Combatant) units.get(j - 1)).getSlot() > unit.getSlot()) {
                units.set(j, units.get(j - 1));
                j--;
            }
            units.set(j, unit);
        }

        selectedUnit = null;
        actingUnit = null;
        targetUnit = null;
        targetId = 0;
        if (effects != null) effects.clear();

        // The scene and units are ready, but nothing plays until startScript brings the turn
        // script.
        state = STATE_IDLE;
    }

    /**
     * Hiding the panel sends touches in STATE_REPORT to the result screen through onInput.
     */
    public final void showResult() {
        state = STATE_REPORT;
        hud.recycle();
        messagePanel.setVisible(false);
    }

    public final ResultScreen getController() {
        return controller;
    }

    /**
     * battleLoaded false means onHide will only clear controller state. The hero is put back at
     * the tracker's last position, facing direction 4, and the camera centered there before the
     * tracker is cleared, so the position is read first.
     */
    public final void returnToMain() {
        state = -2;
        battleLoaded = false;

        GameScreen.hero.setPosition(GameScreen.entityTracker.lastX, GameScreen.entityTracker.lastY);
        GameScreen.hero.avatar.setDirection(4);
        GameScreen.gameObjects.centerOn(GameScreen.entityTracker.lastX, GameScreen.entityTracker.lastY);

        GameScreen.entityTracker.clear();
        setShown(false);
        GameScreen.instance.setShown(true);
        BattlePacketHandler.flushPendingMain();

        TipDialog.hideAll();
    }

    /**
     * battleLoaded true makes onHide free the battle's resources; the current stage is then
     * requested again from the server.
     */
    public final void leaveBattle() {
        EntityTracker.needsRefresh = false;
        state = -2;
        battleType = -1;
        battleLoaded = true;

        LoadingTransition.INSTANCE.show("");

        setShown(false);

        PacketSender.sendSelectLevel(GameScreen.getStage());
    }

    /**
     * Only a battle of type 0 skips the full cleanup; every other type is freed on hide. The world
     * screen is shown and its queued packets flushed before this view hides.
     */
    public final void resumeBattle() {
        state = -2;
        if (battleType == 0) {
            battleLoaded = false;
        } else {
            battleLoaded = true;
        }

        finishReplay();
        GameScreen.instance.setShown(true);
        BattlePacketHandler.flushPendingMain();

        setShown(false);
    }

    /**
     * The world sprite of kind 3 with this battle's id carries a ChatBubble: it pauses when the
     * controller reports the left side; otherwise it resumes and the camera re-centers on the
     * hero.
     */
    public final void finishReplay() {
        SpriteItem sprite = (SpriteItem) GameScreen.gameObjects.find((byte) 3, (long) battleId);
        if (sprite != null) {
            ChatBubble pet = (ChatBubble) sprite.getData();
            if (controller.isLeftSide()) {
                pet.pause();
            } else {
                pet.resume();
                Hero.centerCamera();
            }
        }
    }

    /*
     * Other names under which callers reach the members above.
     */

    /**
     * Arena challenge against a player (type 5) or another battle request by type and id.
     */
    public final void sendRequest(byte type, long id) {
        enterBattle(type, id);
    }

    public final void viewReplay(boolean considerLevel, long id) {
        watchReplay(considerLevel, id);
    }

    /**
     * "返回主城" on the result screen: leaves the battle and reloads the current stage.
     */
    public final void leaveGame() {
        leaveBattle();
    }

    /**
     * A paid retry was sent to the server; the battle screen closes and the new battle arrives by
     * packet.
     */
    public final void retry() {
        markLoaded();
    }

    /**
     * The result has been shown and no chest remains: back to the world.
     */
    public final void startChallenge() {
        resumeBattle();
    }

    /**
     * True while the battle screen (and so its result screen) is still shown.
     */
    public final boolean isComplete() {
        return isVisible();
    }

    /** Battle request from a world sprite (type 0 = fight that sprite's battle id). */
    public final void request(byte type, long id) {
        enterBattle(type, id);
    }

    /** A battle is on screen; world packets that would start another wait. */
    public final boolean isBusy() {
        return isVisible();
    }

    /** Logout: the battle screen closes and frees what it loaded. */
    public final void reset() {
        markLoaded();
    }

    /*
     * Battle replies sent one by one (BattlePacketHandler): 1902 speed, 1918 scene and units, 1925
     * the turn script, 1919 the result script, 1903 the chest reward, 1928 the reward pager.
     */

    public final void onMissionList(Packet data) {
        loadBattleData(data);
    }

    public final void onMissionSuccess(Packet data) {
        loadBattle(data);
    }

    public final void onMissionInfo(Packet script) {
        startScript(script);
    }

    public final void onMissionReward(Packet script) {
        queueScript(script);
    }

    public final void onMissionUpdate(Packet data) {
        dispatchData(data);
    }

    public final ResultScreen getPanel() {
        return getController();
    }

    /*
     * The four sections of battle packet 1861, in order: speed, scene and units, the turn script,
     * then the result script.
     */

    public final void prepare(Packet data) {
        loadBattleData(data);
    }

    public final void load(Packet data) {
        loadBattle(data);
    }

    /**
     * Same name as the request method above, but a Packet argument selects this overload, which
     * starts the turn script.
     */
    public final void enterBattle(Packet script) {
        startScript(script);
    }

    public final void finish(Packet script) {
        queueScript(script);
    }

    /**
     * Marking the battle loaded before hiding makes onHide release everything it loaded.
     */
    public final void markLoaded() {
        battleLoaded = true;
        setShown(false);
    }

    /**
     * Replays the same battle without new packets: both scripts rewind, units are restored, and
     * the countdown and HUD restart in STATE_TURN. Both scripts must still be present, so this
     * only works before onHide.
     */
    final void restart() {
        currentScript.rewind();
        pendingScript.rewind();
        resetTurn();
        for (int i = 0; i < units.size(); i++) {
            ((Combatant) units.get(i)).restoreAfterBattle();
        }
        messagePanel.setVisible(true);
        waiting = false;
        countdown.reset();
        hud.reset();
        state = STATE_TURN;
    }
}
