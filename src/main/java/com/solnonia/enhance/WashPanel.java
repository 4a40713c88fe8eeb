/*
 * A screen that lists a gear's attribute lines in newAttrList and rows of candidate attribute
 * groups in oldAttrList, with buttons to replace or wash again. The layout is built on the first
 * onShow. Every onShow then clears both lists and the owner's selections, and derives targetedMode
 * from the owner's checked tab. targetedMode decides both list layouts and whether lines are
 * selectable menu items or plain labels. Touching a row or line records its ItemTier or
 * AttributeSlot on the owner, and replace and wash then act on those. Hiding while result rows
 * exist asks for confirmation first.
 */
package com.solnonia.enhance;

import com.solnonia.MessageOverlay;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.MenuItem;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.Strings;

final class WashPanel extends BaseScreen implements DialogCallback {
	final EnhancePanel owner;
	private TextLabel titleLabel;
	private TextLabel2 replaceButton;
	private TextLabel2 washButton;
	private GridListView oldAttrList;
	private GridListView newAttrList;
	private TextLabel originalLabel;
	private Dialog confirmDialog;
	private String confirmText;
	/**
	 * Guards the one-time adding of children in onShow.
	 */
	private boolean initialized;
	/**
	 * When true, the two lists sit side by side and each attribute line is selectable. When false,
	 * the normal layout stacks them.
	 */
	private boolean targetedMode;

	private WashPanel(final EnhancePanel owner) {
		this.titleLabel = new TextLabel();
		this.replaceButton = new TextLabel2("\u66ff\u6362");
		this.washButton = new TextLabel2("\u6dec\u6d17");
		this.oldAttrList = new GridListView();
		this.newAttrList = new GridListView();
		this.originalLabel = new TextLabel();
		this.confirmDialog = new Dialog();
		this.confirmText = Strings.translate("\u662f\u5426\u653e\u5f03\u6240\u6709\u6dec\u6d17\u7684\u65b0\u5c5e\u6027\uff1f");
		this.owner = owner;
	}

	@Override
	public final void onHit(final Widget source, final TouchEvent touchEvent) {
		// Touches on list rows and lines also arrive here. The type of their userData tells which
		// list they came from, and the method returns before the button checks.
		if (source.userData instanceof ItemTier) {
			this.owner.pendingAttrGroup = (ItemTier) source.userData;
			return;
		}
		if (source.userData instanceof AttributeSlot) {
			this.owner.selectedAttr = (AttributeSlot) source.userData;
			return;
		}
		if (this.replaceButton == source) {
			this.owner.replaceAttributes();
			return;
		}
		if (this.washButton == source) {
			// Which wash runs depends on the batch dialog's current choice, not on targetedMode.
			// The fourth tab's checked state is passed as the flag. With no option chosen, nothing
			// is sent, but pendingAttrGroup is cleared either way.
			final PartButton selected = this.owner.actionPanel.choiceGroup.getSelected();
			if (selected == this.owner.actionPanel.normalOption) {
				this.owner.polishGear(this.owner.tabButtons[3].isChecked());
			} else if (selected == this.owner.actionPanel.directedOption) {
				this.owner.polishSelectedAttribute(this.owner.tabButtons[3].isChecked());
			}
			this.owner.pendingAttrGroup = null;
		}
	}

