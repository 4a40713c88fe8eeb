/*
 * Screen for viewing and raising a general's potential attributes, with an inherit mode that moves
 * potential from one general to another. onShow builds the widgets once, resets state each time
 * and requests the general list. The list reply fills potentialList, selects the first general and
 * either shows its cached entries or asks the server for them. onHit turns taps into requests
 * through StatusPacketHandler, and each packet entry point passes the reply to a matching
 * onReceive method, most of which update the shared selectedGeneral or coinCount and redraw
 * through showDetail. The visibility of inheritPanel decides which mode is active, and activation
 * is refused while it is shown.
 */
package com.solnonia.companion;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.config.Grade;
import com.solnonia.config.ItemStack;
import com.solnonia.dispatch.handlers.StatusPacketHandler;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.guide.TaskManager;
import com.solnonia.session.Dialog;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.MenuItem;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Also acts as the listener of stepCounter, registered in onShow, so the count chosen for the
 * fourth activation level comes back through onSelected.
 */
public final class PotentialPanel extends WidgetNode implements SelectListener {

	// 4个激发等级
	static final int[] LEVEL_IDS = { 1, 2, 3, 4 };

    /** 玄级激发等级的倍率 */
    private static final int[] MULTIPLIER_STEPS = { 1, 5, 10, 20 };
    /** 四个激发按钮的标题：普通、中级、高级、玄级 */
    private static final String[] ACTIVATION_NAMES = { "普通激发", "中级激发", "高级激发", "玄级激发" };

	/**
	 * Shown in coinLabel. It is set by onReceiveResult and onReceiveCoins, and it is displayed
	 * only when showDetail receives a general.
	 */
	private int coinCount;
	/**
	 * Guards the one-time widget construction in onShow; later shows only reset state and request
	 * the list again.
	 */
	private boolean initialized;

    /** 武将属性面板 */
    private StatsPanel detailView;
    /** 当前选中的武将 */
	DetailPopup selectedGeneral;
    /** 当前选中的潜力属性条目 */
    private SortEntry selectedEntry;

    /** 银币传承按钮 */
    private MenuItem coinInheritButton;

    /** 符文传承按钮 */
    private MenuItem charmInheritButton;

	/** 关闭按钮 */
	private PartButton closeButton = new PartButton();
	/** 银币次数标签 */
	private TextLabel coinLabel = new TextLabel();
	/** 潜能值标签 */
	private TextLabel potentialLabel = new TextLabel();
	/** 武将名字和等级标签 */
	private RichTextView nameLabel = new RichTextView();
    /** 武将列表 */
	private GridListView potentialList = new GridListView();
    
    /** 潜力属性列表 */
	GridListView entryList = new GridListView();
	/**
	 * One button per ACTIVATION_NAMES entry. The buttons are created in onShow, so the array holds
	 * nulls until the first show. The button at index 3 opens stepCounter instead of a
	 * confirmation.
	 */
	private TextLabel2[] activateButtons = new TextLabel2[ACTIVATION_NAMES.length];
    private ConfirmDialog[] activateBars;
	{
		// Field initializers run in textual order, so activateButtons is already assigned here and
		// its length sizes one ConfirmDialog slot per button, at the same index.
		activateBars = new ConfirmDialog[activateButtons.length];
	}
    /** 重置按钮 */
    private TextLabel2 resetButton = new TextLabel2("重置");
    /** 传承按钮 */
    private TextLabel2 inheritButton = new TextLabel2("传承");
	
    /** 确认对话框：重置确认 */
    private Dialog confirmDialog = new Dialog();

    private Dialog secondaryDialog = new Dialog();

	/** 套装宝石加成潜能属性标签 */
	private TextLabel bonusLabel = new TextLabel();

	/**
	 * Its visibility is the mode flag: while shown, detailView and entryList are hidden, the
	 * centre and right backgrounds are not painted, and activation taps only show a message.
	 */
	private SimpleWidget inheritPanel = new SimpleWidget();

	/**
	 * First general of the inherit pair. It is sent first in the pair request, and its entries are
	 * re-read from the inherit reply.
	 */
	private RankBadgeItem leftSlot = new RankBadgeItem();

	/**
	 * Second general of the inherit pair; the inherit reply updates only its potential.
	 */
	private RankBadgeItem rightSlot = new RankBadgeItem();

    /** 取消按钮 */
	private TextLabel2 cancelButton = new TextLabel2();

