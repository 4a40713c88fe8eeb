/*
 * Shows the VIP chest row under the sign-in days: an icon, a text line and an action button.
 * layoutPanel chooses a state from the owner's vipLevel and the vipPreview flag. setState restyles
 * and resizes the panel only when that state changes, and layoutPanel then bottom-centres the
 * panel in the given parent. VipRewardListener reads state to decide what a button tap does.
 */
package com.solnonia.signin;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TipLabel;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.text.HtmlTags;

final class VipRewardPanel extends SimpleWidget {

   private SpriteWidget icon;
   private RichTextView text;
   private TipLabel actionButton = new TipLabel("", true);
   private final EmptyEventListener listener;
   /**
    * Starts at 0, which is not one of the states 1 to 3, so the first layoutPanel always applies a
    * state and sizes the panel.
    */
   int state;
   boolean vipPreview;
   final SignInScreen owner;


   VipRewardPanel(final SignInScreen screen) {
      this.listener = new VipRewardListener(this);
      this.owner = screen;
      this.setId(90909);
      this.icon = new SpriteWidget();
      this.icon.setId(10303);
      this.icon.setImage(3031);
      this.text = new EntryListBase();
      this.text.setId(10101);
      this.actionButton.setId(10202);
      this.actionButton.setImages(3704, 2142);
      this.actionButton.setListener(this.listener);
      this.add(this.icon);
      this.add(this.text);
      this.add(this.actionButton);
   }

   // 1: reward already claimed, 2: reward can be claimed, 3: no VIP level
   private void setState(int newState) {
      // The message, including the VIP level it shows, is built only when the state changes.
      if(this.state != newState) {
         this.state = newState;
         switch(this.state) {
         case 1:
            this.icon.setImage(3522);
            this.text.setContent(HtmlTags.colorText("今日VIP宝箱已领取", 13282412));
            this.actionButton.setLabel("已领取");
            break;
         case 2:
            this.icon.setImage(3031);
            String message = "你目前是VIP" + this.owner.vipLevel + " 可领取宝箱奖励";
            // A negative vipLevel replaces the level message with trial wording.
            if(this.owner.vipLevel < 0) {
               message = "你目前正在体验VIP,可领取宝箱奖励";
            }

            this.text.setContent(HtmlTags.colorText(message, 13282412));
            this.actionButton.setLabel("领取");
            this.actionButton.setBubble(0, "点击领取奖励");
            break;
         case 3:
            this.icon.setImage(4468);
            this.text.setContent(HtmlTags.colorText("充值VIP可额外获得签到宝箱！", 13282412));
            this.actionButton.setLabel("充值");
         }

         // Width is the sum of the parts plus 50, for example 40 + 120 + 60 + 50 = 270. Height is
         // the icon's height plus 20. Children sit 10 apart and are centred vertically.
         this.setSize(this.icon.getWidth() + this.text.getTextWidth() + this.actionButton.getWidth() + 50, this.icon.getHeight() + 20);
         this.icon.setPosition(10, (this.height - this.icon.getHeight()) / 2);
         this.text.setPosition(this.icon.getX() + this.icon.getWidth() + 10, (this.height - this.text.getTextHeight()) / 2);
         this.actionButton.setPosition(this.text.getX() + this.text.getTextWidth() + 10, (this.height - this.actionButton.getHeight()) / 2);
      }

   }

   final void layoutPanel(Widget parent) {
      // VIP level 0 gives state 3 whatever vipPreview is set to; otherwise the preview flag
      // chooses between claimable (2) and claimed (1).
      if(this.owner.vipLevel == 0) {
         this.setState(3);
      } else if(this.vipPreview) {
         this.setState(2);
      } else {
         this.setState(1);
      }

      // Centred horizontally and flush with the parent's bottom edge. For example, a 400x300
      // parent and a 270x60 panel give position (65, 240).
      this.setPosition((parent.getWidth() - this.owner.rewardPanel.getWidth()) / 2, parent.getHeight() - this.owner.rewardPanel.getHeight());
   }
}