	@Override
	protected final void paintSelf(final Renderer renderer, final int x, final int y, final int time) {
		final SpriteImage frame = ImageCache.getImage(1852);
		if (frame != null) {
			frame.drawFrameBasic(renderer, x, y, this.width, this.height);
		}
		final SpriteImage header = ImageCache.getImage(1850);
		if (header != null) {
			header.drawFrame(renderer, x + (this.width - header.getImageWidth()) / 2, y + 37, 0);
		}
		// Targeted mode draws two 315 by 240 panels side by side at x 15 and x 346. Normal mode
		// draws one 650 by 200 panel lower down, at y 86.
		if (this.targetedMode) {
			renderer.setColor(394245);
			renderer.fillRect((float) (x + 15), (float) (y + 50), 315, 240);
			renderer.fillRect((float) (x + 346), (float) (y + 50), 315, 240);
			renderer.setColor(12229423);
			renderer.strokeRect((float) (x + 15), (float) (y + 50), 315, 240);
			renderer.strokeRect((float) (x + 346), (float) (y + 50), 315, 240);
		} else {
			renderer.setColor(394245);
			renderer.fillRect((float) (x + 15), (float) (y + 86), 650, 200);
			renderer.setColor(12229423);
			renderer.strokeRect((float) (x + 15), (float) (y + 86), 650, 200);
		}
		final SpriteImage closeIcon = ImageCache.getImage(3467);
		if (closeIcon != null) {
			closeIcon.drawFrame(renderer, x + this.width - closeIcon.getImageWidth() - 2, y + 2, 0);
		}
	}

	@Override
	public final void setVisible(final boolean visible) {
		if (visible) {
			super.setVisible(true);
			return;
		}
		// With no result rows, the panel hides at once. Otherwise the hide is deferred to
		// onResult, which hides only when button 0 is chosen.
		if (this.oldAttrList.getChildCount() <= 0) {
			super.setVisible(false);
			return;
		}
		// unsaved wash results: ask before closing
		this.confirmDialog.showThreeButtons(this.confirmText, "\u662f", "\u5426", this);
	}

	public final void showNewAttributes(final AttributeSlot[] array) {
		// Cleared first because the selectable lines it may refer to are about to be removed.
		this.owner.selectedAttr = null;
		this.newAttrList.removeAll();
		// A null array only empties the list, leaving the layout and originalLabel as they were;
		// onShow relies on this to reset.
		if (array != null) {
			this.originalLabel.setVisible(!this.targetedMode);
			if (this.targetedMode) {
				this.newAttrList.setPosition(30, 90);
				this.newAttrList.setSize(300, 150);
				this.newAttrList.setDirection(1);
				// Unlimited rows by one column stacks the lines vertically. The normal branch uses
				// one row of unlimited columns instead.
				this.newAttrList.setGridLayout(Integer.MAX_VALUE, 1, 0, 30);
				this.oldAttrList.setPosition(350, 65);
				this.oldAttrList.setSize(300, 220);
				this.oldAttrList.setDirection(1);
				this.oldAttrList.setGridLayout(Integer.MAX_VALUE, 1, 0, 15);
			} else {
				this.newAttrList.setPosition(95, 50);
				this.newAttrList.setSize(575, 40);
				this.newAttrList.setDirection(0);
				this.newAttrList.setGridLayout(1, Integer.MAX_VALUE, 0, 0);
				this.oldAttrList.setPosition(20, 90);
				this.oldAttrList.setDirection(1);
				this.oldAttrList.setSize(640, 200);
				this.oldAttrList.setGridLayout(Integer.MAX_VALUE, 1, 0, 10);
			}
			final PartButtonGroup group = new PartButtonGroup();
			for (int i = 0; i < array.length; ++i) {
				final AttributeSlot slot = array[i];
				// Lines with a value of 0 or less are skipped, so the list can hold fewer entries
				// than the array.
				if (slot.value > 0) {
					final String name = (String) ProtocolHandler.stringTableA.get(slot.kind);
					String text;
					// kinds 11..20 are stored in tenths of a percent
					if (slot.kind >= 11 && slot.kind <= 20) {
						// Example: kind 12 with value 125 and maxValue 300 reads
						// name+12.5%(30.0%). Other kinds print the integers unchanged.
						text = name + "+" + slot.value / 10.0f + "%(" + slot.maxValue / 10.0f + "%)";
					} else {
						text = name + "+" + slot.value + "(" + slot.maxValue + ")";
					}
					if (this.targetedMode) {
						final MenuItem menuItem = new MenuItem(text, 2430, 0, 2430, 1);
						menuItem.userData = slot;
						// The colour is looked up by tier, and the cast expects every tier to map
						// to an Integer.
						menuItem.getLabel().color = (Integer) ProtocolHandler.intTable.get(slot.tier);
						// All lines added in this call share one new group, so picking one
						// deselects the others. The picked slot reaches onHit through userData.
						menuItem.setGroup(group);
						this.newAttrList.add(menuItem);
					} else {
						final TextLabel label = new TextLabel(text);
						label.color = (Integer) ProtocolHandler.intTable.get(slot.tier);
						final SpriteWidget row = new SpriteWidget();
						row.addAligned(label, 6);
						row.setSize(190, label.getHeight());
						this.newAttrList.add(row);
					}
				}
			}
		}
	}

