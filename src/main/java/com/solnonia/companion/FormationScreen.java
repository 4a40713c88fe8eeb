/*
 * Drives a formation screen where generals are moved between a paged list of eight slots and three
 * battle groups (position codes 1, 2 and 3 map to frontSlots, middleSlots and rearSlots). Pointer
 * presses pick up a general, drags move it under the finger, and the following pointer-down event
 * either sends a withdrawal or a slot-move request to the server. Server replies arrive through
 * onGeneralListReceived, onDeployResult, onGeneralsSynced and onSkillSwapResult, which rewrite the
 * shared generals list and may start a return animation that onTick advances. All handlers share
 * selectedGeneral, selectedSlot and isDragging, and render draws the battle slots, the current
 * page and the held general from that state.
 */
package com.solnonia.companion;

import com.solnonia.ActionDispatcher;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.config.Grade;
import com.solnonia.config.Label;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.guide.TaskManager;
import com.solnonia.network.GameScreen;
import com.solnonia.ui.MessageDialog;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.SelectListener;
import com.cyvolia.kvm.engine.widget.SelectPanel;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FormationScreen extends WidgetNode implements SelectListener {
	/**
	 * Tip texts for the three army buttons; the static block sets them to empty strings, and they
	 * are read each time a button is clicked.
	 */
	public static String frontArmyName;
	public static String middleArmyName;
	public static String rearArmyName;
	/**
	 * General currently picked up or animating; render draws it last at its own coordinates so it
	 * sits above every slot.
	 */
	private RankSlot selectedGeneral;
	/**
	 * Box the held general snaps to when pressed and glides back to in onTick; it is also skipped
	 * as a drop target in onSlotTapped.
	 */
	private HitBox selectedSlot;
	/**
	 * General whose withdrawal request is awaiting a reply; onDeployResult consumes it and sets it
	 * back to null.
	 */
	private RankSlot pendingGeneral;
	Label selectedSkill;
	private Label equippedSkill;
	private int pageIndex;
	/**
	 * True while onTick animates selectedGeneral toward selectedSlot; while set, presses and drags
	 * are ignored.
	 */
	private boolean isDragging;
	private RankSlot occupant;
	private HitBox occupantSlot;
	private final SpriteWidget tabOne = new SpriteWidget();
	private final SpriteWidget tabTwo = new SpriteWidget();
	private final SpriteWidget tabThree = new SpriteWidget();
	private final SpriteWidget tabFour = new SpriteWidget();
	private final SpriteWidget tabFive = new SpriteWidget();
	private final SpriteWidget tabSix = new SpriteWidget();
	private final SpriteWidget tabSeven = new SpriteWidget();
	/**
	 * True until initWidgets has built the layout once, so repeated calls from onShow, resetForm
	 * and onGeneralListReceived do nothing.
	 */
	private volatile boolean initialized = true;
	private SpriteWidget cancelButton = new SpriteWidget();
	private SpriteWidget skillButton = new SpriteWidget();
	private SpriteWidget confirmButton = new SpriteWidget();
	private TextLabel2 recruitTitle = new TextLabel2("招募武将");
	private GridListView generalListView = new GridListView();
	private int deployedCount = 0;
	private int totalCount = 0;
	private Grade currentRank = Grade.defaultGrade;
	private RichTextView rankLabel = new RichTextView();
	private RichTextView countLabel = new RichTextView();
	private TextLabel2 nextPageLabel = new TextLabel2("下一页");
	private TextLabel2 prevPageLabel = new TextLabel2("上一页");
	/**
	 * Generals shown on the current page, one per formationSlots box; entries past the end of the
	 * list are null.
	 */
	private final RankSlot[] generalSlots = new RankSlot[8];
	private SelectPanel commandPanel = new SelectPanel();
	/**
	 * Area covering the paged list; a general dropped inside it is treated as a withdrawal, and a
	 * press inside it selects from the page.
	 */
	private final HitBox dropZone = new HitBox(18, 98, 320, 150);
	private final HitBox[] formationSlots = new HitBox[8];
	private final HitBox[] frontSlots = new HitBox[1];
	private final HitBox[] middleSlots = new HitBox[3];
	private final HitBox[] rearSlots = new HitBox[3];
	/**
	 * Indexed 0 to 2 while general positions use 1 to 3; only render walks it, to draw an empty
	 * frame under every battle slot.
	 */
	private final HitBox[][] allSlotGroups = new HitBox[][] { frontSlots, middleSlots, rearSlots };
	private IndexedButton frontArmyButton = new IndexedButton(0);
	private IndexedButton middleArmyButton = new IndexedButton(1);
	private IndexedButton rearArmyButton = new IndexedButton(2);
	private PositionTabPanel armyPanel = new PositionTabPanel(this);
	private ImageView titleBar = new ImageView();
	private MessageDialog tooltip = new MessageDialog();
	private SelectionListener selectionListener;
	/**
	 * Holds RankSlot entries for every general, sorted after each full load; index modulo 8 gives
	 * a general's box on its page.
	 */
	private ArrayList generals;
	int[] rankColors;
	int[] armyColors;

	/**
	 * Per-tick distance for the return animation; onPointerDown sets it to at least 20 and onTick
	 * never lets it drop below 10.
	 */
	private int dragStep;

	/**
	 * Moves current toward target by step without overshooting, e.g. current 15, target 10, step
	 * 20 gives 10; equal values come back unchanged.
	 */
	private static int moveToward(int current, int target, int step) {
		if (current > target) {
			current -= step;
			if (current < target) {
				current = target;
			}
		} else if (current < target) {
			current += step;
			if (current > target) {
				current = target;
			}
		}

		return current;
	}

	/**
	 * Handles a general dropped over its own group's slots: it finds the first slot hit that is
	 * not the one the general came from, and sends a move request with the slot index. Dropping
	 * back onto the general's own index stops the search with no request. selectedGeneral is
	 * cleared, so the next tick ends the drag, and the board only changes when onGeneralsSynced
	 * arrives.
	 */
	private void onSlotTapped(HitBox[] slots) {
		for (int i = 0; i < slots.length; ++i) {
			HitBox slot = slots[i];
			if (this.selectedSlot != slot
					&& slot.isHit(this.selectedGeneral.getX(), this.selectedGeneral.getY())) {
				if (this.selectedGeneral.showBadge && this.selectedGeneral.index == i) {
					break;
				} else {
					this.occupant = null;
					this.occupantSlot = null;

					// Finds the general already deployed in the target slot of the same group.
					for (int i2 = 0; i2 < this.generals.size(); ++i2) {
						RankSlot general = (RankSlot) this.generals.get(i2);
						if (general.position == this.selectedGeneral.position && general.showBadge
								&& general.index == i) {
							this.occupant = general;
							this.occupantSlot = this.formationSlots[i2 % this.formationSlots.length];
							break;
						}
					}

					RankSlot moving = this.selectedGeneral;
					boolean unlocked = moving.isUnlocked();
					long time = moving.time;
					byte position = this.selectedGeneral.position;
					// Sends the player id, the general's unlocked flag, time and position, and the
					// target index i; the server reply is handled in onGeneralsSynced.
					ProtocolHandler.INSTANCE.sendRequest2(Entity.current().id, unlocked, time, position, i);
					this.selectedGeneral = null;
					return;
				}
			}
		}

	}

	/**
	 * Selects the general deployed in the slot under (x, y) for the given position code. Returns
	 * true only when both the slot and a general with that position and index are found; the local
	 * found flag stays false.
	 */
	private boolean trySelectGeneral(HitBox[] slots, byte position, int x, int y) {
		boolean found = false;

		for (int i = 0; i < slots.length; ++i) {
			HitBox slot = slots[i];
			if (slot.isInside(x, y)) {
				for (int j = 0; j < this.generals.size(); ++j) {
					RankSlot general = (RankSlot) this.generals.get(j);
					if (general != null && general.position == position && general.index == i) {
						this.selectedGeneral = general;
						this.selectedSlot = slot;
						return true;
					}
				}
			}
		}

		return found;
	}

	/**
	 * Builds the child layout once; the flag is cleared at the end, so later calls return at once.
	 */
	private void initWidgets() {
		if (this.initialized) {
			this.tabOne.setPosition(0, 0);
			this.tabOne.borderWidth = 1;
			this.tabOne.setSize(50, 50);
			this.tabTwo.setPosition(50, 0);
			this.tabTwo.borderWidth = 1;
			this.tabTwo.setSize(50, 50);
			this.tabThree.setPosition(100, 0);
			this.tabThree.borderWidth = 1;
			this.tabThree.setSize(50, 50);
			this.tabFour.setPosition(150, 0);
			this.tabFour.borderWidth = 1;
			this.tabFour.setSize(50, 50);
			this.tabFive.setPosition(200, 0);
			this.tabFive.borderWidth = 1;
			this.tabFive.setSize(50, 50);
			this.tabSix.setPosition(250, 0);
			this.tabSix.borderWidth = 1;
			this.tabSix.setSize(50, 50);
			this.tabSeven.setPosition(300, 0);
			this.tabSeven.borderWidth = 1;
			this.tabSeven.setSize(50, 50);
			// The cancel button is placed against this 800-wide size; the panel size is replaced
			// later by the size of sprite 4334, after that position has been fixed.
			this.setSize(800, 480);
			this.cancelButton.setSize(80, 80);
			this.cancelButton.setPosition(this.getWidth() - this.cancelButton.getWidth(), 0);
			this.addChild(this.cancelButton);
			this.recruitTitle.setFrameIds(4523, 5104);
			this.recruitTitle.setStyledText("招募武将", 0, 13282412, 15073297);
			this.recruitTitle.setPosition(130, 8);
			this.addChild(this.recruitTitle);
			this.frontArmyButton.setPosition(361, 294);
			this.frontArmyButton.setSize(61, 63);
			this.addChild(this.frontArmyButton);
			this.middleArmyButton.setPosition(462, this.frontArmyButton.getY());
			this.middleArmyButton.setSize(this.frontArmyButton.getWidth(), this.frontArmyButton.getHeight());
			this.addChild(this.middleArmyButton);
			this.rearArmyButton.setPosition(558, this.frontArmyButton.getY());
			this.rearArmyButton.setSize(this.frontArmyButton.getWidth(), this.frontArmyButton.getHeight());
			this.addChild(this.rearArmyButton);
			SpriteImage sprite = ImageCache.getSprite(4334);
			this.armyPanel.setImage(3035);
			this.titleBar.setImage(3728);

			int i;
			for (i = 0; i < this.generalSlots.length; ++i) {
				this.generalSlots[i] = new RankSlot();
			}

			for (i = 0; i < this.formationSlots.length; ++i) {
				// Two rows of four list boxes, 81 apart horizontally and 86 vertically; slot 5
				// sits at (101, 166).
				this.formationSlots[i] = new HitBox(20 + i % 4 * 81, 80 + i / 4 * 86, 73, 73);
			}

			for (i = 0; i < this.frontSlots.length; ++i) {
				this.frontSlots[i] = new HitBox(565, 143 + i * 78, 73, 73);
			}

			if (sprite != null) {
				this.setSize(sprite.getImageWidth(), sprite.getImageHeight());
			}

			for (i = 0; i < this.middleSlots.length; ++i) {
				this.middleSlots[i] = new HitBox(465, 65 + i * 78, 73, 73);
			}

			for (i = 0; i < this.rearSlots.length; ++i) {
				this.rearSlots[i] = new HitBox(365, 65 + i * 78, 73, 73);
			}

			this.commandPanel.setPosition(56, 107);
			this.commandPanel.setSize(146, 292);
			this.commandPanel.addSelectListener(this);
			this.addChild(this.commandPanel);
			this.prevPageLabel.setFrameIds(4523, 5104);
			this.prevPageLabel.setStyledText("上一页", 0, 13282412, 15073297);
			this.prevPageLabel.setPosition(38, 285);
			this.addChild(this.prevPageLabel);
			this.nextPageLabel.setFrameIds(4523, 5104);
			this.nextPageLabel.setStyledText("下一页", 0, 13282412, 15073297);
			this.nextPageLabel.setPosition(197, 285);
			this.addChild(this.nextPageLabel);
			this.rankLabel.setPosition(565, 230);
			this.addChild(this.rankLabel);
			CampMatcher.decorate(this.rankLabel, "当前爵位：", -1, "", -1);
			this.countLabel.setPosition(565, 255);
			this.addChild(this.countLabel);
			CampMatcher.decorate(this.countLabel, "出战人数：", "1/1");
			this.skillButton.setPosition(600, 100);
			this.skillButton.setSize(120, 30);
			this.addChild(this.skillButton);
			this.confirmButton.setPosition(600, 410);
			this.confirmButton.setSize(120, 30);
			this.addChild(this.confirmButton);
			this.generalListView.setPosition(362, 360);
			this.generalListView.setSize(395, 110);
			this.generalListView.setOrientation(0);
			// A single row with unbounded columns and 10 spacing, so the skill icons scroll
			// sideways.
			this.generalListView.layoutGrid(1, Integer.MAX_VALUE, 10, 0);
			this.generalListView.setShowScrollbar(false);
			this.addChild(this.generalListView);
			this.initialized = false;
		}

	}

	/**
	 * Clears the local list, page and pending state, makes sure widgets exist, then asks the
	 * server for the full list; the reply fills the form again in onGeneralListReceived.
	 */
	private void resetForm() {
		this.generalListView.removeAllChildren();
		this.deployedCount = 0;
		this.currentRank = Grade.defaultGrade;
		this.pendingGeneral = null;
		this.generals.clear();

		int i;
		for (i = 0; i < this.generalSlots.length; ++i) {
			RankSlot general = this.generalSlots[i];
			if (general != null) {
				general.reset();
			}
		}

		this.pageIndex = 0;
		this.generalListView.removeAllChildren();
		this.initWidgets();

		for (i = 0; i < this.generalSlots.length; ++i) {
			RankSlot general = this.generalSlots[i];
			if (general != null) {
				general.reset();
			}
		}

		ProtocolHandler.INSTANCE.sendRequest11(Entity.current().id);
	}

	/**
	 * Copies one page of generals into generalSlots and nulls the rest, e.g. page 1 of 11 generals
	 * fills slots 0 to 2 from list entries 8 to 10. It then recounts deployed generals from
	 * showBadge and rewrites the rank and count labels, so deployedCount always reflects the list
	 * rather than any earlier increments.
	 */
	private void refreshPage() {
		int idx = this.pageIndex * this.generalSlots.length;
		int i = 0;

		RankSlot general;
		for (i = 0; i < this.generalSlots.length && idx < this.generals.size(); ++idx) {
			general = (RankSlot) this.generals.get(idx);
			this.generalSlots[i] = general;
			++i;
		}

		for (; i < this.generalSlots.length; ++i) {
			this.generalSlots[i] = null;
		}

		this.currentRank = Grade.byIndex(Entity.current().type);
		if (this.currentRank == null) {
			this.currentRank = Grade.defaultGrade;
		}
		this.deployedCount = 0;

		for (i = 0; i < this.generals.size(); ++i) {
			general = (RankSlot) this.generals.get(i);
			if (general.showBadge) {
				++this.deployedCount;
			}
		}

		CampMatcher.decorate(this.rankLabel, "当前爵位：", this.currentRank.title);
		CampMatcher.decorate(this.countLabel, "出战人数：", this.deployedCount + "/" + this.totalCount);
	}

	/**
	 * Handles the reply to a withdrawal request. On success, the pending general is placed at the
	 * battle slot it left and then animated to its list box; on failure, the server's message is
	 * shown.
	 */
	public final void onDeployResult(Packet pkt) {
		if (pkt.readBoolean()) {
			int idx = 0;
			RankSlot general;
			if (this.pendingGeneral != null) {
				for (idx = 0; idx < this.generals.size(); ++idx) {
					general = (RankSlot) this.generals.get(idx);
					// Generals are matched by time and state, as the list holds fresh objects
					// after each load; index 11 maps to box 3, its place on page 1.
					if (general.time == this.pendingGeneral.time && general.state == this.pendingGeneral.state) {
						this.selectedGeneral = this.pendingGeneral;
						this.selectedSlot = this.formationSlots[idx % this.formationSlots.length];
						this.isDragging = true;
						break;
					}
				}

				HitBox hitbox;
				if (this.pendingGeneral.position == 1) {
					hitbox = this.frontSlots[this.pendingGeneral.index];
					this.selectedGeneral.setPosition(hitbox.left, hitbox.top);
				} else if (this.pendingGeneral.position == 2) {
					hitbox = this.middleSlots[this.pendingGeneral.index];
					this.selectedGeneral.setPosition(hitbox.left, hitbox.top);
				} else if (this.pendingGeneral.position == 3) {
					hitbox = this.rearSlots[this.pendingGeneral.index];
					this.selectedGeneral.setPosition(hitbox.left, hitbox.top);
				}

				// The general is now shown as off the board until refreshPage and render run
				// again.
				this.pendingGeneral.showBadge = false;
				this.pendingGeneral.index = -1;
				this.pendingGeneral = null;
			}

			this.refreshPage();
		} else {
			MessageOverlay.show(pkt.readString());
		}

	}

	/**
	 * Dispatches taps: cancel hides the screen, the page labels step the page within range, a
	 * skill icon opens a tooltip whose left action selects that skill, the army buttons show tips,
	 * and the title triggers function 508.
	 */
	@Override
	public final void onHit(Widget source, TouchEvent event) {
		if (source == this.tabOne) {
			GameScreen.romanceScreen.setShown(true);
		}

		SpriteWidget tabTwo = this.tabTwo;

		if (this.cancelButton.equals(source)) {
			this.setShown(false);
		} else if (this.prevPageLabel == source) {
			int number = this.pageIndex;
			--this.pageIndex;
			if (this.pageIndex < 0) {
				this.pageIndex = 0;
			}

			// refreshPage runs only when the index actually changed, so taps at either end cost
			// nothing.
			if (number != this.pageIndex) {
				this.refreshPage();
			}
		} else if (this.nextPageLabel == source) {
			// Last page index = ceil(count / 8) - 1; e.g. 17 generals gives 1 + 2 - 1 = 2, so
			// pages 0 to 2.
			int number = this.generals.size();
			int maxPage = number / this.generalSlots.length;
			if (number % this.generalSlots.length == 0) {
				maxPage = 0;
			} else {
				maxPage = 1;
			}

			maxPage = Math.max(0, maxPage + number / this.generalSlots.length - 1);
			number = this.pageIndex;
			++this.pageIndex;
			if (this.pageIndex > maxPage) {
				this.pageIndex = maxPage;
			}

			if (number != this.pageIndex) {
				this.refreshPage();
			}
		} else if (source.getClass() == CompanionIcon.class) {
			// Remembers the tapped skill so onSkillSwapResult can equip it once the server
			// confirms the choice.
			this.selectedSkill = ((CompanionIcon) source).getCompanion();
			this.tooltip.addLeftMessage("选择", this.selectionListener);
			this.tooltip.show(this.selectedSkill.text, this.selectedSkill.key, false);
		} else if (this.rearArmyButton == source) {
			TipDialog.showTipDialog("前军", frontArmyName);
		} else if (this.middleArmyButton == source) {
			TipDialog.showTipDialog("中军", middleArmyName);
		} else if (this.frontArmyButton == source) {
			TipDialog.showTipDialog("后军", rearArmyName);
		} else if (this.recruitTitle == source) {
			ActionDispatcher.triggerFunction((short) 508);
		}

	}

	@Override
	public final void onSelected(SelectPanel panel) {
	}

	/**
	 * Draws the background and panels, the skill caption and the equipped skill icon, an empty
	 * frame for every battle slot, the deployed generals inset by 2 pixels, the current page with
	 * badges, and finally the held general with highlights over every slot of its group.
	 */
	@Override
	public final void paintSelf(Renderer g, int x, int y, int anchor) {
		int i = 0;
		super.paintSelf(g, x, y, anchor);
		this.generalListView.setShowScrollbar(false);
		SpriteImage background = ImageCache.getSprite(4334);
		if (background != null) {
			background.drawFrame(g, x, y, anchor);
		}
		CampMatcher.decorate(g, "列阵", x + 20, y + 5, 0);

		SpriteImage slotSprite = ImageCache.getSprite(1852);
		if (slotSprite != null) {
			slotSprite.drawFrameBasic(g, x + 9, y + 55, 335, 300);
			slotSprite.drawFrameBasic(g, x + 350, y + 55, 420, 300);
		}

		SpriteImage drawnSprite = ImageCache.getSprite(4661);
		if (drawnSprite != null) {
			drawnSprite.drawFrameBasic(g, x + 350, y + 360, 420, 110);
		}

		g.setColor(16755247);
		g.setPalette(TextMetrics.getDefault());
		int lineHeight = g.getPalette().getLineHeight();

		g.drawText("当", x + 70, y + 360 + lineHeight + lineHeight * 0, 0);
		g.drawText("前", x + 70, y + 360 + lineHeight + lineHeight * 1, 0);

		g.drawText("主", x + 100, y + 360 + lineHeight * 0, 0);
		g.drawText("将", x + 100, y + 360 + lineHeight * 1, 0);
		g.drawText("技", x + 100, y + 360 + lineHeight * 2, 0);
		g.drawText("能", x + 100, y + 360 + lineHeight * 3, 0);
		// The equipped label's height is used as its sprite id; with no equipped skill, nothing is
		// drawn.
		if (this.equippedSkill != null) {
			slotSprite = ImageCache.getSprite(this.equippedSkill.height);
		} else {
			slotSprite = null;
		}

		if (slotSprite != null) {
			slotSprite.drawFrame(g, 170 + x, 365 + y, 0);
			g.setColor(-1);
			g.drawText(this.equippedSkill.text, 170 + x + slotSprite.getImageWidth() / 2, 440 + y, 1);
		}

		slotSprite = ImageCache.getSprite(3646);
		if (slotSprite != null) {
			slotSprite.drawFrame(g, 365 + x, 295 + y, 0);
		}
		slotSprite = ImageCache.getSprite(2104);

		HitBox box;
		for (int groupIndex = 0; groupIndex < this.allSlotGroups.length; ++groupIndex) {
			HitBox[] group = this.allSlotGroups[groupIndex];

			for (i = 0; i < group.length; ++i) {
				box = group[i];
				if (slotSprite != null) {
					slotSprite.drawFrame(g, box.left + x, box.top + y, 0);
				}
			}
		}

		i = 0;

		while (i < this.generals.size()) {
			RankSlot general = (RankSlot) this.generals.get(i);
			byte position = general.position;
			byte index = general.index;
			// Only deployed generals with a slot index of 0 or more appear on the battle board;
			// withdrawn ones carry index -1.
			if (general.showBadge && index >= 0) {
				if (position == 1) {
					box = this.frontSlots[index];
					general.draw(g, box.left + x + 2, box.top + y + 2, anchor);
				} else if (position == 2) {
					box = this.middleSlots[index];
					general.draw(g, box.left + x + 2, box.top + y + 2, anchor);
				} else if (position == 3) {
					box = this.rearSlots[index];
					general.draw(g, box.left + x + 2, box.top + y + 2, anchor);
				}
			}

			++i;
		}

		i = 0;

		while (i < this.generalSlots.length) {
			RankSlot general = this.generalSlots[i];
			box = this.formationSlots[i];
			int slotX = box.left + x;
			int slotY = box.top + y;
			if (slotSprite != null) {
				slotSprite.drawFrame(g, slotX, slotY, 0);
			}
			if (general != null) {
				general.draw(g, slotX, slotY, anchor);
				general.drawBadge(g, slotX, slotY, anchor);
			}

			++i;
		}

		if (this.selectedGeneral != null) {
			g.setColor(44783);
			g.setPalette(TextMetrics.getDefault());
			g.drawText(this.selectedGeneral.name, x + 25, y + 250, 0);
			g.setColor(16755247);
			g.drawText("Lv" + this.selectedGeneral.level,
					g.getPalette().measureString(this.selectedGeneral.name) + x + 40, y + 250, 0);
			SpriteImage highlight = ImageCache.getSprite(3617);

			if (highlight != null && this.selectedGeneral.position == 1) {
				for (i = 0; i < this.frontSlots.length; ++i) {
					box = this.frontSlots[i];
					highlight.drawFrameBasic(g, box.left + x - 5, box.top + y - 5, box.right + 10, box.bottom + 10);
				}
			} else if (highlight != null && this.selectedGeneral.position == 2) {
				for (i = 0; i < this.middleSlots.length; ++i) {
					box = this.middleSlots[i];
					highlight.drawFrameBasic(g, box.left + x - 5, box.top + y - 5, box.right + 10, box.bottom + 10);
				}
			} else if (highlight != null && this.selectedGeneral.position == 3) {
				for (i = 0; i < this.rearSlots.length; ++i) {
					box = this.rearSlots[i];
					highlight.drawFrameBasic(g, box.left + x - 5, box.top + y - 5, box.right + 10, box.bottom + 10);
				}
			}

			this.selectedGeneral.draw(g, this.selectedGeneral.getX() + x, this.selectedGeneral.getY() + y,
					anchor);
		}

	}

	/**
	 * Builds the widgets, pauses the world when the screen is no smaller than the panel, centers
	 * the panel and requests fresh data.
	 */
	@Override
	public final void onShow() {
		this.initWidgets();
		if (EngineDispatcher.getScreenWidth() <= this.getWidth()
				&& EngineDispatcher.getScreenHeight() <= this.getHeight()) {
			GameScreen.world.setActive(false);
		}

		this.centerOnScreen();
		this.resetForm();
	}

	/**
	 * Advances the return animation. When the general reaches selectedSlot, the drag ends and the
	 * selection is cleared. Otherwise both axes move so the path stays straight: from (100, 50) to
	 * (20, 80) with step 20, distX 80 and distY 30 give stepY 30*20/80 = 7, so the next point is
	 * (80, 57). With no held general, the flag is simply cleared.
	 */
	@Override
	public final void onUpdate(int delta) {
		if (this.isDragging) {
			if (this.selectedGeneral != null) {
				int curX = this.selectedGeneral.getX();
				int curY = this.selectedGeneral.getY();
				HitBox box = this.selectedSlot;
				if (curX == box.left && curY == box.top) {
					this.isDragging = false;
					this.selectedGeneral = null;
				} else {
					int distX = Math.abs(curX - box.left);
					int distY = Math.abs(curY - box.top);
					if (this.dragStep < 10) {
						this.dragStep = 10;
					}

					int stepX = this.dragStep;
					int stepY = this.dragStep;
					// Scale the shorter axis so the move follows a straight line
					if (distX > distY) {
						if (distX == 0) {
							distX = 1;
						}

						stepY = distY * stepX / distX;
					} else {
						if (distY == 0) {
							distY = 1;
						}

						stepX = distX * stepY / distY;
					}

					curX = moveToward(curX, box.left, stepX);
					curY = moveToward(curY, box.top, stepY);
					this.selectedGeneral.setPosition(curX, curY);
				}
			} else {
				this.isDragging = false;
			}
		}

	}

	/**
	 * A zero result means the swap succeeded: the tapped skill becomes the equipped one, and its
	 * width is stored as Label.nextId, the value onGeneralListReceived uses to find it again.
	 */
	public final void onSkillSwapResult(Packet pkt) {
		byte result = pkt.readByte();
		if (result == 0) {
			Label.nextId = this.selectedSkill.width;
			this.equippedSkill = this.selectedSkill;
			MessageOverlay.show("切换技能成功！");
		} else {
			MessageOverlay.show(pkt.readString());
		}

	}

	/**
	 * Showing is refused, with a notice, until task registry entry 141 is unlocked; hiding is
	 * always passed through.
	 */
	@Override
	public final void setVisible(boolean visible) {
		if (visible && !TaskManager.registry.isUnlocked((short) 141)) {
			MessageOverlay.show("请升级或做任务开启系统！");
		} else {
			super.setVisible(visible);
		}

	}

	/**
	 * Acts as the drop step after a press and drag. It always sets isDragging, so onTick either
	 * animates the held general back or clears the flag. The step size is the remaining distance
	 * divided by a quarter of the platform tick count, never less than 20. A drop in the list area
	 * sends a withdrawal, unless isUnlocked is true, in which case a notice says the main general
	 * can't be withdrawn. A drop elsewhere goes to onSlotTapped for the general's own group.
	 */
	@Override
	protected final boolean handlePress(TouchEvent event) {
		if (!this.isDragging) {
			this.isDragging = true;
			if (this.selectedGeneral == null) {
				return super.handlePress(event);
			}

			int diff = Platform.getTicks() / 4;
			if (diff <= 0) {
				diff = 1;
			}

			int mX;
			int mY;
			if (this.selectedSlot != null) {
				mX = Math.abs(this.selectedGeneral.getX() - this.selectedSlot.left);
				mY = Math.abs(this.selectedGeneral.getY() - this.selectedSlot.top);
				this.dragStep = Math.max(mX, mY) / diff;
			}

			if (this.dragStep < 20) {
				this.dragStep = 20;
			}

			mX = this.selectedGeneral.getX();
			mY = this.selectedGeneral.getY();
			if (this.dropZone.isHit(mX, mY)) {
				RankSlot general = this.selectedGeneral;
				if (!general.isUnlocked()) {
					// Only a deployed general can be withdrawn; it is kept as pendingGeneral for
					// onDeployResult and released from the hand at once.
					if (this.selectedGeneral.showBadge && general != null) {
						boolean isNormal = general.isUnlocked();
						long timestamp = general.time;
						byte state = this.selectedGeneral.position;
						byte posIndex = this.selectedGeneral.index;
						ProtocolHandler.INSTANCE.sendRequest(Entity.current().id, isNormal, timestamp, state, posIndex);
						this.pendingGeneral = this.selectedGeneral;
						this.selectedGeneral = null;
					}
				} else {
					MessageOverlay.show("主将不能下阵！");
				}
			} else if (this.selectedGeneral.position == 1) {
				this.onSlotTapped(this.frontSlots);
			} else if (this.selectedGeneral.position == 2) {
				this.onSlotTapped(this.middleSlots);
			} else if (this.selectedGeneral.position == 3) {
				this.onSlotTapped(this.rearSlots);
			}
		}

		return false;
	}

	/**
	 * Applies a slot-move reply. First, each listed entry carries a slot index, time and state,
	 * and the general with the same position, time and state takes that index. Then an optional
	 * displaced general is marked off the board, placed at the battle slot it lost and animated to
	 * its list box. The read order must match the server layout exactly, and entries flagged false
	 * carry no further fields.
	 */
	public final void onGeneralsSynced(Packet pkt) {
		int i;
		int count;
		boolean hasData;
		byte position;

		if (pkt.readBoolean()) {
			position = pkt.readByte();
			count = pkt.readByte();
			RankSlot general;
			byte slotIndex;
			for (i = 0; i < count; ++i) {
				hasData = pkt.readBoolean();
				if (hasData) {
					slotIndex = pkt.readByte();
					long time = pkt.readLong();
					byte state = pkt.readByte();

					for (int k = 0; k < this.generals.size(); ++k) {
						general = (RankSlot) this.generals.get(k);
						if (general.position == position && general.time == time && general.state == state) {
							general.showBadge = hasData;
							general.index = slotIndex;
							break;
						}
					}
				}
			}

			hasData = pkt.readBoolean();
			if (hasData) {
				position = pkt.readByte();
				byte removedIndex = pkt.readByte();
				long removedTime = pkt.readLong();
				byte removedState = pkt.readByte();

				for (i = 0; i < this.generals.size(); ++i) {
					general = (RankSlot) this.generals.get(i);
					if (general.position == position && general.time == removedTime && general.state == removedState) {
						general.showBadge = false;
						general.index = -1;
						this.selectedGeneral = general;
						HitBox target;
						if (position == 1) {
							target = this.frontSlots[removedIndex];
							this.selectedGeneral.setPosition(target.left, target.top);
						} else if (position == 2) {
							target = this.middleSlots[removedIndex];
							this.selectedGeneral.setPosition(target.left, target.top);
						} else if (position == 3) {
							target = this.rearSlots[removedIndex];
							this.selectedGeneral.setPosition(target.left, target.top);
						}

						this.selectedSlot = this.formationSlots[i % this.formationSlots.length];
						this.isDragging = true;
						break;
					}
				}
			}

			this.refreshPage();
		} else {
			MessageOverlay.show(pkt.readString());
		}

	}

	/**
	 * Converts the press to panel coordinates and, when no animation runs, picks a general: from
	 * the current page if it has a position and is not deployed, otherwise from the front, middle
	 * and rear slots in that order. The chosen general snaps to its box; if nothing was picked,
	 * the event goes to the base class.
	 */
	@Override
	protected final boolean handlePointerDown(TouchEvent event) {
		boolean flag = false;
		int x = (int) event.x - this.posX;
		int y = (int) event.y - this.posY;
		if (!this.isDragging) {
			RankSlot general;
			HitBox slot;
			if (this.dropZone.isInside(x, y)) {
				for (int i = 0; i < this.formationSlots.length; ++i) {
					slot = this.formationSlots[i];
					if (slot.isInside(x, y)) {
						general = this.generalSlots[i];
						if (general != null && general.position != -1 && !general.showBadge) {
							this.selectedGeneral = general;
							this.selectedSlot = slot;
						}
						break;
					}
				}
			} else if (!this.trySelectGeneral(this.frontSlots, (byte) 1, x, y)
					&& !this.trySelectGeneral(this.middleSlots, (byte) 2, x, y)) {
				this.trySelectGeneral(this.rearSlots, (byte) 3, x, y);
			}

			if (this.selectedGeneral != null) {
				this.selectedGeneral.setPosition(this.selectedSlot.left, this.selectedSlot.top);
			} else {
				flag = super.handlePointerDown(event);
			}
		}

		return flag;
	}

	@Override
	public final void onHide() {
		this.generalListView.removeAllChildren();
		ResourceManager.getInstance().trim();
		GameScreen.world.setActive(true);
	}

	/**
	 * Rebuilds everything from a full list packet: rank index, total allowed count, one skipped
	 * byte, then three groups of deployed entries (the second and third each follow another
	 * skipped byte), then the undeployed generals, then the skill labels and the equipped label's
	 * id. Each deployed entry is slot index, flag and, when flagged, time, state, position, count,
	 * level and order, then the name. Entries with state 1 take the player's level and the rank's
	 * extra value instead of reading them. Reads must stay in this order.
	 */
	public final void onGeneralListReceived(Packet pkt) {
		int actualLevel;
		boolean continueLoop;
		byte slotIndex;
		int i;
		this.initWidgets();
		if (pkt.readBoolean()) {
			this.commandPanel.removeAllChildren();
			this.generals.clear();
			byte rankIndex = pkt.readByte();
			this.totalCount = pkt.readByte();
			pkt.readByte();
			byte rankLevel = pkt.readByte();
			Entity self = Entity.current();
			self.type = rankIndex;
			Grade nobilityRank = Grade.byIndex(self.type);
			actualLevel = self.posX;
			byte rankValue;
			if (nobilityRank != null) {
				rankValue = nobilityRank.extra;
			} else {
				// Fallback order when the rank index has no Grade.
				rankValue = 5;
			}

			RankSlot slot;
			for (i = 0; i < rankLevel; ++i) {
				slot = new RankSlot();
				slotIndex = pkt.readByte();
				boolean deployed = pkt.readBoolean();
				if (deployed) {
					++this.deployedCount;
					slot.showBadge = deployed;
					slot.index = slotIndex;
					slot.time = pkt.readLong();
					slot.state = pkt.readByte();
					slot.position = pkt.readByte();
					slot.setCount(pkt.readInt());
					if (slot.state != 1) {
						slot.level = pkt.readInt();
						slot.order = pkt.readByte();
					} else {
						slot.level = actualLevel;
						slot.order = rankValue;
					}

					slot.name = pkt.readString();
					this.generals.add(slot);
				}
			}

			pkt.readByte();
			rankLevel = pkt.readByte();

			for (i = 0; i < rankLevel; ++i) {
				slot = new RankSlot();
				slotIndex = pkt.readByte();
				continueLoop = pkt.readBoolean();
				if (continueLoop) {
					++this.deployedCount;
					slot.showBadge = continueLoop;
					slot.index = slotIndex;
					slot.time = pkt.readLong();
					slot.state = pkt.readByte();
					slot.position = pkt.readByte();
					slot.setCount(pkt.readInt());
					if (slot.state != 1) {
						slot.level = pkt.readInt();
						slot.order = pkt.readByte();
					} else {
						slot.level = actualLevel;
						slot.order = rankValue;
					}

					slot.name = pkt.readString();
					this.generals.add(slot);
				}
			}

			pkt.readByte();
			rankLevel = pkt.readByte();

			for (i = 0; i < rankLevel; ++i) {
				slot = new RankSlot();
				slotIndex = pkt.readByte();
				continueLoop = pkt.readBoolean();
				if (continueLoop) {
					++this.deployedCount;
					slot.showBadge = continueLoop;
					slot.index = slotIndex;
					slot.time = pkt.readLong();
					slot.state = pkt.readByte();
					slot.position = pkt.readByte();
					slot.setCount(pkt.readInt());
					if (slot.state != 1) {
						slot.level = pkt.readInt();
						slot.order = pkt.readByte();
					} else {
						slot.level = actualLevel;
						slot.order = rankValue;
					}

					slot.name = pkt.readString();
					this.generals.add(slot);
				}
			}

			rankLevel = pkt.readByte();

			for (i = 0; i < rankLevel; ++i) {
				slot = new RankSlot();
				slot.time = pkt.readLong();
				slot.position = pkt.readByte();
				// Undeployed generals get state 2 and keep showBadge false and the default index.
				slot.state = 2;
				slot.setCount(pkt.readInt());
				slot.level = pkt.readInt();
				slot.order = pkt.readByte();
				slot.name = pkt.readString();
				this.generals.add(slot);
			}

			// Sorting fixes the order that paging and the index modulo 8 slot mapping rely on.
			Collections.sort(this.generals);
			Label.all.clear();

			for (rankLevel = pkt.readByte(), i = 0; i < rankLevel; ++i) {
				String text = pkt.readString();
				int top = pkt.readInt();
				int left = pkt.readInt();
				String key = pkt.readString();
				Label skill = new Label(text, top, left, key);
				Label.all.add(skill);
			}

			Label.nextId = pkt.readInt();
			Collections.sort(Label.all);
			this.refreshPage();
			if (this.isVisible()) {
				this.generalListView.removeAllChildren();
				List all = Label.all;
				continueLoop = true;
				int scrollOffset = 0;

				// Icons are added in sorted order, each widened by 20 for spacing; the scroll
				// offset is the sum of widths before the equipped one, so it opens first in view.
				for (actualLevel = 0; actualLevel < all.size(); ++actualLevel) {
					Label skill = (Label) all.get(actualLevel);
					CompanionIcon icon = new CompanionIcon(skill);
					// Scroll so that the equipped skill is the first visible icon
					if (continueLoop) {
						if (Label.nextId == skill.width) {
							this.equippedSkill = icon.companion;
							continueLoop = false;
						} else {
							scrollOffset -= icon.getWidth() + 20 + 10;
						}
					}

					icon.setSize(icon.getWidth() + 20, icon.getHeight());
					this.generalListView.addChild(icon);
				}

				this.generalListView.setScrollPosition(scrollOffset, 0);
			}
		} else {
			MessageOverlay.show(pkt.readString());
		}

	}

	/**
	 * Moves the held general so its 73-pixel icon is roughly centered on the finger (36 is half of
	 * 73, rounded down); with nothing held, the drag goes to the base class.
	 */
	@Override
	protected final boolean handlePointerDrag(TouchEvent event) {
		int x = (int) event.x - this.posX;
		int y = (int) event.y - this.posY;
		if (!this.isDragging) {
			if (this.selectedGeneral != null) {
				x -= 36;
				y -= 36;
				this.selectedGeneral.setPosition(x, y);
			} else {
				super.handlePointerDrag(event);
			}
		}

		return false;
	}

	/**
	 * Reloads from the server only when the screen is visible, so hidden screens don't send
	 * requests.
	 */
	public final void reloadIfReady() {
		if (this.isVisible()) {
			this.resetForm();
		}

	}

	static {
		frontArmyName = "";
		middleArmyName = "";
		rearArmyName = "";
	}

	/**
	 * dragStep starts at 10, the lower bound onTick enforces, and the selection listener is bound
	 * to this screen with code 0.
	 */
	public FormationScreen() {
		this.selectionListener = new SelectionListener(this, (byte) 0);
		this.generals = new ArrayList();
		this.rankColors = new int[] { 16371746, 15712288, 14920476, 14128921, 13535255 };
		this.armyColors = new int[] { 10714145, 9267744, 7426846 };
		this.dragStep = 10;
	}

	/** Whether the screen is shown (callers use this spelling). */
	public final boolean isShowing() {
		return this.isVisible();
	}

	// Entry points called by ProtocolHandler by packet id, and other callers' spellings.

	/** 7815: reply to the skill choice sent by SelectionListener. */
	public final void handle7815(Packet pkt) {
		this.onSkillSwapResult(pkt);
	}

	/** 8080: the full general list requested by resetForm. */
	public final void handle8080(Packet pkt) {
		this.onGeneralListReceived(pkt);
	}

	/** 8081: reply to a slot move. */
	public final void handle8081(Packet pkt) {
		this.onGeneralsSynced(pkt);
	}

	/** 8082: reply to a withdrawal. */
	public final void handle8082(Packet pkt) {
		this.onDeployResult(pkt);
	}

	public final void refresh() {
		this.reloadIfReady();
	}
}
