/*
 * A 380 by 200 dialog with two batch options and a confirm button. The options share one group, so
 * only one can be selected. Each onShow rewrites both option labels with totals scaled by the
 * owner's vipCostLevel and clears the selection, so every opening starts with nothing chosen.
 * Confirming the normal option polishes the owner's selected gear and then opens the owner's
 * attribute panel. Confirming the directed option opens that panel and shows the gear's affixes
 * without polishing. Both options need a selected gear; without one, only a message is shown.
 */
package com.solnonia.enhance;

import com.solnonia.MessageOverlay;
import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.MenuItem;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.platform.TouchEvent;

final class BatchWashDialog extends BaseScreen {
	final EnhancePanel owner;
	private TextLabel batchLabel;
	private TextLabel tipLabel;
	private TextLabel costLabel;
	PartButtonGroup choiceGroup;
	private TextLabel2 confirmButton;
	MenuItem normalOption;
	MenuItem directedOption;

	private BatchWashDialog(final EnhancePanel owner) {
		this.batchLabel = new TextLabel("\u6279\u91cf\u6dec\u6d17");
		this.tipLabel = new TextLabel();
		this.costLabel = new TextLabel();
		this.choiceGroup = new PartButtonGroup();
		this.confirmButton = new TextLabel2("\u786e\u5b9a");
		this.owner = owner;
		this.active = true;
		this.setSize(380, 200);
		// This centres the title horizontally. Because >> binds looser than -, the expression
		// reads as (width - labelWidth) / 2.
		this.batchLabel.setPosition(this.width - this.batchLabel.getWidth() >> 1, 10);
		this.add(this.batchLabel);
		(this.normalOption = new MenuItem("\u666e\u901a\u6279\u91cf\u6dec\u6d17", 2430, 0, 2430, 1))
				.setStyle((byte) 2);
		this.normalOption.setPosition(30, 50);
		this.normalOption.setGroup(this.choiceGroup);
		this.add(this.normalOption);
		(this.directedOption = new MenuItem("\u5b9a\u5411\u6279\u91cf\u6dec\u6d17", 2430, 0, 2430, 1))
				.setStyle((byte) 2);
		this.directedOption.setPosition(30, 100);
		this.directedOption.setGroup(this.choiceGroup);
		this.add(this.directedOption);
		this.confirmButton.setPosition(this.width - this.confirmButton.getWidth() >> 1, 150);
		this.add(this.confirmButton);
	}

	@Override
	public final void onHit(final Widget source, final TouchEvent touchEvent) {
		if (this.confirmButton.equals(source)) {
			// The selection is compared by identity with the two options. Any other result falls
			// into the last else, which only shows a hint.
			final PartButton selected = this.choiceGroup.getSelected();
			if (selected == this.normalOption) {
				if (this.owner.selectedGear != null) {
					// The polish request is issued first. The panel is then shown and filled from
					// the gear's current affixes, and the dialog hides itself.
					this.owner.polishGear(true);
					this.owner.attrPanel.show(true);
					this.owner.attrPanel.showNewAttributes(this.owner.selectedGear.affixes);
					this.show(false);
				} else {
					MessageOverlay.show("\u8bf7\u9009\u62e9\u4e00\u4e2a\u88c5\u5907\uff01");
				}
			} else if (selected == this.directedOption) {
				if (this.owner.selectedGear != null) {
					this.owner.attrPanel.show(true);
					this.owner.attrPanel.showNewAttributes(this.owner.selectedGear.affixes);
					// Unlike the normal branch, no polish call is made here. The owner is also
					// asked to show the same affixes, with null as the second argument.
					this.owner.showAttributes(this.owner.selectedGear.affixes, null);
					this.show(false);
				} else {
					MessageOverlay.show("\u8bf7\u9009\u62e9\u4e00\u4e2a\u88c5\u5907\uff01");
				}
			} else {
				MessageOverlay.show("\u8bf7\u9009\u62e9\u4e00\u9879\u540e\u786e\u5b9a\uff0c\u8981\u53d6\u6d88\u8bf7\u5173\u95ed\u7a97\u53e3\uff01");
			}
		}
	}

	@Override
	public final void onShow() {
		final int vipCostLevel = this.owner.vipCostLevel;
		// Both totals multiply vipCostLevel by a per-wash figure. For example, a vipCostLevel of
		// 10 with a directedCost of 20 shows a gold total of 200. selectedGear is read without a
		// check, so the dialog expects a gear to be selected before it is shown.
		final long totalSilver = vipCostLevel * this.owner.selectedGear.uid;
		final long totalGold = vipCostLevel * this.owner.directedCost;
		this.normalOption.setText("\u666e\u901a\u6279\u91cf\u6dec\u6d17" + vipCostLevel + "\u6b21\uff1a\u5171" + totalSilver + "\u94f6\u5e01");
		this.directedOption.setText("\u5b9a\u5411\u6279\u91cf\u6dec\u6d17" + vipCostLevel + "\u6b21\uff1a\u5171" + totalGold + "\u91d1\u5e01");
		this.choiceGroup.clearSelection();
	}

	@Override
	public final void onHide() {
	}

	/**
	 * The byte argument is ignored and only selects this overload.
	 */
	BatchWashDialog(final EnhancePanel enhancePanel, final byte b) {
		this(enhancePanel);
	}
}