	public final void showResults(final ItemTier[] array) {
		// Reset first, so an early return or a null array still leaves nothing pending.
		this.owner.pendingAttrGroup = null;
		this.oldAttrList.removeAll();
		if (array != null) {
			int offsetX;
			if (this.targetedMode) {
				// Targeted results need an attribute line to be picked first. Without one, a
				// message appears and the list stays empty.
				if (this.owner.selectedAttr == null) {
					MessageOverlay.show(CampMatcher.format("\u8bf7\u9009\u62e9\u4e00\u4e2a#s\uff01", new Object[]{"\u5c5e\u6027\u7cb9\u6d17"}));
					return;
				}
				offsetX = 100;
			} else {
				// Aligns result text with newAttrList's columns using the difference in x between
				// the two lists. With the normal positions, that is 95 - 20 = 75.
				offsetX = this.newAttrList.getX() - this.oldAttrList.getX();
			}
			final PartButtonGroup group = new PartButtonGroup();
			for (int i = 0; i < array.length; ++i) {
				final ItemTier tier = array[i];
				final AttributeSlot[] entries = tier.entries;
				final SpriteWidget row = new SpriteWidget();
				row.userData = tier;
				final SimpleWidget content = new SimpleWidget();
				final TextLabel heading = new TextLabel("\u65b0\u5c5e\u6027 ");
				heading.setPosition(10, 0);
				content.add(heading);
				for (int j = 0; j < entries.length; ++j) {
					final AttributeSlot slot = entries[j];
					if (slot.value > 0) {
						// In targeted mode, only the first slot whose kind matches the selected
						// attribute is shown, and the break ends the loop after it. Normal mode
						// places each kept slot at the offset plus its index times 190. For
						// example, an offset of 75 puts entry 2 at 455, and skipped slots leave
						// gaps.
						if (!this.targetedMode
								|| (this.targetedMode && this.owner.selectedAttr.kind == slot.kind)) {
							final String name = (String) ProtocolHandler.stringTableA.get(slot.kind);
							String text;
							if (slot.kind >= 11 && slot.kind <= 20) {
								text = name + "+" + slot.value / 10.0f + "%(" + slot.maxValue / 10.0f + "%)";
							} else {
								text = name + "+" + slot.value + "(" + slot.maxValue + ")";
							}
							final TextLabel label = new TextLabel(text);
							label.color = (Integer) ProtocolHandler.intTable.get(slot.tier);
							content.add(label);
							if (this.targetedMode) {
								label.setPosition(offsetX, 0);
								break;
							}
							label.setPosition(offsetX + j * 190, 0);
						}
					}
				}
				// Touch is disabled on the content so that taps reach the row, whose userData
				// carries the ItemTier.
				content.setTouchEnabled(false);
				CampMatcher.fitToChildren(content);
				row.add(content);
				row.setStyle((byte) 2);
				row.setBackground(3617, SpriteWidget.BACKGROUND_MODE);
				row.setSize(this.oldAttrList.getWidth(), 40);
				row.setGroup(group);
				// Vertically centres the fitted content within the 40-pixel row.
				content.setPosition(0, (row.getHeight() - content.getHeight()) / 2);
				this.oldAttrList.add(row);
			}
			// A lone result row is selected and recorded as pending at once, so it can be acted on
			// without tapping it.
			if (this.oldAttrList.getChildCount() == 1) {
				final PartButton only = (PartButton) this.oldAttrList.getChildAt(0);
				only.setSelected(true);
				this.owner.pendingAttrGroup = (ItemTier) only.userData;
			}
		}
	}

