/*
 * Shows the player's peerage grade beside a selectable grade and lets the player move up by
 * exactly one grade. onShow builds the layout once (again after onHide), lists every titled Grade
 * as a PeerageItem and selects the grade after the player's. update redraws the current-grade side
 * only when currentRank changes by reference, then moves the selection to the next grade. A
 * success reply makes the selected grade current, which triggers that redraw.
 */
package com.solnonia.companion;

import com.solnonia.MessageOverlay;
import com.solnonia.config.CountdownTimer;
import com.solnonia.config.Entity;
import com.solnonia.config.Grade;
import com.solnonia.network.GameScreen;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.guide.TaskManager;
import com.solnonia.widget.TipLabel;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.List;

public final class PeerageScreen extends WidgetNode {
	private CountdownTimer upgradeCooldown = new CountdownTimer();
	private TipLabel upgradeButton;
	private PartContainer root;
	private GridListView rankList;
	private GridListView nextPanel;
	private GridListView currentPanel;
	private PartButton closeButton;
	private PartButton ruleButton;
	private PartButton detailButton;
	private int maxWidth;
	private Grade currentRank;
	private boolean firstOpen = true;
	/**
	 * The currentRank that update last drew; onShow sets it to null so the first update after
	 * showing always redraws.
	 */
	private Grade lastShown = null;
	private Grade nextRank;
	/**
	 * The grade shown on the right and targeted by the upgrade button; set by list taps, onShow
	 * and update.
	 */
	private Grade selectedRank = null;

	public PeerageScreen() {
		this.rankList = new GridListView();
		this.nextPanel = new GridListView();
		this.currentPanel = new GridListView();
		this.upgradeButton = new TipLabel("升级", true);
	}

	/**
	 * Fills the title, values and currentPanel from info, then captions the action button by the
	 * level gap between selectedRank and currentRank, not info, so callers set selectedRank first;
	 * a null info only refreshes the caption.
	 */
	private void showRankInfo(Grade info) {
		if (info != null) {
			TextLabel title = (TextLabel) this.root.findById(100);
			title.setText(info.title);
			title.setPosition((403 - title.getWidth() / 2), 79);
			title.color = (Integer) ProtocolHandler.intTable.get(info.extra);
			((TextLabel) this.root.findById(101)).setText(info.weight+"");
			((TextLabel) this.root.findById(102)).setText(info.maxCount+"");
			((TextLabel) this.root.findById(103)).setText((int) info.colorCode+"");
			((TextLabel) this.root.findById(104)).setText((int) info.sortRank+"");
			((TextLabel) this.root.findById(105)).setText(info.bonusValue+"");
			fillRankInfo(this.currentPanel, info);
		}
		// 相差一级时可升级，否则仅查看
		if (this.selectedRank.minLevel - this.currentRank.minLevel == 1) {
			((TextLabel) this.root.findById(117)).setText("升级爵位");
		} else {
			((TextLabel) this.root.findById(117)).setText("查看爵位");
		}
	}

	/**
	 * Rebuilds the container with one name+value row for each positive bonus in a fixed order;
	 * zero or negative bonuses get no row, so a grade without bonuses leaves it empty.
	 */
	private static void fillRankInfo(GridListView container, Grade info) {
		container.removeAll();
		if (info.attackBonus > 0) {
			TextLabel attrLabel = new TextLabel();
			attrLabel.setText((String) ProtocolHandler.stringTableA.get(1) + "+"
					+ (int) info.attackBonus);
			container.add(attrLabel);
		}
		if (info.defenseBonus > 0) {
			TextLabel attrLabel = new TextLabel();
			attrLabel.setText((String) ProtocolHandler.stringTableA.get(2) + "+"
					+ (int) info.defenseBonus);
			container.add(attrLabel);
		}
		if (info.speedBonus > 0) {
			TextLabel attrLabel = new TextLabel();
			attrLabel.setText((String) ProtocolHandler.stringTableA.get(3) + "+"
					+ (int) info.speedBonus);
			container.add(attrLabel);
		}
		if (info.luckBonus > 0) {
			TextLabel attrLabel = new TextLabel();
			attrLabel.setText((String) ProtocolHandler.stringTableA.get(4) + "+"
					+ (int) info.luckBonus);
			container.add(attrLabel);
		}
		if (info.charmBonus > 0) {
			TextLabel attrLabel = new TextLabel();
			attrLabel.setText((String) ProtocolHandler.stringTableA.get(19) + "+"
					+ (int) info.charmBonus);
			container.add(attrLabel);
		}
		if (info.wisdomBonus > 0) {
			TextLabel attrLabel = new TextLabel();
			attrLabel.setText((String) ProtocolHandler.stringTableA.get(18) + "+"
					+ (int) info.wisdomBonus);
			container.add(attrLabel);
		}
		container.setLayoutMode(1);
		container.layoutGrid(Integer.MAX_VALUE, 1, 0, 0);
	}

