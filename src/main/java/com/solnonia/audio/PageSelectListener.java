/*
 * Reacts to a page change in the entry grid. The 1-based page is mapped to a SoulGroup in the
 * owner's soulList, and that group's sortKey is copied into the absorb panel's selectedId. The
 * batch button label is then reset from the group's boost flag, with batchMode left off in both
 * branches. Finally every card's active flag is cleared and, for a positive page, the page's first
 * child becomes the blinking icon.
 */
package com.solnonia.audio;
import com.cyvolia.kvm.engine.widget.PagedListView;

import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.SelectPanel;
import com.cyvolia.kvm.engine.widget.SelectListener;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;

  final class PageSelectListener
    implements SelectListener
  {
    final SoulAbsorbPanel panel;
    final SoulPanel owner;

    PageSelectListener(SoulAbsorbPanel paramSoulAbsorbPanel, SoulPanel paramSoulPanel)
    {
      this.panel = paramSoulAbsorbPanel;
      this.owner = paramSoulPanel; } 

    @Override
    public final void onSelected(SelectPanel component) { int page = component.getPage();
      if (!this.panel.ownerPage.soulList.isEmpty()) {
        // Page 1 reads index 0, so page n needs soulList to hold at least n groups.
        SoulGroup group = (SoulGroup)this.panel.ownerPage.soulList.get(page - 1);
        this.panel.selectedId = group.sortKey;
        if (group.boost) {
          this.panel.batchButton.setUniformColorText("潜能突破", 16777215);
          this.panel.batchMode = false;
        } else {
          this.panel.batchButton.setUniformColorText("批量选择", 16777215);
          this.panel.batchMode = false;
        }
      }
      // Clearing every selection on a page change keeps a later batch send from carrying cards
      // picked under a different group.
      for (int i = 0; i < this.panel.ownerPage.itemList.size(); i++) {
        if (((ItemCellWidget)this.panel.ownerPage.itemList.get(i)).active)
          ((ItemCellWidget)this.panel.ownerPage.itemList.get(i)).active = false;
      }
      if (page > 0) {
        SimpleWidget pane = (SimpleWidget)component.getPageComponent();
        // The first child is cast to AnimatedWidget; showEntries adds the badge before the click
        // area, so it sits at index 0.
        this.panel.blinkIcon = ((AnimatedWidget)pane.getComponent(0));
      }
    }
  }