	@Override
	public final boolean onResult(final Dialog dialog, final int button) {
		if (button == 0) {
			// This calls super.setVisible, which bypasses this class's confirmation check;
			// otherwise hiding would prompt again.
			super.setVisible(false);
		}
		return true;
	}

	@Override
	public final void onShow() {
		// Children are added only once, because onShow runs on every opening.
		if (!this.initialized) {
			this.setSize(680, 350);
			this.add(this.titleLabel);
			this.originalLabel.setText("\u539f\u5c5e\u6027");
			this.originalLabel.color = 16711680;
			this.originalLabel.setPosition(30, 50);
			this.add(this.originalLabel);
			this.add(this.newAttrList);
			this.add(this.oldAttrList);
			// Replace sits to the left of centre by twice its width, and wash sits to the right of
			// centre by one width, both 15 pixels above the bottom.
			this.replaceButton.setPosition((this.width >> 1) - (this.replaceButton.getWidth() << 1), this.height
					- this.replaceButton.getHeight() - 15);
			this.add(this.replaceButton);
			this.washButton.setPosition((this.width >> 1) + this.washButton.getWidth(), this.height
					- this.washButton.getHeight() - 15);
			this.add(this.washButton);
			this.initialized = true;
		}
		this.centerOnScreen();
		this.owner.pendingAttrGroup = null;
		this.owner.selectedAttr = null;
		// Both lists are emptied here. Later showResults and showNewAttributes calls refill them
		// using the mode computed below.
		this.showResults((ItemTier[]) null);
		this.showNewAttributes((AttributeSlot[]) null);
		// Starts from the current mode, which setDirected may have set, and keeps it if none of
		// the listed tabs is checked. Tab 1 forces targeted mode, tab 3 follows the batch dialog's
		// chosen option, and tab 0 forces normal mode.
		boolean targetedMode = this.targetedMode;
		if (this.owner.tabButtons[1].isChecked()) {
			this.titleLabel.setText("\u5b9a\u5411\u6dec\u6d17");
			targetedMode = true;
		} else if (this.owner.tabButtons[3].isChecked()) {
			targetedMode = this.owner.actionPanel.choiceGroup.getSelected() == this.owner.actionPanel.directedOption;
			if (targetedMode) {
				this.titleLabel.setText("\u5b9a\u5411\u6279\u91cf\u6dec\u6d17");
			} else {
				this.titleLabel.setText("\u666e\u901a\u6279\u91cf\u6dec\u6d17");
			}
		} else if (this.owner.tabButtons[0].isChecked()) {
			this.titleLabel.setText("\u666e\u901a\u6dec\u6d17");
			targetedMode = false;
		}
		this.targetedMode = targetedMode;
		// Centred after the text is set, because the label's width depends on the title.
		this.titleLabel.setPosition((this.width - this.titleLabel.getWidth()) / 2, 8);
	}

	@Override
	public final void onHide() {
	}

	/** 以定向(true)或普通(false)方式打开面板；显示时模式再按所选标签确定。 */
	final void setDirected(final boolean directed) {
		this.targetedMode = directed;
		this.setShown(true);
	}

	/**
	 * The byte argument is ignored and only selects this overload.
	 */
	WashPanel(final EnhancePanel enhancePanel, final byte b) {
		this(enhancePanel);
	}

	/** Whether the screen is shown (callers use this spelling). */
	public final boolean isShowing() {
		return this.isVisible();
	}
}