	/**
	 * Set by a successful upgrade and cleared on every show and after closing refreshes the role
	 * panel, so that refresh happens once.
	 */
	private boolean upgraded;
	/**
	 * Code 0 is success: the selected grade becomes current and its level is written to the
	 * player, so the next update redraws and selects the following grade; other codes only show
	 * the server's message.
	 */
	public final void onUpgradeResult(Packet res) {
		if (res.getCode() == 0) {
			currentRank = this.selectedRank;
			Entity.current().type = this.selectedRank.minLevel;
			upgraded = true;
			MessageOverlay.show("升级爵位成功！");
			this.upgradeButton.setShowFrame(false);
		} else {
			MessageOverlay.show(res.getMessage());
		}
	}
	
	@Override
	public final void onHit(Widget component, TouchEvent event) {
		if (component == this.closeButton) {
			setShown(false);
		} else if (component == this.ruleButton || component == this.detailButton){
		} else if (component == this.upgradeButton) {
			// The level gap decides: 1 sends the request, 0 reports the grade is held, below 0
			// that it is passed, above 1 refuses; e.g. current level 3 with level 5 selected gives
			// 2, so skipping is refused.
			if (this.selectedRank.minLevel - this.currentRank.minLevel == 1) {
				// While the 2-second cooldown runs, further taps send nothing.
				if (upgradeCooldown.isFinished()) {
					ProtocolHandler.INSTANCE.sendBattleRequest();
					this.upgradeCooldown.startSeconds(2);
				}
			} else if (this.selectedRank.minLevel - this.currentRank.minLevel == 0) {
				MessageOverlay.show("你已经是这个爵位了！");
			} else if (this.selectedRank.minLevel - this.currentRank.minLevel <= 0) {
				MessageOverlay.show("你已经超越了这个爵位！");
			} else if (this.selectedRank.minLevel - this.currentRank.minLevel > 1) {
				MessageOverlay.show("不能跨级升级爵位！");
			}
		} else if (component instanceof PeerageItem) {
			PeerageItem item = (PeerageItem) component;
			this.selectedRank = item.rank;
			showRankInfo(item.rank);
		}
	}

	@Override
	public final void setShown(boolean v) {
		super.setShown(v);
		if (!v && GameScreen.generalScreen.isRolePanelOpen() && upgraded) {
			GameScreen.generalScreen.refreshRole(GameScreen.generalScreen.currentRole());
			upgraded = false;
		}
		GameScreen.generalScreen.setPeerageMode(false);
	}
	
