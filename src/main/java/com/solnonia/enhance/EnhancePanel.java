/*
 * Runs the equipment enhancement screen. A left column of generals (BagPanel) feeds a middle
 * column of gear (ItemCell), and four pages (enhance, smelt, transfer, upgrade) act on the gear
 * picked there. onHit routes every tap: it updates the shared selection fields (selectedGroup,
 * selectedGear, targetGear, pendingAttrGroup, pendingGear) and sends requests through static
 * ProtocolHandler methods. Replies arrive through the handleNNNN entry points, whose read* methods
 * parse the DataReader in a fixed field order and redraw layouts 31, 9 and 29. The widgets those
 * readers touch are built in the first onShow, which also resets the selection on every show.
 */
package com.solnonia.enhance;

import com.solnonia.MessageOverlay;
import com.solnonia.config.CountdownTimer;
import com.solnonia.config.Entity;
import com.solnonia.config.Prize;
import com.solnonia.dispatch.handlers.ItemListPacketHandler;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.inventory.RankedPlayer;
import com.solnonia.network.GameScreen;
import com.solnonia.guide.TaskManager;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.MenuItem;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.FlowGroup;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;
import com.solnonia.widget.TextUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 装备强化面板，包含强化、淬洗、转移、升级四个标签页，
 * 以及左侧的武将列表和装备列表。
 */
public final class EnhancePanel extends WidgetNode implements ConfirmCallback {

    /**
     * Placed by onShow as an 80 by 80 area in the panel's top-right corner; onHit hides the whole
     * panel through setShown(false) when this area is tapped.
     */
    private final SimpleWidget gearPreview = new SimpleWidget();

    /**
     * The four page labels are matched by identity in onHit and paintSelf, and currentTab is
     * compared against them to decide filtering and backdrop drawing.
     */
    private final TextLabel2 enhanceTab = new TextLabel2("强化");

    final TextLabel2 smeltTab = new TextLabel2(("淬洗"));

    final TextLabel2 transferTab = new TextLabel2(("转移"));

    private final TextLabel2 upgradeTab = new TextLabel2(("升级"));

    /** 当前选中的标签页 */
    TextLabel2 currentTab = this.enhanceTab;

    /**
     * Holds the four pages, added in onShow in the order enhance, smelt, transfer, upgrade; onShow
     * selects one of the first three by tabIndex.
     */
    private final FlowGroup tabBar = new FlowGroup((byte) 1);

    /**
     * Middle column of ItemCell entries for the selected general, refilled by showGearList and
     * emptied on show and hide.
     */
    private final AttributeLabelPanel gearList = new AttributeLabelPanel();

    /**
     * Left column filled by loadGenerals with one BagPanel per Prize, plus a final BagPanel
     * without a Prize.
     */
    private final GridListView weaponList = new GridListView();

    /**
     * True until the first onShow has built every page; onShow then sets it to false so later
     * shows only reset state.
     */
    private volatile boolean initialized = true;

    /**
     * enhanceButton and resetButton are both placed at (305, 315); update makes exactly one of
     * them visible, depending on cooldownReady.
     */
    private TextLabel2 enhanceButton = new TextLabel2();

    private TextLabel2 resetButton = new TextLabel2();

    /**
     * Visible only while a single smelt result waits in pendingAttrGroup. Showing it moves
     * smeltButton to swapBarX, and each place that hides it moves smeltButton back to the centred
     * swapBarY.
     */
    private TextLabel2 replaceButton = new TextLabel2();

    private TextLabel2 smeltButton = new TextLabel2();

    private TextLabel2 transferButton = new TextLabel2();

    private TextLabel2 superTransferButton = new TextLabel2();

    /**
     * Text on the enhance page, built from popupBuffer in readPanelData and centred on the point
     * (213, 210).
     */
    private RichTextView popupText = new RichTextView();

    /**
     * Taken from row 300 of layout 31 in onShow; update rewrites its text and colour while the
     * enhance page is current.
     */
    private TextLabel cooldownLabel;

    /**
     * Smelt mode selectors on layout 9: index 0 normal, 1 directed, 2 weapon skill, 3 batch. Their
     * checked state and selectedTab decide what smeltButton and readAttributeSets do.
     */
    MenuItem[] tabButtons = new MenuItem[4];

    private PartButtonGroup pressListener = new PartButtonGroup();

    /**
     * General whose gear is listed. readPanelData writes the incoming gear into it and parses
     * nothing while it is null.
     */
    private BagPanel selectedGroup;

    private SkillLearnDialog dialog;

    /**
     * On the transfer page this is the gear that receives the enhancement, while selectedGear is
     * the source.
     */
    ItemCell targetGear;

    /**
     * Smelt result waiting for replacement. replaceAttributes sends its kind, and
     * readReplaceResult copies its entries into the gear's affixes.
     */
    ItemTier pendingAttrGroup;

    /**
     * Holds either a weapon-skill smelt result (title and subtitle) or a transfer preview,
     * whichever reply was read last.
     */
    private ItemCell pendingGear;

    /**
     * Attribute whose kind polishSelectedAttribute sends; without it that method only shows a
     * prompt.
     */
    AttributeSlot selectedAttr;

    /**
     * Smelt mode button pressed last; onShow resets it to tabButtons[0], and smeltButton branches
     * on it.
     */
    private MenuItem selectedTab;

    /**
     * Created in the first onShow with this panel as owner; the batch mode opens it.
     */
    BatchWashDialog actionPanel;

    /**
     * Created in the first onShow; it receives multi-result and directed/batch smelt results from
     * readAttributeSets.
     */
    WashPanel attrPanel;

    /**
     * The only dialog shown with this panel as callback (for clearing the cooldown), so onConfirm
     * checks the source against it.
     */
    private ConfirmDialog confirmBox = new ConfirmDialog();

    private long cooldownValue;

    /**
     * superTransferUnlocked and batchUnlocked gate two actions; when a flag is false, the matching
     * VIP level byte is put into the refusal message. onShow clears both flags until readPanelData
     * sets them.
     */
    private boolean superTransferUnlocked;

    private byte superTransferVipLevel;

    private boolean batchUnlocked;

    private byte batchVipLevel;

    /**
     * Read in readPanelData only when batchUnlocked is true, so whether this byte is in the reply
     * depends on that flag.
     */
    byte vipCostLevel;

    /**
     * Gates the enhance request. It is set from replies, and update also sets it once the timer
     * finishes.
     */
    private boolean cooldownReady;

    /**
     * skillSmeltCost and directedCost are read in readPanelData and shown on the weapon-skill and
     * directed mode buttons.
     */
    private long skillSmeltCost;

    long directedCost;

    public final CountdownTimer cooldownTimer = new CountdownTimer(false, true);

    /**
     * Page index for the next onShow. setShown resets it to 0 while showTab keeps the given value,
     * and onShow falls back to 0 outside 0..2.
     */
    private int tabIndex;

    /**
     * Static, so it is shared by every panel and created only once, from item 0 of the current
     * entity's inventory; readTransferPreview wraps it in a new ItemCell for each preview.
     */
    private static RankedPlayer template;

    /**
     * Rebuilt on each full readPanelData reply and copied into popupText only when that reply
     * carried details.
     */
    private StringBuilder popupBuffer = new StringBuilder(100);
    /** 升级标签页 */
    public final UpgradeScreen upgradePanel = new UpgradeScreen();

    /** 升级页也处理升级方案(8090)与升级结果(8091)的回复。 */
    public final UpgradeScreen detailHandler = this.upgradePanel;

    /** 状态栏读取强化冷却时间用。 */
    public final CountdownTimer cooldown = this.cooldownTimer;

    private SpriteWidget gearIcon;

    /**
     * x of smeltButton when it sits beside replaceButton, that is, its built x of 235.
     */
    private int swapBarX;

    /**
     * Centred x of smeltButton when it stands alone: (layout width - 120) / 2; for a 470-wide
     * layout this gives 175.
     */
    private int swapBarY;

    private SpriteWidget attrIcon;

    /**
     * Option on the transfer page labelled with the gem question; its checked state is sent with
     * both the preview and the confirm requests.
     */
    SpriteWidget transferInfo;

    ItemCell selectedGear;

