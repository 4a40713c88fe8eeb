/*
 * A HUD button whose press depends on its mode, and which also shows a tip box. setMode picks the
 * sprite and re-aligns the button to the top-right, and onConfirm acts on the mode. Mode 1 posts a
 * CityReturnAction; mode 2 either closes an open map scene, or goes back to the city through
 * returnToCity, directly or after a confirm dialog. returnToCity shows a loading transition and
 * sends a level selection. setTip fills the TipRenderer shared with paint; while returnPending is
 * set, paint fades that tip out once its timer ends.
 */
package com.solnonia.activity;

import com.solnonia.LoadingTransition;
import com.solnonia.actor.EntityTracker;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.TextUtil;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.text.HtmlTags;
import com.cyvolia.kvm.platform.Renderer;

/**
 * 城市返回按钮
 */
public final class CityReturnPanel extends FeatureButton {

    /**
     * 提示文本绘制
     */
    TipRenderer returnRenderer;
    /**
     * 按钮模式
     */
    private byte returnMode;
    /**
     * 为 true 时提示文本按状态逐步淡出
     */
    public static boolean returnPending = false;

    public CityReturnPanel() {
        super((short) 176);
        returnMode = 0;
        returnRenderer = new TipRenderer(this);
        dialog = new ConfirmDialog();
    }

    /**
     * Created once in the constructor and reused for every confirmation prompt.
     */
    private ConfirmDialog dialog;
    /**
     * One listener shared by every dialog.show call; its confirm path calls the static
     * returnToCity.
     */
    private ConfirmCallback dialogListener = new CityReturnListener(this);

    /**
     * 返回城市
     */
    public static void returnToCity() {
        // The loading overlay goes up before the level-selection packet is sent.
        LoadingTransition.INSTANCE.show("正在回城...");
        // Values 2 and 1 both resend the current stage, and 1 also clears
        // EntityTracker.needsRefresh. Any other value is sent as the level itself, raised to 1001
        // when below 1000: 0, -1 or 500 become 1001, while 1200 stays 1200.
        int maxLevel = GameScreen.getMaxLevel();
        if (maxLevel == 2) {
            PacketSender.sendSelectLevel(GameScreen.getStage());
        } else if (maxLevel == 1) {
            EntityTracker.needsRefresh = false;
            PacketSender.sendSelectLevel(GameScreen
                    .getStage());
        } else {
            if (maxLevel < 1000) {
                maxLevel = 1001;
            }
            PacketSender.sendSelectLevel(maxLevel);
        }
    }

    /**
     * 根据导航按钮是否可见调整按钮位置
     */
    public final void refresh() {
        // Right-aligned at the top edge. While the HUD nav button is visible, the button moves
        // further left by the width of sprite 5301. For example, screen 800, sprite 60 and button
        // 80 give x 660 instead of 720.
        if (!GameScreen.world.hudPanel.isVisible()) {
            setPosition(EngineDispatcher.getScreenWidth() - width, 0);
        } else {
            setPosition(EngineDispatcher.getScreenWidth() - ImageCache.findSprite
                    (5301,
                    true).getImageWidth() - width, 0);
        }
    }

    /**
     * 设置tip
     *
     * @param tip
     */
    public final void setTip(String tip) {
        // Ignored while the map scene is open, because paint discards the tip in that case.
        if (GameScreen.mapScene.isOpen()) {
            return;
        }

        TipRenderer tipRenderer = returnRenderer;
        // A null or empty tip leaves the current tip text as it was.
        if (TextUtil.isEmpty(tip)) {
            return;
        }

        tipRenderer.text = HtmlTags.colorize(tip, 0xff00);
        tipRenderer.textBlock.setText(tipRenderer.text);

        // Outside basic mode only the text changes; the fade state and timer keep their previous
        // values.
        if (!GameScreen.isBasicMode()) {
            return;
        }

        // Restarts the fade. State 0 shows the tip until the 3-second timer finishes, and 250 is
        // the starting alpha that state 1 in paint lowers.
        tipRenderer.state = 0;
        tipRenderer.scrollOffset = 250;

        tipRenderer.textPainter.startSeconds(3);
    }

    private void setSprite(int spriteId) {
        setImageId(spriteId);
    }