    /** 潜能传承确认按钮 */
	private TextLabel2 confirmInheritButton = new TextLabel2();

    /**
     * Count picker for the fourth activation level, offering the MULTIPLIER_STEPS values. Its
     * choice is read in onSelected and read again in onReceiveStep.
     */
    private SelectCountScreen stepCounter = new SelectCountScreen(MULTIPLIER_STEPS);

    // ========== SelectListener ==========

    /**
     * 玄级激发：用户选择次数后确认激发
     */
    @Override
    public final void onSelected(SelectCountScreen dialog) {
        // Only this panel's own picker is handled; other dialogs reporting to this listener are
        // ignored.
        if (dialog == stepCounter) {
            int count = dialog.getSelectedCount();
            // Counts above 1 first ask the server for a cost text, whose reply reaches
            // onReceiveStep and opens the confirmation with that text. A count of 1 goes straight
            // to the confirmation with the stored tip.
            if (count > 1) {
                StatusPacketHandler.getInstance();
                StatusPacketHandler.sendStatusCode(count);
            } else {
                showActivateConfirm(3, count, null);
            }
        }
    }

	/**
	 * activateTp indexes both activateBars and activateTips, so it must be 0 to 3. activateStep
	 * becomes the slot sent when the dialog is confirmed.
	 */
	private void showActivateConfirm(int activateTp, int activateStep, String content) {
		if (selectedGeneral == null || selectedGeneral.entries == null || selectedGeneral.item == null) {
            MessageOverlay.show("请选择一个武将！");
            return;
        }
		// A null content falls back to the tip that onReceiveResult stored for this level.
		activateBars[activateTp].show("温馨提示", content == null ? selectedGeneral.activateTips[activateTp] : content,
                new ActivateButtonListener(this, activateTp, activateStep));
	}

	/**
	 * Rebuilds the centre and right areas from general, or clears them when it is null. The labels
	 * read selectedGeneral rather than general; every caller here passes selectedGeneral or null.
	 */
	private void showDetail(DetailPopup general) {
		boolean flag = general == null;
		if (!flag) {
			CampMatcher.setLabelValue(coinLabel, "银币次数：", Integer.valueOf(coinCount));
			CampMatcher.setLabelValue(potentialLabel, "潜能值：", Integer.valueOf(selectedGeneral.potential));
		}
		// The item alone decides whether the name line is filled, so a general without an item
		// gets an empty name.
		ItemStack detail = flag ? null : general.item;
		detailView.setItem(detail);
		if (detail != null) {
			nameLabel.setText(HtmlTags.colored(general.owner.name, 0xAEEF) + HtmlTags.colored(" Lv" + general.owner.level, 0xFFAA2F));
		} else {
			nameLabel.setText("");
		}
		// Rebuilt from scratch on each call, with one InfoWindow per SortEntry in the order that
		// readEntries sorted them.
		entryList.clear();
        SortEntry[] detailList = flag ? null : general.entries;
        if (detailList != null) {
            for (int i = 0; i < detailList.length; i++) {
                SortEntry entry = detailList[i];
                entryList.addChild(new InfoWindow(this, entry));
            }
        }
	}

	/**
	 * Reads the entry block: an int count, five fields per entry, then the reset cost, then the
	 * card data. The array is allocated on first read and again whenever the entry count
	 * changes.
	 */
	private static void readEntries(DetailPopup general, DataReader input) {
    	// When the count matches, both the array and its SortEntry objects are reused and their
    	// fields overwritten; a count of 0 gives an empty array and no entries.
    	int dataLen = input.readInt();
        if (general.entries == null || general.entries.length != dataLen) {
        	general.entries = new SortEntry[dataLen];
        }
        SortEntry[] lists = general.entries;
        for (int i = 0; i < dataLen; i++) {
            SortEntry tpVal = lists[i];
            if (tpVal == null) {
                tpVal = new SortEntry();
                lists[i] = tpVal;
            }
            tpVal.type = input.readByte();
            tpVal.minValue = input.readInt();
            tpVal.maxValue = input.readInt();
            tpVal.stepValue = input.readInt();
            tpVal.priority = input.readByte();
        }
        // Sorted in place by SortEntry's natural order, so the display order follows that
        // ordering, not the order received. All five fields per entry are already consumed, so the
        // stream position is unaffected.
        Arrays.sort(lists);
        // Read as a long and only after every entry, matching the block layout.
        general.resetCost = input.readLong();
        general.entries = lists;
        
        // A new ItemStack is created on every read and filled by readCardData from the bytes after
        // the reset cost, so this must stay the last step.
        general.item = new ItemStack(null);
        GameScreen.generalScreen.readCardData(general.item, input);
    }

