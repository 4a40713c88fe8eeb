/*
 * Shows four toggle rows and flips the matching static setting when a row is hit, then rewrites
 * every row's label and saves through GameSession.saveData when it exists. The constructor stacks
 * the rows in one column a third of the screen wide, and onShow refreshes the labels and centres
 * the panel. The settings are static, so every instance shares them, and applyBlockPlayersState
 * reads the fourth one for each player that appears.
 */
package com.solnonia.options;

import com.solnonia.KnightGameLogic;
import com.solnonia.actor.Monster;
import com.solnonia.session.GameSession;
import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 系统设置（功能171）：背景音乐、拒收邮件、拒绝私聊、屏蔽玩家四个开关。
 * 开关状态保存在存档里（SaveData 读写这几个静态值），进入场景时服务器标志也会把后三项置为1。
 */
public final class SettingsScreen extends BaseScreen {

    /** 是否播放背景音乐 */
    public static boolean musicOn = true;

    /** 1 表示拒收邮件 */
    public static byte refuseMailIndex = 0;

    /** 1 表示拒绝私聊 */
    public static byte refusePrivateChatIndex = 0;

    /** 1 表示屏蔽其他玩家 */
    public static byte blockPlayersIndex = 0;

    /**
     * The order matches the indexes that toggle switches on and that refreshTexts labels: 0 music,
     * 1 mail, 2 private chat, 3 block players.
     */
    private static final String[] NAMES = { "背景音乐", "拒收邮件", "拒绝私聊", "屏蔽玩家" };

    private final TextLabel2[] items = new TextLabel2[NAMES.length];

    public SettingsScreen() {
        final int itemWidth = EngineDispatcher.getScreenWidth() / 3;
        final int itemHeight = 40;
        for (int i = 0; i < items.length; i++) {
            items[i] = new TextLabel2();
            items[i].setSize(itemWidth - 80, itemHeight);
            // Rows start at y 30 and step by 55 (40 high plus a 15 gap), so the fourth row sits at
            // y 195.
            items[i].setPosition(40, 30 + (itemHeight + 15) * i);
            addChild(items[i]);
        }
        // With four rows the height is 30 + 55 * 4 + 15 = 265; an 800-wide screen gives a width of
        // 266 and rows 186 wide.
        setSize(itemWidth, 30 + (itemHeight + 15) * items.length + 15);
    }

    /**
     * 屏蔽玩家开启时，新出现的玩家不显示。
     */
    public static void applyBlockPlayersState(Monster player) {
        if (blockPlayersIndex == 1) {
            // This only clears the selection while blocking is on; it never sets the selection
            // back when blocking is off.
            player.setSelected(false);
        }
    }

    @Override
    public void onShow() {
        refreshTexts();
        centerOnScreen();
    }

    @Override
    public void onHit(Widget src, TouchEvent event) {
        for (int i = 0; i < items.length; i++) {
            if (src == items[i]) {
                toggle(i);
                refreshTexts();
                if (GameSession.saveData != null) {
                    GameSession.saveData.save();
                }
                // The first matching row ends the loop, and hits from any other widget change
                // nothing.
                return;
            }
        }
    }

    private static void toggle(int index) {
        switch (index) {
            case 0:
                musicOn = !musicOn;
                if (musicOn) {
                    // Turning music back on replays the track KnightGameLogic last asked for.
                    KnightGameLogic.playMusic(KnightGameLogic.requestedMusic);
                } else {
                    KnightGameLogic.stopMusic();
                }
                break;
            case 1:
                // Any value other than 1 counts as off, so toggling it always gives 1.
                refuseMailIndex = (byte) (refuseMailIndex == 1 ? 0 : 1);
                break;
            case 2:
                refusePrivateChatIndex = (byte) (refusePrivateChatIndex == 1 ? 0 : 1);
                break;
            case 3:
                blockPlayersIndex = (byte) (blockPlayersIndex == 1 ? 0 : 1);
                break;
        }
    }

    private void refreshTexts() {
        items[0].setText(NAMES[0] + (musicOn ? "：开" : "：关"));
        items[1].setText(NAMES[1] + (refuseMailIndex == 1 ? "：开" : "：关"));
        items[2].setText(NAMES[2] + (refusePrivateChatIndex == 1 ? "：开" : "：关"));
        items[3].setText(NAMES[3] + (blockPlayersIndex == 1 ? "：开" : "：关"));
    }
}
