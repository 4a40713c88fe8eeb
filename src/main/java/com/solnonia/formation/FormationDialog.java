/*
 * A dialog for choosing one of two camps. onShow loads form 16 once and enables buttons 8 and 9.
 * Releasing either button moves the single FormationIcon into it, and hitting that icon opens a
 * confirmation whose JoinCallback calls sendCamp. The server's reply arrives through onDialogData
 * and onJoinResult, which show the outcome and hide the dialog. campId links the request to the
 * reply's success message.
 */
package com.solnonia.formation;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.Dialog;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

public final class FormationDialog extends WidgetNode {
   /**
    * This static map is shared by all instances; each constructor call puts the same two entries
    * again.
    */
   private static final IntMap names = new IntMap(2);
   private byte campId;
   private FormationIcon joinView;
   /**
    * The dialog is created on first use and then reused.
    */
   private Dialog dialog;
   private PartContainer root = null;

   public FormationDialog() {
      names.put(1, "圣殿");
      names.put(2, "条顿");
   }

   /**
    * A camp index of 0 or below gives a fixed label, not a lookup.
    */
   public static String campName(byte campIndex) {
      return campIndex <= 0 ? "无阵营" : (String)names.get(campIndex);
   }

   private void showJoinConfirm(byte campIndex) {
      if (this.dialog == null) {
         this.dialog = new Dialog();
      }

      String header = HtmlTags.plain("加入阵营后将不能更改,是否确定加入");
      // The camp name is coloured and placed between the two plain text parts of the prompt.
      String campLabel = HtmlTags.colored(campName(campIndex), 16711680);
      String footer = HtmlTags.plain("阵营?");
      this.dialog.showThreeButtons(header + campLabel + footer, "确定", "取消", new JoinCallback(this, campIndex));
      this.dialog.showCentered();
   }

   public final void onJoinResult(Packet result) {
      // A nonzero first byte means the reply carries a message string, which is shown in place of
      // the success text.
      if (result.readByte() != 0) {
         MessageOverlay.show(result.readString());
      } else {
         MessageOverlay.show("恭喜您加入" + campName(this.campId) + "阵营成功!");
      }

      // This closes the waiting tip opened by sendCamp and hides the dialog for either outcome.
      TipDialog.hideTip();
      this.setShown(false);
   }

   @Override
   public final void onHit(Widget element, TouchEvent event) {
      if (element == this.joinView) {
         // the icon sits inside camp button 8 or 9
         int i = element.getParent().getId();
         // Button 8 maps to camp 1 and button 9 to camp 2; any other parent is ignored.
         if (i == 8) {
            this.showJoinConfirm((byte)1);
         } else if (i == 9) {
            this.showJoinConfirm((byte)2);
         }
      }
   }

   @Override
   protected final void paintSelf(Renderer g, int x0, int y0, int alphaValue) {
      SpriteImage backImg = ImageCache.getImage(2888);
      if (backImg != null) {
         backImg.drawFrameBasic(g, x0, y0, this.width, this.height);
      }
   }

   @Override
   public final void onShow() {
      // The form is loaded once; later shows only reset it. Its two camp buttons, IDs 8 and 9, are
      // enabled so they respond to touch.
      if (this.root == null) {
         this.root = ImageCache.loadForm(16);
         int slot = 8;

         for(int n = 0; n < 2; ++n) {
            PartButton item = (PartButton)this.root.findById(slot++);
            item.setEnabled(true);
         }
      } else {
         this.root.reset();
      }

      // The form is added only if it is not already a child. The dialog then takes the form's size
      // and centres itself.
      if (this.indexOfChild(this.root) == -1) {
         this.setSize(this.root.getWidth(), this.root.getHeight());
         this.addChild(this.root);
         this.root.setPosition(0, 0);
         this.centerOnScreen();
      }

   }

   /**
    * This sends packet 7818 with the camp byte and shows a tip until the reply arrives. campId is
    * stored so onJoinResult can name the camp.
    */
   final void sendCamp(byte campIndex) {
      Message2 packet = PacketSender.newPacket(7818);
      packet.writeByte(campIndex);
      ServerManager.instance.sendToGame(packet);
      TipDialog.show();
      this.campId = campIndex;
   }

   @Override
   public final void onRelease(Widget element, TouchEvent event) {
      // The same icon instance is detached first and then reattached, so it marks only the last
      // released camp button.
      if (element == this.root.findById(8) || element == this.root.findById(9)) {
         if (this.joinView == null) {
            this.joinView = new FormationIcon(this);
            // The icon is sized on creation to the first button released, and keeps that size.
            this.joinView.setSize(element.getWidth(), element.getHeight());
            this.joinView.setPosition(0, 0);
         }

         if (this.joinView.getParent() != null) {
            this.joinView.removeFromParent();
         }

         element.addChild(this.joinView);
      }

   }

   @Override
   public final void onHide() {
      if (this.root != null) {
         // Hiding closes the form and detaches the icon, so the next show starts with no camp
         // marked.
         this.root.close();
      }

      if (this.joinView != null) {
         this.joinView.removeFromParent();
      }

   }

   /**
    * Reply 7818 to the join request, as routed by StatusPacketHandler.
    */
   public final void onDialogData(Packet result) {
      this.onJoinResult(result);
   }
}
