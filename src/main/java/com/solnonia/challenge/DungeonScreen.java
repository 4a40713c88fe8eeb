/*
 * Stage-selection screen. readLevels builds a scrolling grid of LevelBadge entries from a server
 * packet, and onShow refreshes their unlock state, picks a badge to select and scrolls to it.
 * Touches on the badges and on the two tab buttons either enter a stage, start idling on it, or
 * request a boss map. Requests go out as packets 1870, 1874, 1875 and 1876, each showing a wait
 * tip. popupType and endType record the last request, so that showPopup and onBattleEnd react to
 * its matching reply. onHide clears the selection and the tip text, and clears the image cache.
 */
package com.solnonia.challenge;

import com.solnonia.KnightGameLogic;
import com.solnonia.LoadingTransition;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.afk.AutoIdleScreen;
import com.solnonia.afk.StaminaDialog;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class DungeonScreen extends WidgetNode {
    /**
     * Set after the first onShow has added and positioned the children, so later shows don't add
     * them a second time.
     */
    private boolean layoutDone;
    /**
     * The badge the tab buttons act on. readLevels and onHide set it to null, so it must be
     * checked before use.
     */
    private LevelBadge selected;
    /**
     * onShow selects the unlocked badge whose extra equals this id, if there is one.
     */
    private int currentLevelId;
    /** Id of the map last requested through {@link #enterMap}. */
    int mapId;
    /** Name of the map last requested through {@link #enterMap}. */
    String mapName;
    /** Selects the dialog that {@link #showPopup} opens for the server's prompt text. */
    byte popupType;
    /** Type of the last request sent; decides the cleanup in {@link #onBattleEnd}. */
    byte endType;
    /** One-shot status text shown over the currently-entered level. */
    private String tipText;

    private BaseWidget challengeTab = new BaseWidget(this, "挑战");
    private BaseWidget idleTab = new BaseWidget(this, "挂机");
    /**
     * Image ids applied to both tab buttons in onShow and to every badge in readLevels.
     */
    private int buttonImageId = 4558;
    private int listImageId = 3821;

    /**
     * Shows the selected badge's subtitle, centred horizontally at y 60.
     */
    private RichTextView infoLabel = new EntryListBase();
    private ScrollPanel levelList = new ScrollPanel(this);

    BossScreen textList = new BossScreen(this);
    RefreshScreen controls = new RefreshScreen(this);
    private PartButtonGroup layer = new PartButtonGroup();
    public AutoIdleScreen idleScreen = new AutoIdleScreen();

    public DungeonScreen() {
        setSize(800, 480);
        center();
    }

    /**
     * Stores the id and name so restartMap can send the same request again.
     */
    private void enterMap(int mapId, String mapName) {
        this.mapId = mapId;
        this.mapName = mapName;
        Message2 packet = PacketSender.newPacket(1870);
        packet.writeInt(mapId);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    void sendStageRequest(int first, int second) {
        Message2 packet = PacketSender.newPacket(1874);
        packet.writeInt(first);
        packet.writeInt(second);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * endType is set before the send, so that onBattleEnd later runs the cleanup matching this
     * request.
     */
    void sendChallengeStart(int mapId, int cost, byte type) {
        this.endType = type;
        Message2 packet = PacketSender.newPacket(1875);
        packet.writeInt(mapId);
        packet.writeInt(cost);
        packet.writeByte(this.endType);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * The type goes into both popupType, which picks the dialog in showPopup, and endType.
     */
    void sendPopupRequest(int first, int second, byte type) {
        Message2 packet = PacketSender.newPacket(1876);
        this.popupType = type;
        this.endType = type;
        packet.writeInt(first);
        packet.writeInt(second);
        packet.writeByte(this.popupType);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /*
     * Entry points the refresh panel and its dialog listeners use to send this screen's requests.
     */

    /** Asks the server for the prompt of a refresh (1), challenge (2) or surrender (3). */
    static void requestAction(DungeonScreen screen, int mapId, int cost, byte type) {
        screen.sendPopupRequest(mapId, cost, type);
    }

    /** Carries out a confirmed challenge or surrender. */
    static void performAction(DungeonScreen screen, int mapId, int cost, byte type) {
        screen.sendChallengeStart(mapId, cost, type);
    }

    /** Refreshes the stage, paying the stamina cost. */
    static void enterLevel(DungeonScreen screen, int mapId, int cost) {
        screen.sendStageRequest(mapId, cost);
    }

    private void selectLevel(LevelBadge level) {
        selected = level;
        selected.setSelected(true);
        String subtitle = selected.subtitle;
        if (!TextUtil.isEmpty(subtitle)) {
            // The subtitle wraps to 55 px less than the screen width. When it is empty, the label
            // keeps the previous badge's text.
            infoLabel.setText(subtitle, width - 55);
            infoLabel.setPosition((width - infoLabel.getTextWidth()) / 2, 60);
        }
        updateButtons(selected);
    }

    private void updateButtons(LevelBadge level) {
        // Challenging needs only an unlocked badge. Idling also needs at least one filled segment
        // and a kind other than 8, the kind that the touch handler treats as a boss stage. A null
        // badge disables both tabs.
        boolean unlocked = level != null && level.hasBar;
        boolean idleable = unlocked && level.filledSegments > 0 && level.kind != 8;
        this.challengeTab.setEnabled(unlocked);
        this.idleTab.setEnabled(idleable);
    }

    private void tryEnterLevel() {
        // Entry happens only when Entity.current().maxHitPoints is positive; otherwise the stamina
        // dialog opens. On entry the screen hides itself after sending the stage's extra id.
        if (Entity.current().maxHitPoints > 0) {
            LoadingTransition.INSTANCE.show("正在进入关卡：" + this.selected.getTitle());
            PacketSender.sendSelectLevel(this.selected.extra);
            this.setShown(false);
        } else {
            StaminaDialog.showStaminaDialog();
        }
    }

    public final void readLevels(Packet reader) {
        // The old badges, the selection and the button layer are discarded first, so a new list
        // fully replaces the previous one.
        chosen = null;
        selected = null;
        layer.clear();
        levelList.removeAll();

        // The count is a signed byte, so at most 127 badges are read. A count of zero or less
        // leaves the list empty.
        byte count = reader.readByte();
        if (count > 0) {
            byte index = 0;
            String lastLabel = "";
            do {
                LevelBadge badge = new LevelBadge(this);
                levelList.add(badge);

                badge.setLayer(layer);
                badge.hasBar = reader.readBoolean();
                // Packet layout for each badge: unlock flag, label-present flag with an optional
                // label, hint, filled segments (byte), extra (int), kind (byte), level (short). A
                // missing label reuses the last one read, so a run of badges shares one heading.
                // Before any label has been read, the shared label is "".
                if (reader.readBoolean()) {
                    lastLabel = reader.readString();
                    badge.label = lastLabel;
                } else {
                    badge.label = lastLabel;
                }

                String hintText = reader.readString();
                // A null or empty hint is replaced with "未开启".
                if (hintText == null || hintText.length() <= 0) {
                    hintText = "未开启";
                }
                badge.hint = hintText;
                badge.setTextWithColor(badge.hint, 16777215);
                badge.filledSegments = reader.readByte();
                badge.extra = reader.readInt();
                badge.kind = reader.readByte();
                badge.level = reader.readShort();
                // This initial enabled state is recomputed in onShow from the badge's level.
                badge.setEnabled(badge.hasBar);
                badge.setImageId(listImageId);
                index += 1;
            } while (index < count);
        }
    }

    public final void onTextData(Packet reader) {
        this.textList.applyBossData(reader);
    }

    public final void handleControlData(Packet reader) {
        this.controls.applyRefreshData(reader);
    }

    public final void setMapActive(boolean active) {
        this.idleScreen.startCopyMode(active);
        this.idleScreen.setShown(active);
    }

    public final void setCurrentLevel(int id) {
        this.currentLevelId = id;
    }

    public final void showPopup(Packet reader) {
        String content = reader.readString();
        // Only types 1 to 3 open a dialog: a yes/no refresh confirmation, a challenge prompt, or a
        // surrender confirmation. Any other value shows nothing. The wait tip is hidden in every
        // case.
        switch (popupType) {
            case 1:
                controls.chance.showDialog(true, "温馨提示", content, "是", "否", new StartConfirmListener(this));
                break;
            case 2:
                controls.chance.showPrompt(content, "立即挑战", "我再想想", new AbandonConfirmListener(this));
                break;
            case 3:
                controls.chance.showDialog(false, "温馨提示", content, "果断投降", "我再想想", new ConfirmListener(this));
                break;
        }
        TipDialog.hideTip();
    }

    /**
     * After a battle on a BOSS stage: asks for the same BOSS map again, so its list reopens.
     */
    public final void cancel() {
        restartMap();
    }

    public final void restartMap() {
        this.enterMap(this.mapId, this.mapName);
    }

    public final int getLastUnlockedId() {
        // Walks backward from the last badge and returns the extra of the first unlocked one. If
        // no badge is unlocked it returns the first badge's extra. For example, badges A
        // (unlocked), B (unlocked), C (locked) give B's extra.
        if (levelList.getChildCount() > 0) {
            int index = levelList.getChildCount() - 1;
            do {
                LevelBadge badge = (LevelBadge)levelList.getChild(index);
                if (badge.hasBar) {
                    return badge.extra;
                }
                index--;
            } while (index >= 0);
            LevelBadge badge = (LevelBadge)levelList.getChild(0);
            return badge.extra;
        }
        return -1;
    }

    public final String getTipText() {
        return this.tipText;
    }

    public final void onBattleEnd() {
        // Type 3 clears the panel's slots and sets its mode to 1. Type 2 hides the panel and its
        // dialog. For every type, the pending battle is then cleared and passed on as null.
        if (endType == 3) {
            controls.clearSlots();
            controls.setMode(1);
        }
        else if (endType == 2) {
            controls.setShown(false);
            controls.chance.setShown(false);
        }
        this.controls.pendingBattle = null;
        this.controls.updateBattle(this.controls.pendingBattle);
        TipDialog.hideTip();
    }

    // Event handling -------------------------------------------------------

    @Override
    public final void onHit(Widget target, TouchEvent touch) {
        // A touch in the close area hides the screen before any button is checked.
        if (CampMatcher.isCloseTouched(touch, this, 80)) {
            setShown(false);
        } 
        else if (target == idleTab) {
            // The checks run in this order: Entity.current().posX below 21, no selection, kind 8,
            // and finally unlocked with at least one filled segment. Each failed check shows its
            // own message.
            if (Entity.current().posX < 21) {
                MessageOverlay.show("21 级后开启关卡挂机功能!");
                return;
            }
            if (selected == null) {
                MessageOverlay.show("请选择要挂机的副本关卡!");
                return;
            }
            if (selected.kind == 8) {
                MessageOverlay.show("Boss关卡不能挂机");
                return;
            }
            if (selected != null && selected.hasBar && selected.filledSegments > 0) {
                // Sets the idle screen to phase 1 with copy mode off and gives it the stage's hint
                // and extra code. It then sends the move to that stage and closes this screen.
                this.idleScreen.phase = 1;
                AutoIdleScreen.useCopy = false;
                this.idleScreen.setStageName(selected.hint);
                this.idleScreen.setPendingCode(selected.extra);
                PacketSender.sendMove(selected.extra);
                setShown(false);
                return;
            }
            MessageOverlay.show("此关卡尚未通关，无法挂机！");
        }
        else if (target == challengeTab) {
            if (selected == null) {
                MessageOverlay.show("请选择要去的副本关卡!");
                return;
            }
            // Kind 8 stages open their map through enterMap; all other stages go through the
            // stamina check in tryEnterLevel.
            if (selected.kind == 8) {
                enterMap(selected.extra, selected.hint);
                return;
            }
            tryEnterLevel();
        }
        else if (target instanceof LevelBadge) {
            LevelBadge badge = (LevelBadge)target;
            if (!badge.hasBar) {
                MessageOverlay.show("此关卡尚未开启");
                // Passing a locked badge disables both tabs, even though the selection itself does
                // not change.
                updateButtons(badge);
                return;
            }
            // A second tap on the already-selected badge acts like the challenge tab; a first tap
            // only selects the badge.
            if (target == selected) {
                if (selected.kind == 8) {
                    enterMap(selected.extra, selected.hint);
                    return;
                }
                tryEnterLevel();
                return;
            }
            selectLevel(badge);
            updateButtons(badge);
        }
    }

    // Rendering ------------------------------------------------------------

    @Override
    protected final void paintSelf(Renderer g, int x, int y, int anchor) {
        super.paintSelf(g, x, y, anchor);
        SpriteImage background = ImageCache.get(3773);
        if (background != null) {
            background.drawFrame(g, x, y, 0);
        }
        SpriteImage arrow = ImageCache.get(3669);
        // The lower arrow shows while scrollY is above height minus content height, meaning
        // content remains below the view. The upper arrow shows while scrollY is below zero. For
        // example, with height 268 and content 400 the threshold is -132, so at scrollY -50 both
        // arrows show.
        if (arrow != null && levelList.getScrollY() > levelList.getHeight() - levelList.getContentHeight()) {
            arrow.drawFrame(g, x + (width - arrow.getImageWidth()) / 2, levelList.getY() + y + levelList.getHeight(), 0);
        }
        if (arrow != null && levelList.getScrollY() < 0) {
            arrow.drawFrame(g, x + (width - arrow.getImageWidth()) / 2, levelList.getY() + y, -1);
        }
        if (selected != null) {
            // The selected badge's label is drawn as a heading, centred 20 px below the top.
            KnightGameLogic.drawBorderedText(g, 22, selected.label, x + width / 2, y + 20, 1, 16769044);
        }
    }

    /*
     * Auto-path (1805) entry points: the stage to walk to, its hint, and the fallback target.
     */

    /*
     * Replies to this screen's requests: 1870 boss list, 1874 refresh, 1875 challenge, 1876 prompt.
     */

    public final void loadPacket(Packet reader) {
        onTextData(reader);
    }

    public final void handlePacket(Packet reader) {
        handleControlData(reader);
    }

    public final void reset() {
        onBattleEnd();
    }

    public final void readInfo(Packet reader) {
        showPopup(reader);
    }

    public final void startPath(int levelId) {
        setCurrentLevel(levelId);
    }

    public final void setHint(String text) {
        setTipText(text);
    }

    /** The last unlocked stage, or -1 when no stage is known. */
    public final int findTarget() {
        return getLastUnlockedId();
    }

    public final String getTarget() {
        return getTipText();
    }

    /**
     * The hero cannot walk to the auto-path target: the stage screen opens so a stage can be
     * picked by hand.
     */
    public final void refresh() {
        // Opens only when a level list has been read, because setShown refuses while the list is
        // empty.
        setShown(true);
    }

    public final void setTipText(String text) {
        this.tipText = text;
    }

    @Override
    public final void setShown(boolean shown) {
        // An empty list blocks hiding as well as showing; either call only shows the message.
        if (levelList.getChildCount() <= 0) {
            MessageOverlay.show("找不到地图数据!!!");
            return;
        }
        super.setShown(shown);
    }

    @Override
    public final boolean dispatchEvent(TouchEvent event) {
        return super.dispatchEvent(event);
    }

    @Override
    public final void onShow() {
        int half;
        // Runs once: the idle tab is centred in the left half of the screen, shifted 20 px left,
        // and the challenge tab in the right half, shifted 15 px right. Both sit 10 px above the
        // bottom. The list is placed at (70, 150) and is 268 px tall.
        if (!layoutDone) {
            challengeTab.setImageId(buttonImageId);
            idleTab.setImageId(buttonImageId);

            half = width / 2;
            int btnWidth = challengeTab.getWidth();
            int btnHeight = challengeTab.getHeight();

            idleTab.setPosition((half - btnWidth) / 2 - 20, height - btnHeight - 10);
            challengeTab.setPosition(half + (half - btnWidth) / 2 + 15, height - btnHeight - 10);

            add(idleTab);
            add(challengeTab);

            add(infoLabel);
            add(levelList);

            levelList.setSize(EngineDispatcher.getScreenWidth(), 268);
            levelList.setPosition(70, 150);
            layoutDone = true;
        }
        // The world view is hidden only when this screen is at least as wide as the display.
        if (EngineDispatcher.getScreenWidth() <= width) {
            GameScreen.world.setShown(false);
        }
        if (GameScreen.questPanel.isShown()) {
            GameScreen.questPanel.setShown(false);
        }

        for (int i = 0; i < levelList.getChildCount(); i++) {
            LevelBadge badge = (LevelBadge)levelList.getChild(i);
            // Unlock state is recomputed on every show by comparing each badge's level with
            // Entity.current().posX, which replaces the flag read from the packet.
            badge.hasBar = badge.level <= Entity.current().posX;
            badge.setEnabled(badge.hasBar);
            badge.setShown(false);
        }

        levelList.setScrollDirection(1);
        levelList.arrangeGrid(Integer.MAX_VALUE, 4, 50, 15);

        int targetId = currentLevelId;
        int index;
        LevelBadge badge = null;
        // Searches from the end for an unlocked badge whose extra equals currentLevelId. When none
        // matches, index ends at -1.
        for (index = levelList.getChildCount() - 1; index >= 0; index--) {
            badge = (LevelBadge)levelList.getChild(index);
            if (badge.hasBar && targetId == badge.extra) {
                break;
            }
        }
        if (index >= 0) {
            if (!TextUtil.isEmpty(this.tipText)) {
                this.chosen = badge;
                int idx = this.levelList.indexOf(this.chosen);
                half = this.levelList.getColumnCount();
                if (idx != -1 && half > 0) {
                    // The tip goes on side 0 for badges in the first two columns and on side 1
                    // otherwise. With 4 columns, index 6 is in column 2, so it gets side 1.
                    if (idx % half <=1) {
                        badge.showTip(0, this.tipText);
                    } else {
                        badge.showTip(1, this.tipText);
                    }
                }
            }
        } else {
            int scan;
            // Finds the last badge that is locked or has no filled segments. If every badge is
            // unlocked and has segments, the last badge is selected. Otherwise the last unlocked
            // badge is chosen, or the first badge if none is unlocked.
            for (scan = levelList.getChildCount() - 1; scan >= 0; scan--) {
                badge = (LevelBadge) levelList.getChild(scan);
                if (!badge.hasBar || badge.filledSegments <= 0) {
                    break;
                }
            }
            if (scan < 0) {
                badge = (LevelBadge)levelList.getChild(levelList.getChildCount() - 1);
            } else {
                int i;
                for (i = levelList.getChildCount() - 1; i >= 0; i--) {
                    badge = (LevelBadge) levelList.getChild(i);
                    if (badge.hasBar) {
                        break;
                    }
                }
                if (i < 0) {
                    badge = (LevelBadge) levelList.getChild(0);
                }
            }
        }

        selectLevel(badge);
        // Scrolls so the selected badge sits at the top of the list.
        levelList.scrollTo(0, -selected.getY());

        GameScreen.autoPathTask.reset();
        GameScreen.hero.refresh();
    }

    @Override
    public final void onHide() {
        // Clearing the selection and the tip makes the next onShow pick a badge afresh and show
        // the tip only if setTipText is called again.
        chosen = null;
        selected = null;
        this.tipText = null;
        ImageCache.clear();
        GameScreen.world.setShown(true);
    }

    /**
     * The badge that received the tip in onShow. readLevels and onHide set it back to null.
     */
    LevelBadge chosen;
}