    /**
     * 刷新当前武将的潜能信息，数据未加载时向服务器请求
     */
    private void refreshSelection() {
        // Cached data is used only when both entries and item are present. Otherwise the view is
        // cleared and a request is sent, whose reply (onStatusReset, then onReceiveResult) fills
        // selectedGeneral.
        if (selectedGeneral != null) {
            if (selectedGeneral.entries != null && selectedGeneral.item != null) {
                showDetail(selectedGeneral);
                return;
            }
            showDetail((DetailPopup) null);
            StatusPacketHandler.getInstance();
            StatusPacketHandler.sendStatusReset(selectedGeneral.owner.isUnlocked(), selectedGeneral.owner.time);
            return;
        }
        MessageOverlay.show("请选择一个武将！");
    }

    /**
     * Parses the general list: a success flag (or an error text), the current rank, three groups
     * of optional slots and one group of always-present slots. All of them are collected, sorted
     * and turned into DetailPopup buttons.
     */
    public final void onReceiveList(DataReader input) {
        if (!input.readBoolean()) {
            MessageOverlay.show(input.readString());
            return;
        }
        
        ArrayList ranks = new ArrayList();
        
        byte currentRank = input.readByte();
        // Two bytes after the rank are read and discarded to keep the stream aligned.
        input.readByte();
        input.readByte();
        byte count = input.readByte();
        
        // The rank is written into the current Entity and looked up as a Grade. rankInfo falls
        // back to 5 when no Grade matches, and entityLevel comes from posX; both are used only for
        // slots whose state is 1.
        Entity entity = Entity.current();
        entity.type = currentRank;
        Grade grade = Grade.byIndex(entity.type);
        int entityLevel = entity.posX;
        byte rankInfo = grade != null ? grade.extra : 5;
        for (int i = 0; i < count; i++) {
            RankSlot rank = new RankSlot();
            byte rankType = input.readByte();
            boolean isActive = input.readBoolean();
            // An inactive slot carries only its type and flag, so nothing more is read and no
            // RankSlot is kept.
            if (isActive) {
            	rank.showBadge = isActive;
            	rank.index = rankType;
            	rank.time = input.readLong();
            	rank.state = input.readByte();
            	rank.position = input.readByte();
            	rank.setTemplateId(input.readInt());
            	// State 1 slots have no level or order on the wire and take the current entity's
            	// values instead.
            	if (rank.state != 1) {
            		rank.level = input.readInt();
            		rank.order = input.readByte();
            	} else {
            		rank.level = entityLevel;
                    rank.order = rankInfo;
            	}
            	rank.name = input.readString();
            	ranks.add(rank);
            }
        }
        
        // A discarded byte precedes each of the second and third groups, which use the same
        // per-slot layout as the first.
        input.readByte();
        byte itemTypes = input.readByte();
        for (int i = 0; i < itemTypes; i++) {
            RankSlot rank = new RankSlot();
            byte rankType = input.readByte();
            boolean isActive = input.readBoolean();
            if (isActive) {
            	rank.showBadge = isActive;
            	rank.index = rankType;
            	rank.time = input.readLong();
            	rank.state = input.readByte();
            	rank.position = input.readByte();
            	rank.setTemplateId(input.readInt());
            	if (rank.state != 1) {
            		rank.level = input.readInt();
            		rank.order = input.readByte();
            	} else {
            		rank.level = entityLevel;
                    rank.order = rankInfo;
            	}
            	rank.name = input.readString();
            	ranks.add(rank);
            }
        }
        
        input.readByte();
        itemTypes = input.readByte();
        for (int i = 0; i < itemTypes; i++) {
            RankSlot rank = new RankSlot();
            byte rankType = input.readByte();
            boolean isActive = input.readBoolean();
            if (isActive) {
            	rank.showBadge = isActive;
            	rank.index = rankType;
            	rank.time = input.readLong();
            	rank.state = input.readByte();
            	rank.position = input.readByte();
            	rank.setTemplateId(input.readInt());
            	if (rank.state != 1) {
            		rank.level = input.readInt();
            		rank.order = input.readByte();
            	} else {
            		rank.level = entityLevel;
                    rank.order = rankInfo;
            	}
            	rank.name = input.readString();
            	ranks.add(rank);
            }
        }
        
        // The last group has no separator byte, type or active flag. Each slot is read in full and
        // marked with state 2.
        itemTypes = input.readByte();
        for (int i = 0; i < itemTypes; i++) {
        	RankSlot rank = new RankSlot();
        	rank.time = input.readLong();
        	rank.position = input.readByte();
        	rank.state = 2;
        	rank.setTemplateId(input.readInt());
        	rank.level = input.readInt();
        	rank.order = input.readByte();
        	rank.name = input.readString();
        	ranks.add(rank);
        }
        
        // RankSlot's natural ordering merges all four groups before the buttons are made.
        Collections.sort(ranks);
        
        potentialList.clear();
    	// A new group is made for each list, and every general button in it joins that group.
    	PartButtonGroup badgeGroup = new PartButtonGroup();
    	for (int i = 0; i < ranks.size(); i++) {
			DetailPopup general = new DetailPopup((RankSlot) ranks.get(i));
			general.setGroup(badgeGroup);
			potentialList.addChild(general);
		}
		// With an empty list nothing is selected, no request is sent, and selectedGeneral keeps
		// its previous value.
		int rankCount = potentialList.getChildCount();
		if (rankCount > 0) {
			DetailPopup general = (DetailPopup) potentialList.getChild(0);
			general.setSelected(true);
            selectedGeneral = general;
			// 用空位补齐列表
			int nullItems = potentialList.getColumns() * potentialList.getRows();
			if (rankCount < nullItems) {
				nullItems = nullItems - rankCount;
			} else {
				nullItems = rankCount % potentialList.getColumns();
			}
			for (int i = 0; i < nullItems; i++) {
				general = new DetailPopup((RankSlot) null);
				potentialList.addChild(general);
			}
			// Shows the first general at once, or requests its data when it is not yet loaded.
			refreshSelection();
		}
    }