    private SpriteWidget transferIcon;

    /**
     * Set by transferAttributes after the preview request, so that confirmTransfer sends the same
     * transfer mode.
     */
    boolean superTransferRequested;

    private SpriteWidget superTransferIcon;

    /**
     * 刷新强化页的装备信息（布局31中100~104行及装备图标），
     * 装备为空时清空。
     */
    private void showGearInfo(ItemCell gear) {
        // PartContainer 31 is the enhance tab. Rows 100 and 101 show name+rank and name+order, row 102
        // the silver cost, and 103/104 the count marker, which is hidden when count is 0.
        ImageCache.instance();
        // The fields come from readPanelData and readSmeltResult: kind picks the name, rank and
        // order the two numbers, index the silver cost and count the marker.
        PartContainer layout = ImageCache.getLayout(31);

        if (gear != null) {
            // A kind with no name in stringTableA leaves the row empty instead of printing
            // "null+rank".
            if ((((java.lang.String) ProtocolHandler.stringTableA.get(((int) (gear.kind)))) == null)) {
                ((TextLabel) (layout.find(100))).setText(("") + "");
            } else {
                ((TextLabel) (layout.find(100))).setText((((java.lang.String) ProtocolHandler.stringTableA.get(((int) (gear.kind)))) + "+") + ((int) (gear.rank)));
            }

            if ((((java.lang.String) ProtocolHandler.stringTableA.get(((int) (gear.kind)))) == null)) {
                ((TextLabel) (layout.find(101))).setText(("") + "");
            } else {
                ((TextLabel) (layout.find(101))).setText((((java.lang.String) ProtocolHandler.stringTableA.get(((int) (gear.kind)))) + "+") + ((int) (gear.order)));
            }

            ((TextLabel) (layout.find(102))).setText(((("" + gear.index) + "") + "银币"));

            // A count of 0 hides both the marker button and its number instead of showing "0".
            if ((gear.count == 0)) {
                ((PartButton) (layout.find(103))).setVisible(false);
                ((TextLabel) (layout.find(104))).setVisible(false);
            } else { // gear.count != 0
                ((PartButton) (layout.find(103))).setVisible(true);
                TextLabel countLabel = ((TextLabel) (layout.find(104)));

                countLabel.setVisible(true);
                countLabel.setText(("" + gear.count) + "");
            } // gear.count != 0
            // The item's sprite index draws the gear icon; -1 is the value this class uses to
            // empty an icon.
            this.gearIcon.setSprite(gear.item.index, SpriteWidget.DEFAULT_MODE);
        } else { // gear == null
            // Only rows 100..102 are emptied; rows 103 and 104 are hidden instead.
            for (int i = 0; (i < 3); i++) {
                ((TextLabel) (layout.find((i + 100)))).setText("" + "");
            }

            ((PartButton) (layout.find(103))).setVisible(false);
            ((TextLabel) (layout.find(104))).setVisible(false);
            this.gearIcon.setSprite(-1, SpriteWidget.DEFAULT_MODE);
        } // gear == null
    }

    /**
     * 刷新装备列表，把所选武将的装备加入列表。
     * 升级标签页下只显示带32标记的装备。
     */
    private void showGearList(BagPanel bag) {
        // Each call rebuilds the list from scratch, so the filter below takes effect as soon as
        // the tab changes.
        gearList.clear();
        // ItemCell.layout is a static group shared by all cells; clearing it first leaves only the
        // cells added now in it.
        ItemCell.layout.clear();
        if ((bag != null)) {
            int shown = 0;
            for (int len = 0; len < bag.items.length; len++) {
                ItemCell gear = (bag.items[len]);
                // On the upgrade page only items whose rankLevel has flag 32 (per
                // CampMatcher.hasFlag) are listed; on the other pages every item is listed.
                if ((((this.currentTab != this.upgradeTab)) || (((this.currentTab == this.upgradeTab)) && CampMatcher.hasFlag(gear.item.rankLevel, ((byte) (32)))))) {
                    gear.setGroup(ItemCell.layout);
                    gearList.add(gear);
                    shown++;
                }
            }

            // True only when the general owns items but the filter hid all of them, e.g. 4 items
            // on the upgrade page with none flagged. An empty bag sets it false; a null bag leaves
            // it unchanged.
            gearList.fiveSlots = ((bag.items.length != 0) && (shown == 0));
        }
        // Runs even when bag is null, laying out the now empty list; the first argument is
        // Integer.MAX_VALUE.
        gearList.arrange(2147483647, 1, gearList.getWidth(), 0);
    }

    /**
     * 刷新淬洗页的属性文本（布局9中100~103行与110~113行），
     * 每行为"名称：值(上限)"，颜色取自属性品阶。
     */
    void showAttributes(AttributeSlot[] firstAttrs, AttributeSlot[] secondAttrs) {
        // Layout 9 is the smelt page: rows 100..102 show the current affixes and rows 110..112 the
        // candidate set.
        ImageCache.instance();
        PartContainer layout = ImageCache.getLayout(9);

        if ((firstAttrs != null)) {
            if (selectedGear != null) {
                // The normal mode label shows selectedGear.uid as its silver cost; onShow resets
                // the label to the plain name.
                this.tabButtons[0].setText(("普通淬洗" + ":") + selectedGear.uid + "银币");
            }
            for (int i = 0; i < 3; i++) {
                if ((i < firstAttrs.length)) {
                    AttributeSlot attr = (firstAttrs[i]);
                    java.lang.String attrName = ((java.lang.String) ProtocolHandler.stringTableA.get(attr.kind));
                    java.lang.Integer color = (java.lang.Integer) ProtocolHandler.intTable.get(attr.tier);
                    TextLabel firstLabel = (TextLabel) layout.find(i + 100);

                    firstLabel.color = color;
                    // Kinds 11..20 are stored in tenths and printed as percentages: value 125 with
                    // maxValue 300 gives "name：12.5%(30.0%)".
                    if ((((attr.kind >= 11) && (attr.kind <= 20)))) {
                        firstLabel.setText((((attrName + "：") + ((float) attr.value / 10F)) + "%") + "(" + ((float) attr.maxValue / 10F) + "%)");
                    } else {
                        // Other kinds print raw integers, e.g. "name：125(300)". Each row's colour
                        // comes from intTable keyed by the attribute tier.
                        firstLabel.setText((((attrName + "：") + attr.value) + "(") + attr.maxValue + ")");
                    }
                } else { // i >= firstAttrs.length
                    ((TextLabel) (layout.find(i + 100))).setText("" + "");
                } // i >= firstAttrs.length
            }
        } else { // firstAttrs == null
            // A null set empties four rows, 100..103, one more than the three filled above; row
            // 103 is then rewritten with the gear name below.
            for (int i = 0; i < 4; i++) {
                ((TextLabel) (layout.find(i + 100))).setText("" + "");
            }
        } // firstAttrs == null

        if ((secondAttrs != null)) {
            for (int i = 0; i < 3; i++) {
                if ((i < secondAttrs.length)) {
                    AttributeSlot attr = (secondAttrs[i]);
                    java.lang.String attrName = ((java.lang.String) ProtocolHandler.stringTableA.get(attr.kind));
                    java.lang.Integer color = (java.lang.Integer) ProtocolHandler.intTable.get(attr.tier);
                    TextLabel secondLabel = (TextLabel) layout.find(i + 110);

                    secondLabel.color = color;
                    if ((((attr.kind >= 11) && (attr.kind <= 20)))) {
                        secondLabel.setText((((attrName + "：") + ((float) attr.value / 10F)) + "%") + "(" + ((float) attr.maxValue / 10F) + "%)");
                    } else {
                        secondLabel.setText((((attrName + "：") + attr.value) + "(") + attr.maxValue + ")");
                    }
                } else { // i >= secondAttrs.length
                    ((TextLabel) (layout.find(i + 110))).setText("" + "");
                } // i >= secondAttrs.length
            }
        } else { // secondAttrs == null

            for (int i = 0; (i < 4); i++) {
                ((TextLabel) (layout.find((i + 110)))).setText("" + "");
            }
        } // secondAttrs == null

        // Written after the attribute rows, so the gear name always ends up on row 103; row 253
        // holds the subtitle.
        ItemCell gear2 = selectedGear;
        ImageCache.instance();
        PartContainer layout2 = ImageCache.getLayout(9);
        if (gear2 != null) {
            // Grades 5..7 carry title and subtitle, which readPanelData reads only for those
            // grades; other grades show the item name and an empty subtitle.
            if (((gear2.item.grade >= 5) && (gear2.item.grade <= 7))) {
                ((TextLabel) (layout2.find(103))).setText(gear2.title);
                ((TextLabel) (layout2.find(253))).setText(gear2.subtitle);
            } else {
                ((TextLabel) (layout2.find(103))).setText(gear2.item.name);
                ((TextLabel) (layout2.find(253))).setText("" + "");
            }
        } else {
            ((TextLabel) (layout2.find(103))).setText("" + "");
            ((TextLabel) (layout2.find(253))).setText("" + "");
        }
        if ((this.selectedGear != null)) {
            // The smelt page icon follows selectedGear just as gearIcon does on the enhance page.
            this.attrIcon.setSprite(this.selectedGear.item.index, SpriteWidget.DEFAULT_MODE);
        } else {
            this.attrIcon.setSprite(-1, SpriteWidget.DEFAULT_MODE);
        }
    }

