/*
 * Two-tap edit button for the legion announcement. The first tap installs a LegionNameInput as the
 * platform text listener and relabels the button "提交". The second tap either refuses inside the
 * cooldown or publishes pendingText through LegionPacketHandler.publishNotice. editing holds which
 * tap comes next, and pendingText is written by LegionNameInput between the taps.
 */
package com.solnonia.legion;

import com.solnonia.MessageOverlay;
import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.TouchEvent;

final class LegionRenameAction extends EmptyEventListener {
   final LegionBuildPanel panel;
   boolean editing;
   String pendingText;

   LegionRenameAction(LegionBuildPanel panel) {
      this.editing = false;
      this.panel = panel;
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      this.panel.editButton.setSelected(false);
      if(!this.editing) {
         // Clearing the pending text makes the editor fall back to the stored notice.
         this.pendingText = null;
         Platform.setListener(new LegionNameInput(this));
         this.editing = true;
         this.panel.editButton.setText("提交");
      }
      else {
         long now = System.currentTimeMillis();
         // Inside the cooldown the remaining time is shown; for example, with an interval of 60000
         // ms and 45000 ms since timestamp, the timer starts at 15000 ms.
         if(now - this.panel.timestamp < LegionBuildPanel.INTERVAL_MILLIS) {
            this.panel.buildTimer.startMillis(LegionBuildPanel.INTERVAL_MILLIS - (now - this.panel.timestamp));
            MessageOverlay.show("还差" + this.panel.buildTimer.toString() + "才可以再次修改公告!");
            // Each path out of the second tap sets editing back to false and the label back to
            // "修改", so the next tap starts a new edit.
            this.editing = false;
            this.panel.editButton.setText("修改");
            this.panel.setAnnouncementText(this.panel.notice);
            return;
         }

         // pendingText may still be null here if nothing was entered, in which case the stored
         // announcement is kept and nothing is sent.
         if(this.pendingText == null) {
            this.editing = false;
            this.panel.editButton.setText("修改");
            this.panel.setAnnouncementText(this.panel.notice);
            return;
         }
         // The notice is stored locally before it is sent, so the panel shows the new text
         // straight away.
         this.panel.notice = this.pendingText;
         this.panel.setAnnouncementText(this.panel.notice);
         LegionPacketHandler requests = LegionPacketHandler.instance;
         // A null notice is sent as an empty string.
         String text = this.panel.notice == null ? "" : this.panel.notice;
         LegionPacketHandler.publishNotice(text);
         this.editing = false;
         this.panel.editButton.setText("修改");
      }
   }
}