	@Override
	public final void onHit(Widget widget, TouchEvent event) {
		DetailPopup detail;
		if (closeButton.equals(widget)) {
            // In inherit mode, close only returns to the detail view; a second close hides the
            // screen.
            if (inheritPanel.isVisible()) {
            	refreshSelection();
                detailView.setVisible(true);
                entryList.setVisible(true);
                inheritPanel.setVisible(false);
            } else {
                setShown(false);
            }
        } else if (inheritButton == widget) {
        	// Entering inherit mode empties both slots, which are then filled by tapping generals
        	// in the list.
        	leftSlot.setGeneral((DetailPopup) null);
            rightSlot.setGeneral((DetailPopup) null);
            detailView.setVisible(false);
            entryList.setVisible(false);
            inheritPanel.setVisible(true);
        } else if (resetButton == widget) {
            if (selectedGeneral == null || selectedGeneral.entries == null || selectedGeneral.item == null) {
                MessageOverlay.show("请选择一个武将！");
                return;
            }
            // A zero resetCost opens no dialog and shows no message. Otherwise the cost is
            // formatted into the prompt, and choosing the first button sends the reset through
            // ConfirmDialogListener.
            if (selectedGeneral.resetCost != 0) {
                confirmDialog.showThreeButtons(
                        CampMatcher.format("重置消耗#s，确定要重置当前武将的所有潜能？", new Object[] {
                            selectedGeneral.resetCost + (String) ProtocolHandler.flagTable.get(3) }),
                        "是", "否", new ConfirmDialogListener(this));
            }
        } else if (cancelButton == widget) {
        	// Same return to the detail view as close in inherit mode, but without the option of
        	// hiding the screen.
        	refreshSelection();
            detailView.setVisible(true);
            entryList.setVisible(true);
            inheritPanel.setVisible(false);
        } else if (confirmInheritButton == widget) {
        	detail = leftSlot.getGeneral();
			DetailPopup detailRight = rightSlot.getGeneral();
            if (detail == null || detailRight == null || detail.owner == null || detailRight.owner == null) {
                MessageOverlay.show("请选择一个武将！");
                return;
            }
        	// The charm option maps to 1 and the coin option to 0; only chooseIndex == 1 reaches
        	// the request, as its first boolean.
        	int chooseIndex;
        	if (charmInheritButton.isSelected()) {
        		chooseIndex = 1;
        	} else {
        		chooseIndex = 0;
        	}
    		StatusPacketHandler.getInstance();
    		// Sends both generals' unlock flags and times, left first. The reply arrives in
    		// onReceiveInheritSwap.
    		StatusPacketHandler.sendStatusPair(chooseIndex == 1, detail.owner.isUnlocked(), detail.owner.time, detailRight.owner.isUnlocked(), detailRight.owner.time);
        } else if (leftSlot == widget) {
        	// Tapping a filled slot empties it.
        	leftSlot.setGeneral((DetailPopup) null);
        } else if (rightSlot == widget) {
        	rightSlot.setGeneral((DetailPopup) null);
        } else if (activateButtons[3] == widget) {
            if (!inheritPanel.isVisible()) {
                stepCounter.setShown(true);
            } else {
            	MessageOverlay.show("正在武将传承中，无法激发潜能！");
            }
        } else {
        	// The other activation buttons open their confirmation with a count of 1.
        	for (int i = 0; i < activateButtons.length; i++) {
        		if (activateButtons[i] == widget && i != 3) {
        			if (!inheritPanel.isVisible()) {
        				showActivateConfirm(i, 1, null);
        				return;
        			} else {
    					MessageOverlay.show("正在武将传承中，无法激发潜能！");
        			}
        		}
        	}
    		// An exact class match, so subclasses of DetailPopup are not handled here. The tapped
    		// general becomes selectedGeneral in both modes.
    		if (widget.getClass() == DetailPopup.class) {
                DetailPopup detailMain = (DetailPopup) widget;
                selectedGeneral = detailMain;
                if (inheritPanel.isVisible()) {
                	// The first tap fills the left slot unless that general is already on the
                	// right; later taps on another general fill or replace the right slot. E.g.
                	// tapping A, B, C, A leaves A on the left and C on the right.
                	if (leftSlot.getGeneral() == null) {
                		if (rightSlot.getGeneral() != detailMain) {
                			leftSlot.setGeneral(detailMain);
                		}
                	} else if (leftSlot.getGeneral() != detailMain) {
                		rightSlot.setGeneral(detailMain);
                	}
                } else {
                	refreshSelection();
                }
            }
            // Entry taps come from the panel child of an InfoWindow and are recognised through its
            // parent.
            Widget detailParent = widget.getParent();
            if (detailParent instanceof InfoWindow) {
            	InfoWindow infoWindow = (InfoWindow) detailParent;
                if (infoWindow.panel == widget) {
                	selectedEntry = infoWindow.info;
                	if (selectedEntry != null) {
                		if (selectedGeneral == null || selectedGeneral.item == null) {
                			MessageOverlay.show("请选择一个武将！");
                			return;
                		}
                		// A stepValue of -1 marks an entry that cannot rise further. Otherwise the
                		// entry type is sent, and the reply reaches onReceiveInherit, which
                		// updates selectedEntry.
                		if (selectedEntry.stepValue != -1) {
                			StatusPacketHandler.getInstance();
                    		StatusPacketHandler.sendStatusWithIndex(selectedGeneral.owner.isUnlocked(), selectedEntry.type, selectedGeneral.owner.time);
                		} else {
                			MessageOverlay.show("当前潜力发挥至极，无法继续提升！");
                		}
                	} else {
                		MessageOverlay.show(CampMatcher.format("请选择一个#s！", new Object[] { "潜能" }));
                	}
                }
            }
        }
	}