    /**
     * Sends a normal smelt request for selectedGear, passing byCurrency straight through; the
     * smelt button calls it with false. Without a selected gear only a prompt is shown.
     */
    void polishGear(boolean byCurrency) {
        ItemCell gear = (this.selectedGear);
        if ((gear != null)) {
            ProtocolHandler http = ProtocolHandler.INSTANCE;

            ProtocolHandler.requestPolish((Entity.current()).id, gear.item.getSlot(), gear.item.id, (byCurrency));
        } // gear != null
        else // gear == null
        {
            MessageOverlay.show("请选择一个装备！");
        } // gear == null

    }

    /** 按选中的属性发起淬洗。 */
    void polishSelectedAttribute(boolean byCurrency) {
        // Needs both a selected gear and a selected attribute; only the attribute's kind goes into
        // the request.
        ItemCell gear = this.selectedGear;
        if (gear != null) {
            AttributeSlot attr = this.selectedAttr;
            if (attr != null) {
                ProtocolHandler http = ProtocolHandler.INSTANCE;

                ProtocolHandler.requestAttributePolish((Entity.current()).id, gear.item.getSlot(), gear.item.id, byCurrency, attr.kind);
            } else { // attr == null
                MessageOverlay.show(CampMatcher.format("请选择一个#s！", new java.lang.Object[]{"属性粹洗"}));
            } // attr == null
        } else { // gear == null
            MessageOverlay.show("请选择一个装备！");
        } // gear == null
    }

    /** 确认转移，发送新旧装备及是否转移宝石。 */
    void confirmTransfer() {
        // Sends the mode remembered in superTransferRequested by the last preview, together with
        // the gem option as checked now.
        if (this.selectedGear != null && this.targetGear != null) {
            ProtocolHandler http = ProtocolHandler.INSTANCE;

            ProtocolHandler.requestTransferConfirm((Entity.current()).id, this.selectedGear.item.getSlot(), this.selectedGear.item.id, this.targetGear.item.getSlot(), this.targetGear.item.id, this.transferInfo.isChecked(), this.superTransferRequested);
        } else {
            MessageOverlay.show("请选择一个装备！");
        }
    }

    /**
     * 转移强化等级：需已选旧装备和新装备，且旧装备已强化过，
     * 然后发送转移请求。
     */
    private void transferAttributes(boolean superTransfer) {
        if ((((this.selectedGear != null)) && ((this.targetGear != null)))) {
            // The source must have a score above 0; score 0 gets the prompt that unenhanced gear
            // cannot be transferred, and nothing is sent.
            if ((this.selectedGear.item.score > 0)) {
                ProtocolHandler http = ProtocolHandler.INSTANCE;

                ProtocolHandler.requestTransferPreview((Entity.current()).id, this.selectedGear.item.getSlot(), this.selectedGear.item.id, this.targetGear.item.getSlot(), this.targetGear.item.id, this.transferInfo.isChecked(), superTransfer);
                // Stored only after the request is sent, and only on this path, so a refused
                // attempt leaves the previous mode in place.
                this.superTransferRequested = superTransfer;
            } else { // selectedGear.item.level <= 0
                MessageOverlay.show("旧装备没强化过不能转移！");
            } // selectedGear.item.level <= 0
        } else { // selectedGear == null || targetGear == null
            MessageOverlay.show("请选择一个装备！");
        } // selectedGear == null || targetGear == null
    }

    /**
     * 替换属性：需已选装备和一组淬洗结果，
     * 然后发送属性替换请求。
     */
    final void replaceAttributes() {
        // Only the tier's kind is sent; its entries stay in pendingAttrGroup until
        // readReplaceResult copies them into the gear's affixes.
        if ((this.selectedGear != null)) {
            if ((this.pendingAttrGroup != null)) {
                ProtocolHandler http = ProtocolHandler.INSTANCE;

                ProtocolHandler.requestReplaceAttributes((Entity.current()).id, this.selectedGear.item.getSlot(), this.selectedGear.item.id, (this.pendingAttrGroup.kind));
            } else { // pendingAttrGroup == null
                MessageOverlay.show(CampMatcher.format("请选择一个#s！", new java.lang.Object[]{"属性替换"}));
            } // pendingAttrGroup == null
        } else { // selectedGear == null
            MessageOverlay.show("请选择一个装备！");
        } // selectedGear == null
    }

    /**
     * Transfer page icons: transferIcon shows the source (selectedGear) and superTransferIcon
     * shows the target.
     */
    private void refreshSlots() {
        if ((this.selectedGear != null)) {
            this.transferIcon.setSprite(this.selectedGear.item.index, SpriteWidget.DEFAULT_MODE);
        } else { // selectedGear == null
            this.transferIcon.setSprite(-1, SpriteWidget.DEFAULT_MODE);
        } // selectedGear == null
        if ((this.targetGear != null)) {
            this.superTransferIcon.setSprite(this.targetGear.item.index, SpriteWidget.DEFAULT_MODE);
        } else { // targetGear == null
            this.superTransferIcon.setSprite(-1, SpriteWidget.DEFAULT_MODE);
        } // targetGear == null
    }

    /**
     * 读取若干组淬洗结果。只有一组且未选定向淬洗或批量淬洗时，
     * 直接显示该组并露出"替换"按钮；否则打开结果选择面板。
     */
    private int readAttributeSets(DataReader src) {
        // Wire order: boolean success; then byte count and, for each set, byte kind, byte entry
        // count, and per entry byte kind, byte tier, int value and int maxValue. On failure a
        // single message string follows.
        byte count;
        if ((src.readBoolean())) {
            count = src.readByte();

            ItemTier tiers[] = new ItemTier[count];
            for (int i = 0; (i < count); i++) {
                ItemTier tier = new ItemTier();
                tiers[i] = tier;

                tier.kind = src.readByte();
                byte attrCount = src.readByte();
                tier.entries = new AttributeSlot[attrCount];
                for (int k = 0; (k < attrCount); k++) {
                    AttributeSlot attr = new AttributeSlot();
                    tier.entries[k] = attr;
                    attr.kind = src.readByte();
                    attr.tier = src.readByte();
                    attr.value = src.readInt();
                    attr.maxValue = src.readInt();
                }

            }

            // A single set in normal or weapon-skill mode is shown inline with the replace button.
            // More sets, or directed (button 1) or batch (button 3) mode, go to attrPanel instead.
            if (((count <= 1) && (!this.tabButtons[3].isChecked())) && (!this.tabButtons[1].isChecked())) {
                this.replaceButton.setVisible(true);
                this.smeltButton.setPosition(this.swapBarX, this.smeltButton.getY());
                // The shown set becomes pendingAttrGroup, so the replace button sends its kind.
                this.pendingAttrGroup = (tiers[0]);
                this.showAttributes(this.selectedGear.affixes, this.pendingAttrGroup.entries);
            } else { // count > 1 || batch or directed selected
                // For several results the choice is handed to attrPanel, and the candidate column
                // stays empty until one is picked.
                this.attrPanel.open();
                this.attrPanel.showResults(tiers);
                this.showAttributes(this.selectedGear.affixes, null);
            } // count > 1 || batch or directed selected
        } else { // failed
            MessageOverlay.show(src.readString());
            // -1 marks a failed reply; the two shown callers ignore the return value.
            count = ((byte) (-1));
        } // failed
        return count;
    }

