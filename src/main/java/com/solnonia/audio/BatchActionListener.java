/*
 * Handles the batch button of SoulAbsorbPanel as a three-way switch on its current label text. On
 * "批量选择" it relabels the button "批量吸魂" and sets batchMode. On "批量吸魂" it collects every
 * ItemCellWidget whose active flag is set and sends them with sendCultivate. On "潜能突破" it calls
 * sendHire with the selected id.
 */
package com.solnonia.audio;
import com.cyvolia.kvm.engine.widget.Widget;

import com.solnonia.MessageOverlay;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.List;

  final class BatchActionListener extends EmptyEventListener
  {
    final SoulAbsorbPanel panel;
    final SoulPanel owner;

    BatchActionListener(SoulAbsorbPanel paramSoulAbsorbPanel, SoulPanel paramSoulPanel)
    {
      this.panel = paramSoulAbsorbPanel;
      this.owner = paramSoulPanel; } 

    @Override
    public final void onHit(com.cyvolia.kvm.engine.widget.Widget component, TouchEvent event) {
      // the button label tells which step of the batch flow is active
      if (this.panel.batchButton.getText().equals("批量选择")) {
        // With no items on the owner page the label stays unchanged, so batch mode cannot start.
        if (!this.panel.ownerPage.itemList.isEmpty()) {
          this.panel.batchButton.setUniformColorText("批量吸魂", 16777215);
          this.panel.batchMode = true;
        }
      } else if (this.panel.batchButton.getText().equals("批量吸魂")) {
        List list = new ArrayList();
        for (int i = 0; i < this.panel.ownerPage.itemList.size(); i++) {
          if (((ItemCellWidget)this.panel.ownerPage.itemList.get(i)).active) {
            list.add(this.panel.ownerPage.itemList.get(i));
          }
        }
        // When no card is active, a message is shown and no request is sent.
        if (list.isEmpty())
          MessageOverlay.show("请选择魂卡");
        else {
          SoulPanel.sendCultivate(this.panel.selectedId, false, list);
        }
        list.clear();
      } else if (this.panel.batchButton.getText().equals("潜能突破")) {
        // Any label other than these three makes the hit do nothing.
        SoulPanel.sendHire(this.panel.selectedId);
      }
    }
  }
