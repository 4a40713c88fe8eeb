/*
 * An 800 by 480 ranking window that swaps among three child panels by state code. 0x21B shows
 * sidePanel and 0x2736 shows the tab panel. Every other code shows rankListPanel, with button 0, 1
 * or 2 picked for 208, 209 or 210. The first showState only sends a refresh request. Later calls
 * run layoutItems, which places the header buttons once, then selects the button or tab for the
 * state and loads its data. currentState is remembered, so reopening returns to the last view.
 */
package com.solnonia.activity2;

import com.solnonia.KnightGameLogic;
import com.solnonia.battle.GameLog;
import com.solnonia.activity2.gift.GiftSlot;
import com.solnonia.dispatch.handlers.PacketHandlerL;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class RankingScreen extends WidgetNode {

    public RankingListPanel rankListPanel = new RankingListPanel();
    public RankScreen sidePanel = new RankScreen();
    public RankPanel tabs = new RankPanel();

    /**
     * An 80 by 80 area in the top-right corner, created in onShow; touching it hides the screen.
     */
    SpriteWidget rankView;

    /**
     * Set after the first refresh request; from then on showState runs layoutItems instead of
     * requesting again.
     */
    boolean initialized;
    int currentState;
    /**
     * Guards the one-time adding and placing of the header buttons in layoutItems.
     */
    private boolean built;

    /**
     * Leaves only the tab at index selected marked; an index outside the array clears all of them.
     */
    private void highlightTab(int selected) {
        for (int i = 0; i < tabs.tabs.length; i++) {
            if (i == selected) {
                tabs.tabs[i].setSelected(true);
                continue;
            }
            tabs.tabs[i].setSelected(false);
        }
    }

    @Override
    public final void onHit(Widget widget, TouchEvent event) {
        if (widget == this.rankView) {
            setShown(false);
            return;
        }
        if (widget == this.tabs.titleBar) {
            showState(0x2736);
            return;
        }
        // A tab tap writes its rank type into both the tapped tab and the previous detail tab,
        // then makes the tapped tab current. Under 0x2736, layoutItems reads detailPanel.mode to
        // pick which tab to highlight and request.
        if (widget == this.tabs.tabs[0]) {
            RankingTab tab = this.tabs.detailPanel;
            this.tabs.tabs[0].mode = 0x6;
            tab.mode = 0x6;
            this.tabs.detailPanel = this.tabs.tabs[0];
            showState(0x2736);
            return;
        }
        if (widget == this.tabs.tabs[1]) {
            RankingTab tab = this.tabs.detailPanel;
            this.tabs.tabs[1].mode = 0x7;
            tab.mode = 0x7;
            this.tabs.detailPanel = this.tabs.tabs[1];
            showState(0x2736);
            return;
        }
        if (widget == this.tabs.tabs[2]) {
            RankingTab tab = this.tabs.detailPanel;
            this.tabs.tabs[2].mode = 0x8;
            tab.mode = 0x8;
            this.tabs.detailPanel = this.tabs.tabs[2];
            showState(0x2736);
            return;
        }
        if (widget == this.sidePanel.rulesLabel) {
            this.sidePanel.showRules();
            return;
        }
        // Any RankGroup tap is passed to the side panel to select that group.
        if (widget instanceof RankGroup) {
            this.sidePanel.selectGroup((RankGroup) widget);
            return;
        }
        if (widget == this.sidePanel.titleLabel) {
            showState(0x21B);
        }
    }

    @Override
    protected final void paintSelf(Renderer g, int x, int y, int z) {
        super.paintSelf(g, x, y, z);
        SpriteImage icon = ImageCache.getSprite(4334);
        if (icon != null) {
            icon.drawFrame(g, x, y, 0);
        }
        CampMatcher.drawTitle(g, "排行榜", x + 20, y + 22, 0);
    }

    @Override
    public final void setShown(boolean flag) {
        if (flag) {
            // Reopens the last state, or 0xD0 (208) when none has been set yet; hiding bypasses
            // showState entirely.
            showState(this.currentState > 0 ? this.currentState : 0xD0);
            return;
        }
        super.setVisible(flag);
    }

    @Override
    public final void onShow() {
        setSize(800, 480);
        centerOnScreen();
        // Created only once. Its position uses the width just set, so the area sits flush with the
        // right edge.
        if (this.rankView == null) {
            this.rankView = new SpriteWidget();
            this.rankView.setSize(80, 80);
            this.rankView.setPosition(this.width - this.rankView.getWidth(), 0);
            addChild(this.rankView);
        }
    }

    @Override
    protected final void paintChildren(Renderer g, int x, int y, int z) {
        super.paintChildren(g, x, y, z);
        // Only in state 0xD2 (210), the selected item's message is drawn 45 pixels above the
        // bottom edge.
        if (this.currentState == 0xD2 && rankListPanel.selectedItem != null && rankListPanel.selectedItem.getInfo().message != null) {
            KnightGameLogic.drawTextOutline(g, rankListPanel.selectedItem.getInfo().message, x + 80, this.height + y - 45, 0, 0, -1);
        }
    }

    @Override
    public final void onHide() {
    }

    public final void showState(int type) {
        currentState = type;
        // Each branch removes the other panels before adding its own, so only one panel is a child
        // at a time; the header buttons added by layoutItems stay.
        if (currentState == 0x21B) {
            removeChild(tabs);
            removeChild(rankListPanel);
            addChild(sidePanel);
            tabs.titleBar.setSelected(false);
            for (int i = 0; i < rankListPanel.items.getCount(); i++) {
                rankListPanel.items.getButton(i).setSelected(false);
            }
            tabs.titleBar.setSelected(false);
            // sidePanel loads its own content here; layoutItems skips its selection work for this
            // state.
            sidePanel.allocateId();
        } else if (currentState == 0x2736) {
            removeChild(rankListPanel);
            removeChild(sidePanel);
            sidePanel.titleLabel.setSelected(false);
            for (int i = 0; i < rankListPanel.items.getCount(); i++) {
                rankListPanel.items.getButton(i).setSelected(false);
            }
            addChild(tabs);
        } else {
            tabs.titleBar.setSelected(false);
            sidePanel.titleLabel.setSelected(false);
            removeChild(tabs);
            removeChild(sidePanel);
            addChild(rankListPanel);
        }
        // The first call only sends the refresh request and does not run layoutItems.
        if (!initialized) {
            PacketHandlerL.getInstance();
            PacketHandlerL.sendRefresh();
            initialized = true;
        } else {
            layoutItems();
        }
        super.setVisible(true);
    }

    /**
     * States 209 and 210 select buttons at fixed indexes 1 and 2, so they need at least that many
     * items.
     */
    public final void layoutItems() {
        if (!this.built) {
            for (int i = 0; i < rankListPanel.items.getCount(); ++i) {
                GiftSlot btn = (GiftSlot) rankListPanel.items.getButton(i);
                addChild(btn);
                // Centers the row of buttons, then shifts it 70 to the left. With 3 buttons 100
                // wide, w = 120 and x = (800 - 360) / 2 - 70 = 150, which gives buttons at 150,
                // 270 and 390, all at y 20.
                int w = btn.getWidth() + 20;
                int x = (width - rankListPanel.items.getCount() * w) / 2 - 70;
                btn.setPosition(x + i * w, 20);
            }
            addChild(sidePanel.titleLabel);
            // Both title controls sit at the right, offset by twice their own width.
            sidePanel.titleLabel.setPosition(width - 2 * sidePanel.titleLabel.getWidth() - 100, 20);
            addChild(tabs.titleBar);
            tabs.titleBar.setPosition(width - 2 * tabs.titleBar.getWidth() + 20, 20);
            built = true;
        }
        if (currentState != 0x21B) {
            switch (currentState) {
                case 208:
                    this.rankListPanel.items.getButton(0).setSelected(true);
                    this.rankListPanel.selectedItem = (GiftSlot) this.rankListPanel.items.getButton(0);
                    break;
                case 209:
                    this.rankListPanel.items.getButton(1).setSelected(true);
                    this.rankListPanel.selectedItem = (GiftSlot) this.rankListPanel.items.getButton(1);
                    break;
                case 210:
                    this.rankListPanel.items.getButton(2).setSelected(true);
                    this.rankListPanel.selectedItem = (GiftSlot) this.rankListPanel.items.getButton(2);
                    break;
                // A detail mode other than 6, 7 or 8 only highlights the first tab and sends no
                // request.
                case 0x2736:
                    this.tabs.titleBar.setSelected(true);
                    if (this.tabs.detailPanel.mode == 0x6) {
                        GameLog.log("切换到//军团排行..........");
                        highlightTab(0);
                        this.tabs.tabs[0].requestRank(this.tabs.detailPanel.mode);
                        break;
                    }
                    if (this.tabs.detailPanel.mode == 0x7) {
                        GameLog.log("切换到////个人排行..........");
                        highlightTab(1);
                        this.tabs.tabs[1].requestRank(this.tabs.detailPanel.mode);
                        break;
                    }
                    if (this.tabs.detailPanel.mode == 0x8) {
                        GameLog.log("切换到/////猎魔之王..........");
                        highlightTab(2);
                        this.tabs.tabs[2].requestRank(this.tabs.detailPanel.mode);
                    } else {
                        GameLog.log("切换到//军团排行..........");
                        highlightTab(0);
                    }
                    break;
                default:
                    this.rankListPanel.items.getButton(0).setSelected(true);
                    this.rankListPanel.selectedItem = (GiftSlot) this.rankListPanel.items.getButton(0);
                    break;
            }
            // Runs for every state except 0x21B, 0x2736 included. It loads the selected item's
            // cached records and sends a state update when needed.
            this.rankListPanel.allocateId();
        }
    }

    /**
     * Features 208, 209, 210 and 539: opens the leaderboard on that board.
     */
    public final void openTab(int id) {
        showState(id);
    }
}