    /**
     * 清除冷却时间的确认框点"确定"后发送清除请求。
     */
    @Override
    public final void onConfirm(ConfirmDialog source) {
        // Only the clear-cooldown dialog is answered; a confirm from any other dialog does
        // nothing.
        if ((source == this.confirmBox)) {
            ProtocolHandler bus = ProtocolHandler.INSTANCE;

            ProtocolHandler.requestClearCooldown((Entity.current()).id);
        } // source == this.confirmBox
    }

    /**
     * 读取强化冷却状态并重新开始计时。
     */
    public final void readCooldownData(DataReader src) {
        // Wire order: boolean ready, then long milliseconds, from which the timer restarts.
        this.cooldownReady = src.readBoolean();
        this.cooldownValue = src.readLong();
        this.cooldownTimer.startMillis((this.cooldownValue));
    }

    /**
     * 点击事件分发：标签切换、各按钮、图标以及武将与装备的选中。
     * 最后交给升级页处理。
     */
    @Override
    public final void onHit(Widget c, TouchEvent evt) {
        // A tap on the selected tab's label counts as a tab change. The gear list is refiltered
        // only when entering or leaving the upgrade page, because showGearList filters only there.
        if ((this.tabBar.getSelectedTab().widget == c)) {
            TextLabel2 previous = this.currentTab;

            this.currentTab = ((TextLabel2) (c));
            // 进入或离开升级页时重新筛选装备列表
            if (previous != this.upgradeTab && c == this.upgradeTab || c != this.upgradeTab && previous == this.upgradeTab) {
                // Entering or leaving the upgrade page also drops the inline smelt result and
                // recentres the smelt button.
                this.replaceButton.setVisible(false);
                this.smeltButton.setPosition(this.swapBarY, this.smeltButton.getY());
                this.showGearList(this.selectedGroup);
            }
        } // c is the selected tab
        // The same widget is then matched against each control by identity in one else-if chain,
        // so only one branch runs per tap.
        if ((this.gearPreview.equals(c))) {
            this.setShown(false);
        } else if ((this.enhanceTab == c)) {
            this.showGearInfo(this.selectedGear);
        } else if ((this.smeltTab == c)) {
            AttributeSlot[] set1 = (this.selectedGear == null) ? null : this.selectedGear.affixes;
            AttributeSlot[] set2 = (this.pendingAttrGroup != null) ? this.pendingAttrGroup.entries : null;
            this.showAttributes(set1, set2);
        } else if ((this.transferTab == c)) {
            // Switching to the transfer or upgrade page drops every selection, because there
            // selectedGear and targetGear mean source and target, or upgrade choice.
            this.selectedGear = null;
            this.targetGear = null;
            this.pendingAttrGroup = null;
            this.showGearInfo(null);
            this.showAttributes(null, null);
            this.refreshSlots();
        } else if ((this.upgradeTab == c)) {
            this.selectedGear = null;
            this.targetGear = null;
            this.pendingAttrGroup = null;
            this.showGearInfo(null);
            this.showAttributes(null, null);
            this.refreshSlots();
            this.upgradePanel.buildLayout();
        } else if ((this.enhanceButton == c)) {
            ItemCell equipment = this.selectedGear;
            if (equipment != null) {
                // Enhancement is allowed only while the current entity's posX is strictly greater
                // than the item's score: posX 40 with score 39 passes, score 40 is refused.
                if ((Entity.current()).posX > equipment.item.score) {
                    // The request goes out only when the cooldown is over; otherwise a prompt to
                    // wait is shown.
                    if (this.cooldownReady) {
                        ProtocolHandler http = ProtocolHandler.INSTANCE;

                        ProtocolHandler.requestEnhance((Entity.current()).id, equipment.item.getSlot(), equipment.item.id);
                    } else { // !this.cooldownReady
                        MessageOverlay.show("耐心等待过冷却时间过后操作！");
                    } // !this.cooldownReady
                } else { // equipment.item.level >= posX
                    MessageOverlay.show("装备的强化等级不能超过主将的等级！");
                } // equipment.item.level >= posX
            } else { // equipment == null
                MessageOverlay.show("请选择一个装备！");
            } // equipment == null
        } else if ((this.resetButton == c)) {
            // The reset dialog is offered only while the timer is still running.
            if (!this.cooldownTimer.isFinished()) {
                int seconds = this.cooldownTimer.totalSeconds();

                // Seconds are rounded up to whole minutes for the gold cost: 120 s gives 2 and 125
                // s gives 3.
                int minutes = (seconds / 60) + ((((seconds % 60) == 0) ? 0 : 1));

                this.confirmBox.show("清除冷却时间", ((("清除冷却时间需要扣除" + minutes) + "") + "金币"), this);
            } // !this.cooldownTimer.isFinished()
        } else if ((((this.gearIcon == c) || (this.attrIcon == c)))) {
            if ((this.selectedGear != null)) {
                ItemGridPanel.cellTemplate.showDetail((((Entity.current()).id)), true, this.selectedGear.item.getSlot(), this.selectedGear.item.id);
            }
        } else if ((this.replaceButton == c)) {
            this.replaceAttributes();
        } else if ((this.smeltButton == c)) {
            // The smelt button acts according to the last mode button pressed: normal sends a
            // request, directed opens attrPanel, weapon skill sends a request, and batch opens
            // actionPanel.
            if (this.tabButtons[0].equals(this.selectedTab)) {
                this.actionPanel.normalOption.setSelected(true);
                this.polishGear(false);
            } else if (this.tabButtons[1].equals(this.selectedTab)) {
                this.actionPanel.directedOption.setSelected(true);
                if ((this.selectedGear != null)) {
                    // Directed mode sends nothing here; it opens attrPanel in directed mode on the
                    // current affixes and empties the candidate column.
                    this.attrPanel.setDirected(true);
                    this.attrPanel.showNewAttributes(this.selectedGear.affixes);
                    this.showAttributes(this.selectedGear.affixes, null);
                } else { // selectedGear == null
                    MessageOverlay.show("请选择一个装备！");
                } // selectedGear == null
            } else if (this.tabButtons[2].equals(this.selectedTab)) {
                ItemCell equipment = this.selectedGear;

                if ((equipment != null)) {
                    // Weapon-skill smelt is limited to grades 5..7, the same range that carries
                    // title and subtitle.
                    if (((equipment.item.grade >= 5) && (equipment.item.grade <= 7))) {
                        ProtocolHandler http = ProtocolHandler.INSTANCE;

                        ProtocolHandler.requestSkillPolish((Entity.current()).id, equipment.item.getSlot(), equipment.item.id);
                    } else { // equipment.item.type not in 5..7
                        MessageOverlay.show("不是主武器！");
                    } // equipment.item.type not in 5..7
                } else { // equipment == null
                    MessageOverlay.show("请选择一个装备！");
                } // equipment == null
            } else if (this.tabButtons[3].equals(this.selectedTab)) {
                // Batch mode needs batchUnlocked from the last full panel reply; otherwise the VIP
                // level byte is shown in the refusal.
                if (this.batchUnlocked) {
                    if (this.selectedGear != null) {
                        this.actionPanel.open();
                    } else { // selectedGear == null
                        MessageOverlay.show("请选择一个装备！");
                    } // selectedGear == null
                } else { // !this.batchUnlocked
                    MessageOverlay.show(CampMatcher.format("VIP#s以上才可使用！", new java.lang.Object[]{java.lang.Byte.valueOf(this.batchVipLevel)}));
                } // !this.batchUnlocked
            }
        } else if ((this.transferButton == c)) {
            this.transferAttributes(false);
        } else if ((this.superTransferButton == c)) {
            if (this.superTransferUnlocked) {
                this.transferAttributes(true);
            } else { // !this.superTransferUnlocked
                MessageOverlay.show(CampMatcher.format("VIP#s以上才可使用！", new java.lang.Object[]{java.lang.Byte.valueOf(this.superTransferVipLevel)}));
            } // !this.superTransferUnlocked
        } else if ((this.transferIcon == c)) {
            // Tapping a transfer icon empties that slot only, leaving the other choice in place.
            this.selectedGear = null;
            this.transferIcon.setSprite(-1, SpriteWidget.DEFAULT_MODE);
        } else if ((this.superTransferIcon == c)) {
            this.targetGear = null;
            this.superTransferIcon.setSprite(-1, SpriteWidget.DEFAULT_MODE);
        } else {
            // A mode button tap records the mode, shows the current affixes without candidates and
            // hides the replace button.
            for (int i = 0; (i < this.tabButtons.length); i++) {
                if (c.equals((this.tabButtons[i]))) {
                    this.selectedTab = this.tabButtons[i];
                    if ((this.selectedGear != null)) {
                        this.showAttributes(this.selectedGear.affixes, null);
                    }
                    this.replaceButton.setVisible(false);
                    this.smeltButton.setPosition(this.swapBarY, this.smeltButton.getY());
                    break;
                }
            }
            // Matches exact classes with ==, so subclasses of BagPanel or ItemCell would not be
            // caught here.
            Class cellClass = c.getClass();
            if ((cellClass == BagPanel.class)) {
                this.selectedGroup = ((BagPanel) (c));
                this.refreshSelectedGroup(false);
            } else if ((cellClass == ItemCell.class)) {
                ItemCell equipment = ((ItemCell) (c));
                // On the transfer page the first tapped cell becomes the source if its score is
                // above 0 and it is not the target. Later taps on another cell replace the target,
                // and a tap on the source opens its details.
                if ((this.currentTab == this.transferTab)) {
                    if ((this.selectedGear == null)) {
                        if ((equipment.item.score > 0)) {
                            if ((this.targetGear != equipment)) {
                                if ((this.selectedGear == equipment)) {
                                    ItemGridPanel.cellTemplate.showDetail((Entity.current()).id, true, this.selectedGear.item.getSlot(), this.selectedGear.item.id);
                                }
                                this.selectedGear = equipment;
                            }
                        } else { // equipment.item.level <= 0
                            MessageOverlay.show("旧装备没强化过不能转移！");
                        } // equipment.item.level <= 0
                    } else if ((this.selectedGear != equipment)) {
                        if ((this.targetGear == equipment)) {
                            ItemGridPanel.cellTemplate.showDetail((Entity.current()).id, true, this.targetGear.item.getSlot(), this.targetGear.item.id);
                        }
                        this.targetGear = equipment;
                    } else { // selectedGear == equipment
                        ItemGridPanel.cellTemplate.showDetail((Entity.current()).id, true, this.selectedGear.item.getSlot(), this.selectedGear.item.id);
                    } // selectedGear == equipment
                    this.refreshSlots();
                } else if ((this.currentTab == this.upgradeTab)) {
                    if ((this.selectedGear == equipment)) {
                        ItemGridPanel.cellTemplate.showDetail((Entity.current()).id, true, this.selectedGear.item.getSlot(), this.selectedGear.item.id);
                    } else { // selectedGear != equipment
                        this.selectedGear = equipment;
                        this.upgradePanel.onGearSelected();
                    } // selectedGear != equipment
                } else if ((this.selectedGear == equipment)) {
                    ItemGridPanel.cellTemplate.showDetail((Entity.current()).id, true, this.selectedGear.item.getSlot(), this.selectedGear.item.id);
                } else { // selectedGear != equipment
                    // On the enhance and smelt pages a new gear drops any waiting smelt result
                    // before both pages are redrawn.
                    this.pendingAttrGroup = null;
                    this.selectedGear = equipment;
                    this.showGearInfo(equipment);
                    this.showAttributes(equipment.affixes, null);
                } // selectedGear != equipment
            } // cellClass == ItemCell.class
        }
        // Runs after every branch, so the upgrade page sees every tap, including taps handled
        // above.
        this.upgradePanel.onClick(c);
    }