	@Override
    protected final void paintSelf(Renderer g, int drawX, int drawY, int tick) {
        super.paintSelf(g, drawX, drawY, tick);
        SpriteImage frame = ImageCache.get(3045);
        if (frame != null) {
            frame.draw(g, drawX, drawY, 0);
        }
        CampMatcher.drawTitle(g, "潜能", drawX + 20, drawY + 15, 0);
        SpriteImage tileSet = ImageCache.get(4661);
        // When the tile sprite is not loaded, no background panels are drawn.
        if (tileSet == null) {
            return;
        }
        tileSet.drawStretched(g, drawX + 30, drawY + 105, 192, 348);
        if (!inheritPanel.isVisible()) {
            tileSet.drawStretched(g, drawX + 230, drawY + 148, 310, 305);
            tileSet.drawStretched(g, drawX + 551, drawY + 105, 220, 348);
        }
    }

    @Override
	public final void setVisible(boolean newValue) {
        if (newValue && !TaskManager.INSTANCE.isFeatureOpen((short) 147)) {
            MessageOverlay.show("您还未开启潜能系统,请升级或者做任务!");
            return;
        }
    	super.setVisible(newValue);
    }

	@Override
	public final void onShow() {
		if (!initialized) {
			GameScreen.generalScreen.prepare();
            // Size comes from the background sprite. If it is missing, the panel keeps its
            // previous size, and every later position based on getWidth() follows from that size.
            SpriteImage bg = ImageCache.get(4334, true);
			if (bg != null) {
				setSize(bg.getWidth(), bg.getHeight());
			}
			for (int i = 0; i < activateButtons.length; i++) {
				activateBars[i] = new ConfirmDialog();
                TextLabel2 button = new TextLabel2();
                activateButtons[i] = button;
				button.setImages(4523, 5104);
				button.setStyledText(ACTIVATION_NAMES[i],
						0, 13282412, 15073297);
                // Laid out left to right from x 135, with each button its own width plus a 10 px
                // gap further on.
                button.setPosition(135 + (i * (button.getWidth() + 10)), 20);
                addChild(button);
			}
            closeButton.setSize(80, 80);
            // Pins the close button to the top-right corner of the panel.
            closeButton.setPosition(getWidth() - closeButton.getWidth(), 0);
            addChild(closeButton);
            potentialList.setPosition(47, 123);
            potentialList.setSize(170, 320);
            potentialList.setScrollAxis(1);
            potentialList.setGridLayout(4, 2, 20, 11);
            addChild(potentialList);
            entryList.setPosition(570, 130);
            entryList.setSize(200, 215);
            entryList.setScrollAxis(1);
            entryList.setGridLayout(Integer.MAX_VALUE, 1, 0, 7);
            addChild(entryList);
            inheritButton.setPosition(563, 400);
            addChild(inheritButton);
            resetButton.setPosition(670, 400);
            addChild(resetButton);
            coinLabel.setPosition(583, 28);
            addChild(coinLabel);
            // detailView exists only after the first onShow, and showDetail depends on it.
            detailView = new StatsPanel(TextMetrics.getDefault(), 150, 29);
            detailView.setPosition(245, 155);
            addChild(detailView);
            nameLabel.setPosition(244, 94);
            addChild(nameLabel);
            potentialLabel.setPosition(245, 120);
            addChild(potentialLabel);
            bonusLabel.setRichText("套装和宝石加成潜能属性");
            bonusLabel.setPosition(561, 362);
            addChild(bonusLabel);
            // 传承面板
            inheritPanel.applyDefaultBackground();
            inheritPanel.setSize(541, 365);
            inheritPanel.setPosition(230, 88);
            inheritPanel.setOpaque(true);
            inheritPanel.setVisible(false);
            addChild(inheritPanel);
            SimpleWidget targetDrawer = new InheritTargetDrawer(this);
            // Horizontal centre of inheritPanel, which is the point InheritTargetDrawer centres
            // its sprite on.
            targetDrawer.setPosition(inheritPanel.getWidth() / 2, 65);
            inheritPanel.addChild(targetDrawer);
            RankBadgeItem leftSlot = this.leftSlot;
            leftSlot.setGeneral((DetailPopup) null);
            // The two slots sit 130 px left and right of the panel's horizontal centre.
            leftSlot.setPosition((inheritPanel.getWidth() - leftSlot.getWidth()) / 2 - 130, 30);
            inheritPanel.addChild(leftSlot);
            RankBadgeItem rightSlot = this.rightSlot;
            rightSlot.setGeneral((DetailPopup) null);
            rightSlot.setPosition((inheritPanel.getWidth() - rightSlot.getWidth()) / 2 + 130, 30);
            inheritPanel.addChild(rightSlot);
            PartButtonGroup badgeGroup = new PartButtonGroup();
            // The two inherit options share one group. onShow selects the coin option on every
            // show, and onHit reads charmInheritButton to choose the mode.
            coinInheritButton = new MenuItem("银币传承", 2430, 0, 2430, 1);
            coinInheritButton.setStyle((byte) 2);
            coinInheritButton.setPosition(40, 155);
            badgeGroup.add(coinInheritButton);
            inheritPanel.addChild(coinInheritButton);
            charmInheritButton = new MenuItem("符文传承", 2430, 0, 2430, 1);
            charmInheritButton.setStyle((byte) 2);
            charmInheritButton.setPosition(300, 155);
            badgeGroup.add(charmInheritButton);
            inheritPanel.addChild(charmInheritButton);
            SimpleWidget iconDrawer = new SlotIconDrawer(this);
            iconDrawer.setSize(inheritPanel.getWidth() - 100, 100);
            iconDrawer.setPosition((inheritPanel.getWidth() - iconDrawer.getWidth()) / 2, 190);
            TextLabel infoLine1 = new TextLabel("旧武将潜能属性将重置为潜能值并传承到新武将身上");
            // Three hint lines are centred in iconDrawer, starting 10 px down and spaced one line
            // height apart.
            infoLine1.setPosition((iconDrawer.getWidth() - infoLine1.getWidth()) / 2, 10 + infoLine1.getHeight() * 0);
            iconDrawer.addChild(infoLine1);
            TextLabel infoLine2 = new TextLabel("但是由于魔法的损耗会降低传承强度");
            infoLine2.setPosition((iconDrawer.getWidth() - infoLine2.getWidth()) / 2, 10 + infoLine2.getHeight() * 1);
            iconDrawer.addChild(infoLine2);
            TextLabel infoLine3 = new TextLabel("使用符文道具传承可将潜能值100%传承到新武将上");
            infoLine3.setPosition((iconDrawer.getWidth() - infoLine3.getWidth()) / 2, 10 + infoLine3.getHeight() * 2);
            iconDrawer.addChild(infoLine3);
            cancelButton.setImages(2593, 3268);
            cancelButton.setText("\u53d6\u6d88");
            cancelButton.setPosition(110, 305);
            inheritPanel.addChild(cancelButton);
            confirmInheritButton.setImages(2593, 3268);
            confirmInheritButton.setText("\u6f5c\u80fd\u4f20\u627f");
            confirmInheritButton.setPosition(320, 305);
            inheritPanel.addChild(confirmInheritButton);
            inheritPanel.addChild(iconDrawer);
            // Registered only inside the one-time block, so repeated shows add no duplicate
            // listeners.
            stepCounter.listeners.add(this);
			initialized = true;
		}
		// Runs on every show: centre the panel, hide the world if the panel covers the screen, and
		// reset the labels, slots and mode.
		centerOnScreen();
		// 面板覆盖整个屏幕时不再绘制世界
		if (EngineDispatcher.getScreenWidth() <= getWidth() &&
				EngineDispatcher.getScreenHeight() <= getHeight()) {
			GameScreen.world.setVisible(false);
		}
        CampMatcher.setLabelValue(coinLabel, "银币次数：", Integer.valueOf(0));
        CampMatcher.setLabelValue(potentialLabel, "潜能值：", Integer.valueOf(0));
		entryList.clear();
		leftSlot.setGeneral((DetailPopup) null);
		rightSlot.setGeneral((DetailPopup) null);
		coinInheritButton.setSelected(true);
		charmInheritButton.setSelected(false);
        inheritPanel.setVisible(false);
		detailView.setVisible(true);
		ProtocolHandler protocolHandler = ProtocolHandler.INSTANCE;
		// Requests the general list for the current entity; handle8080 receives the answer.
		ProtocolHandler.sendRequest11(Entity.current().id);
	}
	