    /**
     * 根据不同的模式设置按钮不同的图片ID
     *
     * @param mode 按钮模式
     */
    public final void setMode(byte mode) {
        // The mode is stored even when no case matches, in which case the sprite is kept.
        // onConfirm has an action only for modes 1 and 2.
        returnMode = mode;
        switch (returnMode) {
            case 1:
                setSprite(3865);
                break;
            case 2:
                setSprite(2329);
                break;
            case 3:
                setSprite(2822);
                break;
            default:
                break;
        }
        // Recomputes the right-aligned position after the mode change.
        refresh();
    }

    @Override
    public final void onTick(int tick) {
        // A pressed button is raised to y = -5 and drops back to 0 on release; a disabled button
        // is not moved.
        if (enabled) {
            if (isPressed()) {
                setPosition(posX, -5);
            } else {
                setPosition(posX, 0);
            }
        }
    }

    @Override
    public final void paint(Renderer g, int tick) {
        super.paint(g, tick);
        TipRenderer tipRenderer = returnRenderer;
        if (TextUtil.isEmpty(tipRenderer.text)) {
            return;
        }

        // Opening the map scene discards the tip, so it does not come back after the map closes.
        if (GameScreen.mapScene.isOpen()) {
            tipRenderer.text = null;
            return;
        }

        if (!returnPending) {
            tipRenderer.render(g, tick);
        }
        else {
            // State 0 draws until textPainter finishes. State 1 draws with alpha scrollOffset,
            // which drops by 10 each paint: from 250 it draws at 240, 230 and so on down to 10,
            // which is 24 frames, and then it becomes -1. Any other state draws nothing while the
            // text stays set.
            switch (tipRenderer.state) {
                case 0:
                    if (!tipRenderer.textPainter.isFinished()) {
                        tipRenderer.render(g, tick);
                    } else {
                        tipRenderer.state = 1;
                    }
                    break;

                case 1:
                    int scrollOffset = tipRenderer.scrollOffset;
                    if (scrollOffset < 20) {
                        tipRenderer.state = -1;
                    } else {
                        // The previous alpha is restored afterwards so the fade does not carry
                        // over to later drawing.
                        int clipX = g.getAlpha();
                        scrollOffset -= 10;
                        tipRenderer.scrollOffset = scrollOffset;
                        g.setAlpha(scrollOffset);
                        tipRenderer.render(g, tick);
                        g.setAlpha(clipX);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public final void setup() {
        super.setup();
        setMode((byte) 1);
        refresh();
        if (GameScreen.dungeonScreen.isOpen()) {
            GameScreen.dungeonScreen.setOpen(false);
        }
    }

    /**
     * 按下按钮时根据当前模式执行对应动作
     */
    public final void onConfirm() {
        // A non-negative moveDirection is reset to -1, and the auto path and hero movement are
        // stopped before any mode action.
        if (GameScreen.idleDungeonScreen.moveDirection >= 0) {
            GameScreen.idleDungeonScreen.moveDirection = -1;
        }
        GameScreen.autoPathTask.reset();
        GameScreen.hero.stopMoving();
        // While the idle screen is visible, a press only restores mode 1 and marks the idle screen
        // showing.
        if (GameScreen.dungeonScreen.idleScreen.isVisible()) {
            setMode((byte) 1);
            GameScreen.dungeonScreen.idleScreen.setShowing(true);
        } else {
            GameScreen.autoPathTask.reset();
            GameScreen.hero.stopMoving();
            int returnMode = this.returnMode;
            // Mode 1 defers its work to CityReturnAction through EngineDispatcher.post instead of
            // running it during touch handling.
            if (returnMode == 1) {
                EngineDispatcher.post(new CityReturnAction(this));
            } else if (returnMode == 2) {
                // An open map scene is closed and the current mode is re-applied. The early return
                // keeps this press from also going back to the city.
                if (GameScreen.mapScene.isOpen()) {
                    GameScreen.mapScene.setOpen(false);
                    GameScreen.world.switchMode(GameScreen.getMode());
                    GameScreen.applyMode(GameScreen.getMode());
                    return;
                }

                // The confirm dialog appears only when the hero is not busy, basic mode is off and
                // the arena is closed; otherwise returnToCity runs at once.
                if (!GameScreen.hero.isBusy() && !GameScreen.isBasicMode() &&
                        !GameScreen.arenaScreen.isOpen()) {
                    dialog.show("温馨提示", "体力已扣除，是否返回主城？", dialogListener);
                } else {
                    returnToCity();
                }
            }
            GameScreen.applyMode(GameScreen.getMode());
        }
    }

    /**
     * Feature 176 (and 115): the same action as tapping the button.
     */
    public final void toggle() {
        onConfirm();
    }
}