    @Override
    public final void paintSelf(Renderer g, int surfaceX, int surfaceY, int anchor) {
        super.paintSelf(g, surfaceX, surfaceY, anchor);
        // Each image is drawn only if the cache returns it; otherwise that part of the background
        // is skipped.
        SpriteImage image = ImageCache.get(4334);
        if (image != null) {
            image.drawFrame(g, surfaceX, surfaceY, 0);
        }
        CampMatcher.drawText(g, "强化装备", surfaceX + 10, surfaceY + 5, 0);
        image = ImageCache.get(4661);
        if (image != null) {
            image.drawFrameBasic(g, surfaceX + 145, surfaceY + 50, 160, 420);
        }
        // The large right-side backdrop is left out on the upgrade page, whose own panel occupies
        // that area.
        if ((upgradeTab != this.currentTab)) {
            image = ImageCache.get(1852);
            if (image != null) {
                image.drawFrameBasic(g, surfaceX + 310, surfaceY + 82, 475, 390);
            }
        }
    }

    @Override
    public final void setShown(boolean flag) {
        // Resets the page to 0 for ordinary shows; showTab calls super.setShown directly to keep
        // its index.
        this.tabIndex = 0;
        super.setShown((flag));
    }

    /**
     * 每次显示时调用。首次显示时创建各标签页的控件；
     * 之后重置选中状态并请求面板数据。
     */
    @Override
    public final void onShow() {
        if ((this.initialized)) {
            SpriteImage rimg = ImageCache.load(4334, true);

            // The panel takes the size of image 4334, the same frame paintSelf draws first.
            this.setSize(rimg.getImageWidth(), rimg.getImageHeight());
            this.actionPanel = new BatchWashDialog(this, ((byte) (0)));
            this.attrPanel = new WashPanel(this, ((byte) (0)));
            this.dialog = new SkillLearnDialog(this, ((byte) (0)));
            this.gearPreview.setSize(80, 80);
            this.gearPreview.setPosition((this.getWidth() - this.gearPreview.getWidth()), 0);
            this.add(this.gearPreview);
            this.tabBar.setTabSize(340, 48);
            this.tabBar.setSpacing(20);
            ImageCache.instance();
            PartContainer panelLayout = ImageCache.getLayout(31);

            this.gearIcon = ((SpriteWidget) (panelLayout.find(350)));
            this.popupText.setPosition(213, 210);
            panelLayout.add(this.popupText);
            this.cooldownLabel = ((TextLabel) (panelLayout.find(300)));
            this.cooldownLabel.setPosition(115, 323);
            this.cooldownLabel.setFontSize(20);
            this.enhanceButton.setImages(2593, 3268);
            this.enhanceButton.setText("强化");
            this.enhanceButton.setPosition(305, 315);
            panelLayout.add(this.enhanceButton);
            this.resetButton.setImages(2593, 3268);
            this.resetButton.setText("重置");
            this.resetButton.setPosition(305, 315);
            panelLayout.add(this.resetButton);
            panelLayout.setPosition(325, 96);
            // Pages are added in the order enhance, smelt, transfer, upgrade; tabIndex indexes
            // this order.
            this.tabBar.addTab(this.enhanceTab, panelLayout);

            ImageCache.instance();
            PartContainer tabLayout = ImageCache.getLayout(9);

            this.tabButtons[0] = new MenuItem("普通淬洗", 2430, 0, 2430, 1);
            this.tabButtons[0].setPosition(4, 260);
            this.tabButtons[1] = new MenuItem("定向淬洗", 2430, 0, 2430, 1);
            this.tabButtons[1].setPosition(258, 260);
            this.tabButtons[2] = new MenuItem("武器技能淬洗", 2430, 0, 2430, 1);
            this.tabButtons[2].setPosition(4, 303);
            this.tabButtons[3] = new MenuItem("批量淬洗", 2430, 0, 2430, 1);
            this.tabButtons[3].setPosition(258, 303);
            for (int i = 0; (i < this.tabButtons.length); i++) {
                MenuItem button = this.tabButtons[i];
                button.setGroup(this.pressListener);
                tabLayout.add(button);
            }
            this.replaceButton.setImages(2593, 3268);
            this.replaceButton.setText("替换");
            this.replaceButton.setSize(120, this.replaceButton.getHeight());
            this.replaceButton.setPosition(53, 335);
            tabLayout.add(this.replaceButton);
            this.smeltButton.setImages(2593, 3268);
            this.smeltButton.setText("淬洗");
            this.smeltButton.setSize(120, this.smeltButton.getHeight());
            this.smeltButton.setPosition(235, 335);
            tabLayout.add(this.smeltButton);
            // Both x positions are captured after smeltButton has its final width, so swapBarY
            // centres a 120-wide button.
            this.swapBarX = this.smeltButton.getX();
            this.swapBarY = ((tabLayout.getWidth() - this.smeltButton.getWidth()) / 2);
            this.attrIcon = ((SpriteWidget) (tabLayout.find(200)));
            tabLayout.setPosition(325, 86);

            this.tabBar.addTab(this.smeltTab, tabLayout);

            ImageCache.instance();
            PartContainer transferLayout = ImageCache.getLayout(29);
            RotatingIconPanel rotatingPanel;

            rotatingPanel = new RotatingIconPanel(this);

            rotatingPanel.setPosition(202, 45);
            transferLayout.add(rotatingPanel);
            this.transferInfo = ((SpriteWidget) (transferLayout.find(100)));
            TextLabel infoText = new TextLabel(("是否转移已镶嵌宝石"));

            infoText.setPosition(30, 0);
            this.transferInfo.setLabelWithLayout(infoText, 8);
            this.transferInfo.setSize(infoText.getWidth() + this.transferInfo.getWidth(), this.transferInfo.getHeight());
            this.transferButton.setImages(2593, 3268);
            this.transferButton.setText("转移");
            this.transferButton.setPosition(53, 296);
            transferLayout.add(this.transferButton);
            this.superTransferButton.setImages(2593, 3268);
            this.superTransferButton.setText("超级转移");
            this.superTransferButton.setPosition(225, 296);
            transferLayout.add(this.superTransferButton);
            this.transferIcon = ((SpriteWidget) (transferLayout.find(110)));
            this.superTransferIcon = ((SpriteWidget) (transferLayout.find(111)));
            transferLayout.setPosition(345, 100);
            this.tabBar.addTab(this.transferTab, transferLayout);

            this.upgradePanel.buildLayout();
            this.upgradePanel.setPosition(310, 82);
            this.tabBar.addTab(this.upgradeTab, this.upgradePanel);

            this.add(this.tabBar);
            this.gearList.setColumns(1);
            this.gearList.setPosition(150, 55);
            this.gearList.setSize(150, 405);
            this.add(this.gearList);
            this.weaponList.setPosition(14, 65);
            this.weaponList.setSize(130, 385);
            this.add(this.weaponList);
            // The shared template is created only on the first build of the first panel and kept
            // for later previews.
            if ((template == null)) {
                RankedPlayer player = ((Entity.current()).inventory.createItem(0));

                template = player;
            }
            this.initialized = false;
        }
        // When the panel covers the whole screen the world stops rendering; onHide turns rendering
        // back on.
        if (((EngineDispatcher.screenWidth() <= getWidth()) && (EngineDispatcher.screenHeight() <= getHeight()))) {
            GameScreen.world.setRenderEnabled(false);
        }
        BagPanel.layout.reset();
        this.gearList.clear();
        this.weaponList.clear();

        // Each show drops earlier choices and VIP flags, so nothing from the previous session is
        // acted on before readPanelData arrives.
        this.selectedTab = this.tabButtons[0];
        this.selectedGroup = null;
        this.selectedGear = null;
        this.targetGear = null;
        this.pendingAttrGroup = null;
        this.pendingGear = null;
        this.showGearInfo(null);
        this.tabButtons[0].setText("普通淬洗");
        this.tabButtons[0].setSelected(true);
        this.cooldownReady = false;
        this.superTransferUnlocked = false;
        this.batchUnlocked = false;
        this.replaceButton.setVisible(false);
        this.smeltButton.setPosition(this.swapBarY, this.smeltButton.getY());
        this.showAttributes(null, null);
        // Only pages 0..2 can be opened by index; 3 (upgrade) or any other value falls back to the
        // enhance page.
        if (this.tabIndex < 0 || this.tabIndex > 2) {
            this.tabIndex = 0;
        }
        this.tabBar.select(this.tabIndex);
        ProtocolHandler http = ProtocolHandler.INSTANCE;

        // Requests the data for the current entity; later replies fill the lists through
        // loadGenerals and readPanelData.
        ProtocolHandler.sendLoadMonsterRequest((Entity.current()).id);
    }