	/**
	 * Reply layout: success flag (or an error text), name, coin count, potential, four activation
	 * tips indexed like the buttons, then the entry block. With no selectedGeneral the payload is
	 * left unread and the view is cleared.
	 */
	public final void onReceiveResult(DataReader input) {
		if (!input.readBoolean()) {
			MessageOverlay.show(input.readString());
			return;
		}
        if (selectedGeneral != null) {
        	selectedGeneral.owner.name = input.readString();
        	coinCount = input.readInt();
            selectedGeneral.potential = input.readInt();
            selectedGeneral.activateTips[0] = input.readString();
            selectedGeneral.activateTips[1] = input.readString();
            selectedGeneral.activateTips[2] = input.readString();
            selectedGeneral.activateTips[3] = input.readString();
        	readEntries(selectedGeneral, input);
        }
		showDetail(selectedGeneral);
	}
	
	/**
	 * 重置潜能的响应：成功时读取潜能值和潜力属性列表，否则显示错误信息。
	 */
	public final void onReceiveReset(DataReader input) {
        // A status byte of 0 means success; the payload then holds the potential followed by the
        // same entry block that readEntries parses.
        if (input.readByte() == 0) {
            if (selectedGeneral != null) {
            	selectedGeneral.potential = input.readInt();
            	readEntries(selectedGeneral, input);
            }
            showDetail(selectedGeneral);
        } else {
            MessageOverlay.show(input.readString());
        }
    }