	@Override
	public final void onShow() {
		super.onShow();
		// 首次打开时加载布局并建立爵位列表
		if (this.firstOpen) {
            ImageCache.prepare();
            root = ImageCache.loadLayout(17);
            setSize(root.getWidth(), root.getHeight());
			this.rankList.setTouchable(true);
			this.rankList.setPosition(540, 85);
			this.rankList.setSize(190, 360);
			root.add(this.rankList);
			this.closeButton = (PartButton) root.findById(11);
			this.ruleButton = (PartButton) root.findById(39);
			this.detailButton = (PartButton) root.findById(40);
			PartButton upgradeButton = (PartButton) root.findById(80);
			// The layout's own button only lends its position to the TipLabel that replaces it.
			upgradeButton.setVisible(false);
			this.upgradeButton.setPosition(upgradeButton.getX(), upgradeButton.getY());
			
			root.add(this.upgradeButton);
			
			add(root);
			
			this.nextPanel.setPosition(90, 304);
			this.nextPanel.setSize(160, 95);
			add(this.nextPanel);

			this.currentPanel.setPosition(325, 304);
			this.currentPanel.setSize(160, 95);
			add(this.currentPanel);
			List list = Grade.all;
			Grade info;
			int i = 1;
			// Starts at index 1, so the first Grade never gets a row, and stops at the first grade
			// whose title is empty.
			for (int len = list.size(); i < len; i++) {
				info = (Grade) list.get(i);
				if (info.title.equals(""))
					break;
				PeerageItem item = new PeerageItem(info, this.rankList.getWidth() - 10);
				item.setTouchable(true);
				if (item.getHeight() > this.maxWidth)
					this.maxWidth = item.getHeight();
				this.rankList.add(item);
			}
			this.firstOpen = false;
		}
		upgraded = false;
		centerOnScreen();
		Entity player = Entity.current();
		// The player's type is used as the grade level; with no matching grade nothing is selected
		// or shown and only the list is laid out.
		this.currentRank = Grade.byLevel(player.type);
		if (this.currentRank != null) {
			// Selects the next grade, or level 1 at the top grade: level 3 selects 4, while the
			// highest level selects 1, which gets the view caption.
			this.nextRank = Grade.byLevel((byte) (this.currentRank.minLevel + 1));
			if (nextRank != null) {
				this.selectedRank = nextRank;
			} else {
				this.selectedRank = Grade.byLevel(1);
			}
			showRankInfo(this.selectedRank);
			int n = this.rankList.getChildCount();
			Widget rankEntry;
			for(int i=0;i<n;i++) {
				rankEntry = this.rankList.getChildAt(i);
				if (rankEntry instanceof PeerageItem
						&& ((PeerageItem)rankEntry).rank.minLevel == this.selectedRank.minLevel) {
					// Scrolling by minus the row's y brings that row to the top of the list.
					this.rankList.scrollTo(0, -rankEntry.getY());
					((PartButton)rankEntry).setSelected(true);
					break;
				}
			}
		}
		this.rankList.setLayoutMode(1);
		this.rankList.layoutGrid(32767, 1, 20, 20);
        lastShown = null;
	}

	@Override
	public final void update(int delta) {
		super.update(delta);
		if (this.lastShown != this.currentRank) {
			if (this.currentRank != null) {
				this.nextRank = Grade.byLevel((byte) (this.currentRank.minLevel + 1));
				TextLabel title = (TextLabel) this.root.findById(110);
				title.setText(this.currentRank.title);
				title.setPosition(154 - (title.getWidth() / 2), 79);
				title.color = (Integer) ProtocolHandler.intTable.get(this.currentRank.extra);
				((TextLabel) this.root.findById(111)).setText(this.currentRank.weight+"");
				((TextLabel) this.root.findById(112)).setText(this.currentRank.maxCount+"");
				((TextLabel) this.root.findById(113)).setText((int) this.currentRank.colorCode+"");
				((TextLabel) this.root.findById(114)).setText((int) this.currentRank.sortRank+"");
				((TextLabel) this.root.findById(115)).setText(this.currentRank.bonusValue+"");
				// nextPanel receives the current grade's bonuses; the selected grade's go into
				// currentPanel.
				fillRankInfo(this.nextPanel, this.currentRank);
			}
			if (this.nextRank != null) {
				this.selectedRank = this.nextRank;
				int n = this.rankList.getChildCount();
				Widget rankEntry;
				for(int i=0;i<n;i++) {
					rankEntry = this.rankList.getChildAt(i);
					if (rankEntry instanceof PeerageItem
							&& ((PeerageItem)rankEntry).rank.minLevel == this.nextRank.minLevel) {
						this.rankList.scrollTo(0, -rankEntry.getY());
						((PartButton)rankEntry).setSelected(true);
						break;
					}
				}
			
			}
			showRankInfo(this.nextRank);
			this.lastShown = this.currentRank;
		}
	}

	@Override
	public final void setVisible(boolean show) {
		// Showing is refused with a message until function 214 is open; hiding is always passed
		// on.
		if (show && !TaskManager.INSTANCE.isFunctionOpen((short)214)) {
			MessageOverlay.show("请升级或做任务开启系统！");
		} else {
			super.setVisible(show);
		}
	}

	@Override
	public final void onHide() {
        ImageCache.prepare();
        ImageCache.unloadLayouts();
		root.release();
		this.rankList.removeAll();
		this.firstOpen = true;
	}

	final void showUpgradeHint() {
		this.upgradeButton.setBubble(1,"点击升级爵位");
	}

	/** 爵位升级回复(7603) */
	public final void handle7603(Packet res) {
		onUpgradeResult(res);
	}
}