    /** 强化页下刷新冷却时间文本和"强化"/"重置"按钮。 */
    @Override
    public final void update(int i) {
        super.update(i);
        // Cooldown display runs only on the enhance page; cooldownReady only becomes true here,
        // never false.
        if ((this.currentTab == this.enhanceTab)) {
            if ((this.cooldownTimer.isFinished())) {
                this.cooldownReady = true;
            } // cooldownTimer finished
            if ((this.cooldownReady)) {
                // Ready state uses colour -1 and shows the enhance button; waiting uses another
                // colour and shows the reset button.
                this.cooldownLabel.color = -1;
                this.resetButton.setVisible(false);
                this.enhanceButton.setVisible(true);
            } else { // !this.cooldownReady
                this.cooldownLabel.color = 16711680;
                this.resetButton.setVisible(true);
                this.enhanceButton.setVisible(false);
            } // !this.cooldownReady
            this.cooldownLabel.setText("冷却时间：" + this.cooldownTimer.toString());
        }
    }

    /**
     * 打开面板前检查系统是否已开启，未开启时提示"请升级或做任务开启系统！"。
     */
    @Override
    public final void setVisible(boolean flag) {
        // Opening is refused with a prompt while task 146 is not unlocked in TaskManager; hiding
        // always passes through.
        if (flag && !TaskManager.instance.isUnlocked((short) 146)) {
            MessageOverlay.show("请升级或做任务开启系统！");
        } else { // !flag || unlocked
            super.setVisible((flag));
        }
    }