	@Override
	public final void onHide() {
		// Clears the lists and slots, releases cached images and shows the world again, undoing
		// the hiding done in onShow.
		entryList.clear();
		leftSlot.setGeneral((DetailPopup) null);
		rightSlot.setGeneral((DetailPopup) null);
		potentialList.clear();
		ImageCache.release();
		GameScreen.world.setVisible(true);
	}

	/**
	 * Reply to an activation: only the coin count and potential change, and the entries are
	 * redrawn from cached data.
	 */
	public final void onReceiveCoins(DataReader input) {
		if (!input.readBoolean()) {
			MessageOverlay.show(input.readString());
			return;
		}
		if (selectedGeneral != null) {
			coinCount = input.readInt();
            selectedGeneral.potential = input.readInt();
		}
		showDetail(selectedGeneral);
	}

	/**
	 * Reply to raising one entry: updates the reset cost, potential, selectedEntry's min, max and
	 * step, and re-reads the card into the existing item. It relies on selectedEntry still being
	 * the tapped entry.
	 */
	public final void onReceiveInherit(DataReader input) {
        if (input.readByte() == 0) {
			if (selectedGeneral != null && selectedGeneral.item != null && selectedEntry != null) {
				selectedGeneral.resetCost = input.readInt();
	            selectedGeneral.potential = input.readInt();
				selectedEntry.minValue = input.readInt();
				selectedEntry.maxValue = input.readInt();
				selectedEntry.stepValue = input.readInt();
	            GameScreen.generalScreen.readCardData(selectedGeneral.item, input);
			}
	        showDetail(selectedGeneral);
        } else {
            MessageOverlay.show(input.readString());
        }
    }

