/*
 * Text source and sink that LegionRenameAction hands to the platform while the announcement is
 * being edited. getText offers the pending text or, failing that, the stored notice. setText
 * rejects empty input, keeps the text as pending, previews it on the panel and commits it at once
 * when the cooldown has passed.
 */
package com.solnonia.legion;

import com.solnonia.MessageOverlay;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.platform.TextProvider;

final class LegionNameInput implements TextProvider {
   final LegionRenameAction action;

   LegionNameInput(LegionRenameAction action) {
      this.action = action;
   }

   @Override
   public final String getText() {
      // With no pending text (null or length 0), the editor starts from the current announcement.
      return this.action.pendingText == null || this.action.pendingText.length() <= 0?this.action.panel.notice:this.action.pendingText;
   }

   @Override
   public final void setText(String text) {
      if(TextUtil.isEmpty(text)) {
         // Empty input leaves pendingText and the displayed announcement unchanged.
         MessageOverlay.show("你还没有输入内容");
      }
      else {
         this.action.pendingText = text;
         this.action.panel.setAnnouncementText(this.action.pendingText);
         long now = System.currentTimeMillis();
         // Take the text over at once when the edit cooldown has already passed.
         if(now - this.action.panel.timestamp > LegionBuildPanel.INTERVAL_MILLIS) {
            this.action.panel.notice = text;
         }

      }
   }
}