    /**
     * Wire order: success; cooldown flag and long; skip flag; then, when details follow, VIP flags
     * and levels, popup lines, two costs, three transfer labels, the upgrade title, and the item
     * list. Returns true whenever the panel is showing, false otherwise with nothing read.
     */
    public final boolean readPanelData(DataReader src) {
        boolean b;
        boolean flag = false;

        // Nothing is read while hidden or without a selected general, so the caller must account
        // for the unread reply.
        if ((isShowing())) {
            if ((this.selectedGroup != null)) {
                BagPanel gw = this.selectedGroup;
                boolean success = src.readBoolean();

                if (success) {
                    this.cooldownReady = src.readBoolean();
                    this.cooldownValue = src.readLong();
                    this.cooldownTimer.startMillis((this.cooldownValue));
                    boolean skipDetails = src.readBoolean();

                    // A reply with the skip flag set updates only the cooldown; the popup, labels
                    // and gear list keep their earlier content.
                    if (!skipDetails) {
                        this.superTransferUnlocked = src.readBoolean();
                        this.superTransferVipLevel = src.readByte();
                        this.batchUnlocked = src.readBoolean();
                        this.batchVipLevel = src.readByte();
                        if (this.batchUnlocked) {
                            this.vipCostLevel = src.readByte();
                        }
                        boolean twoLines = src.readBoolean();

                        this.popupBuffer.setLength(0);
                        // Two-line form: the second line is indented by half the first line's
                        // length, e.g. a 20-character first line gives padding 10.
                        if ((twoLines)) {
                            int padding = 0;
                            for (int i = 0; (i < 2); i++) {
                                java.lang.String line = src.readString();

                                if (i > 0) {
                                    this.popupBuffer.append(TextUtil.padding(padding));
                                }
                                TextUtil.appendText(this.popupBuffer, line);
                                padding = ((line.length() - padding) / 2);
                            }
                        } else { // !twoLines
                            java.lang.String line0 = src.readString();

                            TextUtil.appendText(this.popupBuffer, line0);
                            byte lineCount = src.readByte();

                            for (int i = 0; (i < lineCount); i++) {
                                java.lang.String line = src.readString();

                                // List form: each extra line is indented by half the length
                                // difference from the first line, e.g. 20 and 12 characters give
                                // 4.
                                this.popupBuffer.append(TextUtil.padding(((line0.length() - line.length()) / 2)));
                                TextUtil.appendText(this.popupBuffer, line);
                            }
                        } // !twoLines
                        this.directedCost = src.readLong();
                        this.skillSmeltCost = src.readLong();
                        java.lang.String label1 = src.readString();
                        java.lang.String label2 = src.readString();
                        java.lang.String label3 = src.readString();

                        ImageCache.instance();
                        PartContainer panel2 = ImageCache.getLayout(29);

                        ((TextLabel) (panel2.find(13))).setText(label1);
                        ((TextLabel) (panel2.find(14))).setText(label2);
                        ((TextLabel) (panel2.find(15))).setText(label3);
                        java.lang.String title = src.readString();

                        this.upgradePanel.showTitle(title);
                        // gw is the non-null selectedGroup here, so the items always replace that
                        // general's previous list.
                        if ((gw != null)) {
                            byte itemCount = src.readByte();

                            gw.items = new ItemCell[itemCount];
                            for (int i = 0; (i < itemCount); i++) {
                                int id = src.readInt();
                                long extId = src.readLong();
                                // Each cell wraps the inventory item for (extId, id); the fields
                                // read next overwrite that item's name, tiers, grade and score.
                                ItemCell gear = new ItemCell((Entity.current()).inventory.getOrCreateItem(extId, id));

                                gear.item.name = src.readString();
                                gear.item.subTier = src.readByte();
                                gear.item.grade = src.readByte();
                                gear.item.score = src.readShort();
                                gear.kind = src.readByte();
                                gear.rank = src.readInt();
                                gear.order = src.readInt();
                                gear.index = src.readInt();
                                gear.count = src.readInt();
                                // Title and subtitle are present only for grades 5..7, so reading
                                // them for other grades would shift every later field.
                                if (((gear.item.grade >= 5) && (gear.item.grade <= 7))) {
                                    gear.title = src.readString();
                                    gear.subtitle = src.readString();
                                }

                                byte attrCount = src.readByte();

                                gear.affixes = new AttributeSlot[attrCount];
                                for (int k = 0; (k < attrCount); k++) {
                                    AttributeSlot attr = new AttributeSlot();
                                    gear.affixes[k] = attr;

                                    attr.kind = src.readByte();
                                    attr.tier = src.readByte();
                                    attr.value = src.readInt();
                                    attr.maxValue = src.readInt();
                                }

                                gear.item.index = src.readInt();
                                gear.uid = src.readLong();
                                gear.item.rankLevel = src.readByte();
                                gw.items[i] = gear;
                            }

                            // Arrays.sort on objects needs ItemCell to be Comparable; the list
                            // shows gear in that order.
                            Arrays.sort(gw.items);
                        }
                    } // !skipDetails
                    // Only a successful reply with details refreshes the popup, the gear list and
                    // the cost labels.
                    if (!skipDetails) {
                        flag = true;
                    }
                } else { // !success
                    MessageOverlay.show(src.readString());
                    flag = success;
                } // !success
                if ((flag)) {
                    this.popupText.setText(((this.popupBuffer.toString())), 370);
                    // Centres the text on (213, 210): a 100 by 40 text is placed at (163, 190).
                    this.popupText.setPosition(((213) - (this.popupText.getTextWidth() / 2)), ((210) - (this.popupText.getTextHeight() / 2)));
                    // Marks the general as loaded, so refreshSelectedGroup later lists it without
                    // a new request.
                    this.selectedGroup.selected = true;
                    this.showGearList(this.selectedGroup);
                    this.tabButtons[1].setText(("定向淬洗" + ":") + this.directedCost + "金币");
                    this.tabButtons[2].setText(("武器技能淬洗" + ":") + this.skillSmeltCost + "金币");
                }
            } // selectedGroup != null
            b = true;
        } else { // !isShowing()
            b = false;
        } // !isShowing()
        return b;
    }

    public final void readClearCooldownResult(DataReader res) {
        if ((res.readBoolean())) {
            long number = res.readLong();

            // A successful clear restarts the timer at 0, and the reply's long is the gold spent.
            this.cooldownTimer.startMillis(0);
            this.cooldownReady = true;
            MessageOverlay.show("清除冷却时间成功！扣除" + number + "金币");
        } else { // failed
            MessageOverlay.show(res.readString());
        } // failed
    }

    /** 已加载过的武将直接显示装备列表，否则请求其装备。 */
    final void refreshSelectedGroup(boolean forceReload) {
        BagPanel gw = this.selectedGroup;

        if ((gw != null)) {
            // A general already filled by readPanelData is listed from memory unless a reload is
            // forced.
            if ((gw.selected) && !forceReload) {
                this.showGearList(gw);
            } else { // !gw.selected || forceReload
                Prize general = gw.bag;

                if ((general != null)) {
                    ProtocolHandler http = ProtocolHandler.INSTANCE;

                    // A general with a Prize requests by that Prize's timestamp, special and
                    // value; the entry without a Prize requests by the current entity's id with
                    // false, false and 0.
                    ProtocolHandler.requestGeneralEquipment(general.timestamp, true, general.special, (general.value));
                } else { // gw.bag == null
                    ProtocolHandler http = ProtocolHandler.INSTANCE;

                    ProtocolHandler.requestGeneralEquipment((Entity.current()).id, false, false, 0L);
                } // gw.bag == null
            } // !gw.selected || forceReload
        } // gw != null
        else {
            MessageOverlay.show("请选择一个武将！");
        } // gw == null
    }

    /** 关闭时清空列表并释放布局。 */
    @Override
    public final void onHide() {
        this.gearList.clear();
        this.weaponList.clear();
        // Hiding empties both lists and the item list handler, releases the image cache and closes
        // the upgrade page.
        ItemListPacketHandler.handler.clear();
        ImageCache.instance();
        ImageCache.release();
        ImageCache.instance();
        ImageCache.release();
        ImageCache.instance();
        ImageCache.release();
        ImageCache.instance();
        ImageCache.release();
        ImageCache.instance();
        ImageCache.release();
        ImageCache.instance();
        ImageCache.release();
        this.upgradePanel.close();
        GameScreen.world.setRenderEnabled(true);

    }

    public final void showTab(int i) {
        // Sets the index before showing, bypassing the override's reset so that onShow still reads
        // it.
        this.tabIndex = i;
        super.setShown(true);
    }

    public final void readSmeltResult(DataReader src) {
        // The reply is parsed only while a gear is selected; otherwise none of its fields are
        // read.
        if (this.selectedGear != null) {
            if ((src.readBoolean())) {
                this.cooldownReady = src.readBoolean();
                long cooldown = src.readLong();
                java.lang.String message = src.readString();

                // An empty message means the enhancement succeeded and gear fields follow; a
                // non-empty message is shown and no gear fields are read.
                if (((message.length() == 0) ? 1 : 0) != 0) {
                    if ((this.selectedGear.count <= 0)) {
                        int previousIndex = this.selectedGear.index;
                    } // count <= 0
                    else {
                        int previousCount = this.selectedGear.count;
                    }
                    this.selectedGear.item.score = src.readShort();
                    this.selectedGear.index = src.readInt();
                    this.selectedGear.count = src.readInt();
                    // rank takes the old order before order is overwritten, so the two info rows
                    // show previous and new values.
                    this.selectedGear.rank = this.selectedGear.order;
                    this.selectedGear.order = src.readInt();
                    // Re-sorting needs selectedGroup to be non-null, because the changed score can
                    // move the gear within the list.
                    Arrays.sort(this.selectedGroup.items);
                    this.showGearInfo(this.selectedGear);
                    ItemListPacketHandler.handler.refresh(this.selectedGear.item.id);
                } else { // message not empty
                    MessageOverlay.show(message);
                } // message not empty
                // The timer restarts on every successful reply, with or without gear fields.
                this.cooldownTimer.startMillis((cooldown));
            } else // failed
            { // failed
                MessageOverlay.show(src.readString());
            } // failed
        } // selectedGear != null
    }