	public final void onReceiveStep(DataReader input) {
		// The server's cost text replaces the stored tip in the fourth-level confirmation. The
		// count is read from stepCounter again, so it must still hold the user's choice.
		String consumes = input.readString();
		showActivateConfirm(3, stepCounter.getSelectedCount(), consumes);
	}

	/**
	 * If either slot was emptied before the reply arrived, nothing happens and the packet stays
	 * unread. On success the left general gets new potential and entries, the right one only
	 * potential, and the view is not redrawn here.
	 */
	public final void onReceiveInheritSwap(DataReader input) {
        DetailPopup paisson = leftSlot.getGeneral();
        DetailPopup sonPaisson = rightSlot.getGeneral();
        if (paisson == null || sonPaisson == null) {
            return;
        }
        if (input.readBoolean()) {
            paisson.potential = input.readInt();
            readEntries(paisson, input);
            sonPaisson.potential = input.readInt();
        } else {
            MessageOverlay.show(input.readString());
        }
    }

    // ========== 协议入口 ==========

    /** 武将列表(8080)，回复 onShow 中的请求 */
    public final void handle8080(Packet packet) {
        // The packet is passed where a DataReader is expected, so Packet must be a DataReader; the
        // same holds for every entry point below.
        onReceiveList(packet);
    }

    /** 潜能信息(7620) */
    public final void onStatusReset(Packet packet) {
        onReceiveResult(packet);
    }

    /** 潜力属性提升(7621) */
    public final void onStatusWithIndex(Packet packet) {
        onReceiveInherit(packet);
    }

    /** 潜能激发(7622) */
    public final void onStatusWithRange(Packet packet) {
        onReceiveCoins(packet);
    }

    /** 潜能重置(7623) */
    public final void onStatusToggle(Packet packet) {
        onReceiveReset(packet);
    }

    /** 玄级激发消耗(7624) */
    public final void onStatusCode(Packet packet) {
        onReceiveStep(packet);
    }

    /** 潜能传承(7625) */
    public final void onStatusPair(Packet packet) {
        onReceiveInheritSwap(packet);
    }

    /** Whether the screen is shown (callers use this spelling). */
    public final boolean isShowing() {
        return this.isVisible();
    }
}
