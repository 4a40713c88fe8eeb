/*
 * Reacts to a selection in a PartyPanel's lieutenant list by finding the matching SoulGroup,
 * showing its label and description, storing its id and locked flag in static SoulPanel fields,
 * and relabelling the dismiss and recruit buttons. DismissClickHandler, DismissConfirmHandler and
 * RecruitClickHandler later read those labels and SoulPanel.selectedId, so they act on whatever
 * this last stored.
 */
package com.solnonia.audio;

import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.SelectListener;
import com.cyvolia.kvm.engine.widget.SelectPanel;
import com.cyvolia.kvm.engine.widget.PagedListView;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;

final class LieutenantSelectHandler implements SelectListener
{
    final PartyPanel lieutenantPanel;

    LieutenantSelectHandler(final PartyPanel lieutenantPanel) {
        this.lieutenantPanel = lieutenantPanel;
    }

    @Override
    public final void onSelected(final SelectPanel list) {
        final int index = list.getSelectedIndex();
        SoulGroup soulGroup = null;
        System.err.println("lieState " + this.lieutenantPanel.owner.selectedType);
        // Types 0 to 3 take the entry from the filtered list; any other type takes it from the
        // full soul list.
        switch (this.lieutenantPanel.owner.selectedType) {
            case 0:
            case 1:
            case 2:
            case 3: {
                if (!this.lieutenantPanel.owner.filteredList.isEmpty()) {
                    // Row n maps to list element n - 1; a selected index of 3 reads element 2.
                    soulGroup = (SoulGroup) this.lieutenantPanel.owner.filteredList.get(index - 1);
                    break;
                }
                break;
            }
            default: {
                if (!this.lieutenantPanel.owner.soulList.isEmpty()) {
                    soulGroup = (SoulGroup) this.lieutenantPanel.owner.soulList.get(index - 1);
                    break;
                }
                break;
            }
        }
        if (soulGroup != null) {
            this.lieutenantPanel.detailLabel.setRichText(soulGroup.label);
            // Centres the label in a 193-pixel band starting at x 265: a 93-pixel text gives (193
            // - 93) / 2 + 265 = 315.
            this.lieutenantPanel.detailLabel.setPosition((193 - this.lieutenantPanel.detailLabel.getTextWidth()) / 2 + 265, 72);
            SoulPanel.selectedId = soulGroup.sortKey;
            if (soulGroup.title != null) {
                // A null description leaves the previous text in the hint label.
                this.lieutenantPanel.emptyHintLabel.setWrappedText(soulGroup.title, 165);
            }
            this.lieutenantPanel.detailPanel.setScrollBarStyle(1);
            this.lieutenantPanel.detailPanel.setSize(174, 120);
            System.err.println("lie.lieutenantInfo:-------" + soulGroup.title);
            System.err.println("lie.lieutenantId:-------" + soulGroup.sortKey + "     lie.lieutenantState: ----------- " + soulGroup.locked);
            SoulPanel.selectedFlag = soulGroup.locked;
            // Locked groups get the "解雇" and "招入队伍" labels, unlocked ones "驱散" and "唤醒"; the click
            // handlers compare against these exact strings, so changing one here needs the same
            // change there.
            if (soulGroup.locked) {
                this.lieutenantPanel.dismissButton.setUniformColorText("解雇", 16777215);
                this.lieutenantPanel.recruitButton.setUniformColorText("招入队伍", 16777215);
            }
            else {
                this.lieutenantPanel.dismissButton.setUniformColorText("驱散", 16777215);
                this.lieutenantPanel.recruitButton.setUniformColorText("唤醒", 16777215);
            }
        }
        // Only rows after the first are read as member rows; their first child is kept as the
        // panel's selected sprite.
        if (index > 0) {
            final SimpleWidget row = (SimpleWidget)list.getSelectedItem();
            this.lieutenantPanel.selectedMemberSprite = (AnimatedWidget)row.getChild(0);
        }
    }
}