    public final void readSkillSmeltResult(DataReader src) {
        if ((src.readBoolean())) {
            // The cell has no item; it only carries state, title and subtitle until
            // readSkillReplaceResult copies the last two.
            this.pendingGear = new ItemCell(null);
            this.pendingGear.state = src.readInt();
            this.pendingGear.title = src.readString();
            this.pendingGear.subtitle = src.readString();
            this.dialog.showNewSkill(this.pendingGear.title, this.pendingGear.subtitle);
        } else { // failed
            MessageOverlay.show(src.readString());
        } // failed
    }

    public final void readDirectedSmeltResult(DataReader src) {
        this.readAttributeSets(src);
    }

    public final void loadGenerals() {
        if ((isShowing())) {
            List generals = Prize.all;
            int size = generals.size();

            for (int i1 = 0; i1 < size; i1++) {
                Prize general = ((Prize) generals.get(i1));
                BagPanel gw = new BagPanel(general);

                this.weaponList.add(gw);
            }

            // The final entry without a Prize stands for the current entity in
            // refreshSelectedGroup.
            BagPanel gw = new BagPanel(null);

            this.weaponList.add(gw);
            this.weaponList.setColumns(1);
            this.weaponList.arrange(2147483647, 1, 0, 11);
            // Selects the first entry and lists or requests its gear, so the middle column is
            // never left for the user to fill.
            this.selectedGroup = ((BagPanel) this.weaponList.getItem(0));
            this.selectedGroup.setSelected(true);
            this.refreshSelectedGroup(false);
        } // isShowing()
    }

    public final void readBatchSmeltResult(DataReader src) {
        this.readAttributeSets(src);
    }

    public final void readReplaceResult(DataReader src) {
        if ((src.readBoolean())) {
            this.replaceButton.setVisible(false);
            this.smeltButton.setPosition(this.swapBarY, this.smeltButton.getY());
            // Shown as current before the copy into affixes; the candidate column is emptied
            // because the set is no longer pending.
            this.showAttributes(this.pendingAttrGroup.entries, null);
            this.selectedGear.affixes = this.pendingAttrGroup.entries;
            ItemListPacketHandler.handler.refresh(this.selectedGear.item.id);
            WashPanel node = this.attrPanel;

            // An open attrPanel shows the replaced set as the new affixes and its result list is
            // emptied.
            if ((node.isShowing())) {
                if ((node.owner.pendingAttrGroup != null)) {
                    node.showNewAttributes(node.owner.pendingAttrGroup.entries);
                }
                node.showResults((ItemTier[]) null);
            }
            MessageOverlay.show("替换成功！");
        } else { // failed
            MessageOverlay.show(src.readString());
        } // failed
    }

    public final boolean isCooldownReady() {
        return (this.cooldownReady);
    }

    public final void readSkillReplaceResult(DataReader src) {
        if ((src.readBoolean())) {
            // Requires pendingGear from a weapon-skill smelt; a transfer preview in that field
            // would carry the template's title instead.
            this.selectedGear.title = this.pendingGear.title;
            this.selectedGear.subtitle = this.pendingGear.subtitle;
            this.pendingGear = null;
            this.showAttributes(this.selectedGear.affixes, null);
            ItemListPacketHandler.handler.refresh(this.selectedGear.item.id);
            MessageOverlay.show("替换成功！");
        } else { // failed
            MessageOverlay.show(src.readString());
        } // failed
    }

    public final void readTransferResult(DataReader src) {
        if ((src.readBoolean())) {
            // The reply carries score, kind, rank, order and index for the source first, then for
            // the target, in that order.
            this.selectedGear.item.score = src.readShort();
            this.selectedGear.kind = src.readByte();
            this.selectedGear.rank = src.readInt();
            this.selectedGear.order = src.readInt();
            this.selectedGear.index = src.readInt();
            ItemListPacketHandler.handler.refresh(this.selectedGear.item.id);
            this.targetGear.item.score = src.readShort();
            this.targetGear.kind = src.readByte();
            this.targetGear.rank = src.readInt();
            this.targetGear.order = src.readInt();
            this.targetGear.index = src.readInt();
            ItemListPacketHandler.handler.refresh(this.targetGear.item.id);
            // Both slots are emptied after a transfer, so the next transfer starts with a new
            // source pick.
            this.targetGear = null;
            this.selectedGear = null;
            this.refreshSlots();
        } else { // failed
            MessageOverlay.show(src.readString());
        } // failed
    }

    public final void readTransferPreview(DataReader src) {
        if ((src.readBoolean())) {
            // The flag marks a super transfer, whose reply carries a long gold cost after the new
            // score.
            boolean flag = src.readBoolean();
            ItemCell result = new ItemCell(template);

            if ((flag)) {
                result.item.score = src.readShort();
                long number = src.readLong();
                java.lang.StringBuilder builder = new java.lang.StringBuilder(100);

                TextUtil.appendText(builder, ("新装备强化等级升级至" + ((int) result.item.score)) + "级");
                builder.append("<br>");
                TextUtil.appendText(builder, ("超级转移使用的金币为" + number));
                builder.append("<br>");
                TextUtil.appendText(builder, "旧装备强化等级升级清零");
                builder.append("<br>");
                TextUtil.appendText(builder, "是否替换转移结果？");
                this.dialog.showNewSkill("转移", builder.toString());
            } else { // !flag
                result.item.score = src.readShort();
                java.lang.StringBuilder builder = new java.lang.StringBuilder(100);

                TextUtil.appendText(builder, ("新装备强化等级升级至" + ((int) result.item.score)) + "级");
                builder.append("<br>");
                TextUtil.appendText(builder, "旧装备强化等级升级清零");
                builder.append("<br>");
                TextUtil.appendText(builder, "是否替换转移结果？");
                this.dialog.showNewSkill("转移", builder.toString());
            } // !flag
            // The preview is stored as pendingGear; the dialog's replace action leads to
            // confirmTransfer through handleSkillReplace.
            this.pendingGear = result;
        } else { // failed
            MessageOverlay.show(src.readString());
        } // failed
    }

    /**
     * Declining or cancelling a confirm dialog needs no action here.
     */
    @Override
    public final void onCancel() {}

    @Override
    public final void onDeny() {}

    public final boolean isReady() {
        return this.isCooldownReady();
    }

    /** 转移页中技能确认框的"替换"按钮：确认转移。 */
    static void handleSkillReplace(EnhancePanel owner) {
        // Lets the shared skill dialog confirm a transfer, reusing the preview's settings.
        owner.confirmTransfer();
    }

    public final void openTab(int i) {
        this.showTab(i);
    }

    /** 武将列表(8024)到达后刷新。 */
    public final void refresh() {
        this.loadGenerals();
    }

    // ProtocolHandler 按包号调用的入口。

    /** 强化 */
    public final void handle8007(Packet packet) {
        this.readSmeltResult(packet);
    }

    /** 转移 */
    public final void handle8008(Packet packet) {
        this.readTransferResult(packet);
    }

    /** 武将装备与面板数据 */
    public final void handle8014(Packet packet) {
        this.readPanelData(packet);
    }

    /** 普通/批量淬洗 */
    public final void handle8018(Packet packet) {
        this.readBatchSmeltResult(packet);
    }

    /** 定向淬洗 */
    public final void handle8019(Packet packet) {
        this.readDirectedSmeltResult(packet);
    }

    /** 武器技能淬洗 */
    public final void handle8020(Packet packet) {
        this.readSkillSmeltResult(packet);
    }

    /** 属性替换 */
    public final void handle8021(Packet packet) {
        this.readReplaceResult(packet);
    }

    /** 技能替换 */
    public final void handle8022(Packet packet) {
        this.readSkillReplaceResult(packet);
    }

    /** 清除冷却时间 */
    public final void handle8023(Packet packet) {
        this.readClearCooldownResult(packet);
    }

    /** 转移预览 */
    public final void handle8036(Packet packet) {
        this.readTransferPreview(packet);
    }

    /** 登录配置包中的强化冷却状态 */
    public final void handle8053(Packet packet) {
        this.readCooldownData(packet);
    }

    /** Whether the screen is shown (callers use this spelling). */
    public final boolean isShowing() {
        // Reports the widget's visibility; readPanelData and loadGenerals use it to drop replies
        // while hidden.
        return this.isVisible();
    }
}
