/*
 * Routes clicks from ActivityPanel's controls. Enter requests the battle data, leave hides the
 * panel, and each tab selects itself, stores its tag in ruleType and asks for that tab's text.
 */
package com.solnonia.battle;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class PanelClickListener extends EmptyEventListener {
   private PanelClickListener(ActivityPanel panel) {
      this.panel = panel;
   }

   PanelClickListener(ActivityPanel panel, byte unused) {
      this(panel);
   }

   @Override
   public final void onHit(Widget source, TouchEvent event) {
      super.onHit(source, event);
      // Enter only sends the request; the window swap happens in onRankingData when the reply
      // arrives.
      if(source == this.panel.enterButton) {
         GameLog.log("点击 进入按钮");
         ActivityPanel.requestActivityData();
      } else if(source == this.panel.leaveButton) {
         GameLog.log("点击 离开按钮");
         this.panel.setShown(false);
      } else if(source == this.panel.rulesTab) {
         // The selection and ruleType are updated before the request, so the tag sent is 9, a
         // value openInfoTab accepts.
         this.panel.setTabsVisible(true, false);
         this.panel.ruleType = 9;
         GameLog.log("点击 玩法说明按钮", (short)this.panel.ruleType);
         ActivityPanel.openInfoTab(this.panel.ruleType);
      } else if(source == this.panel.rewardTab) {
         // The reward tab sends tag 10, the other value openInfoTab handles.
         this.panel.setTabsVisible(false, true);
         this.panel.ruleType = 10;
         GameLog.log("点击 目标积分奖励说明", (short)this.panel.ruleType);
         ActivityPanel.openInfoTab(this.panel.ruleType);
      }

   }

   final ActivityPanel panel;
}
