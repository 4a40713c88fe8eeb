/*
 * Screen for viewing and deleting existing roles. It loads layout 13, adds three avatar widgets
 * and fills each slot from Entity.registry. A touch on a delete button stores selectedIndex and
 * opens a confirmation whose DeleteRoleListener sends request 7804. The reply reaches onResponse,
 * which removes that entry, saves and rebuilds the slots. initScreen runs before refreshSlots,
 * handleClick or onResponse, since they all read widgets.
 */
package com.solnonia.loading;

import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.PacketRouter;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

/**
 * Lists up to three existing roles. PartContainer children 1-3 are portraits, 7-9 are captions and 10-12
 * are delete buttons, each matched by index to an avatar view.
 */
public final class RoleListScreen extends Widget {
   /**
    * One avatar per slot. They are created once and re-added each time initScreen reloads the
    * layout.
    */
   AnimatedWidget[] widgetQueue = new AnimatedWidget[3];
   PartContainer widgets = null;
   /**
    * Index of the role pending deletion, set by handleClick and read by DeleteRoleListener and
    * onResponse.
    */
   int selectedIndex = 0;
   /**
    * Drawing origin for RoleInfoDrawer, kept 15 px up and to the left of the selected button. A
    * modelX of 0 hides that drawing.
    */
   int modelX = 0;
   int modelY = 0;
   int hoverIndex = 0;

   public RoleListScreen() {
      this.addDrawListener(new RoleInfoDrawer(this));
   }

   /**
    * Builds delete request 7804 with the role id as a long, sends it to the game server and shows
    * the wait tip, which onResponse hides.
    */
   public static void sendRoleDelete(long roleId) {
    Message2 packet = PacketRouter.createBuffer(7804);
    packet.writeLong(roleId);
    ServerManager.sendToGame(packet);
    TipDialog.show();
}

   public final void onResponse(Packet response) {
    String msg;
    if (response.getResult() == 0) {
        // The saved timestamp is compared before the entry is removed, because the removal shifts
        // later roles into selectedIndex. A match resets it to -1.
        if (GameSession.saveData.timestamp == ((Entity) Entity.registry.get(this.selectedIndex)).id) {
            GameSession.saveData.timestamp = -1L;
        }

        Entity.registry.remove(this.selectedIndex);
        // Saving after the registry change persists the possibly cleared timestamp.
        GameSession.saveData.save();
        this.refreshSlots();
        GameSession.dialog.showMessage("删除角色成功!");
        // With roles left, button 10 is selected again and the drawer origin follows it. With none
        // left, modelX becomes 0 so RoleInfoDrawer stops drawing.
        if (Entity.registry.size() > 0) {
            Widget firstSlot = this.widgets.getChild(10);
            this.modelX = firstSlot.getX() - 15;
            this.modelY = firstSlot.getY() - 15;
            ((PartButton) firstSlot).setSelected(true);
        } else {
            this.modelX = 0;
        }
    } else {
        msg = response.getMessage();
        GameSession.dialog.showMessage(msg);
    }

      TipDialog.hideTip();
   }

   @Override
   protected final void onUpdate(int delta) {
   }

   @Override
   protected final void paintSelf(Renderer graphics2D, int x, int y, int anchor) {
   }

   /**
    * Removes the previous avatars and layout before loading a fresh layout, so repeated calls do
    * not stack widgets.
    */
   public final void initScreen() {
      int i;
      for(i = 0; i < this.widgetQueue.length; ++i) {
         if(this.widgetQueue[i] != null) {
            this.remove(this.widgetQueue[i]);
         }
      }

      if(this.widgets != null) {
         this.remove(this.widgets);
      }

      this.widgets = ImageCache.loadLayout(13);
      this.add(this.widgets);
      this.setSize(this.widgets.getWidth(), this.widgets.getHeight());
      this.setPosition(EngineDispatcher.getLoadingX() - this.width / 2, EngineDispatcher.getLoadingY() - this.height / 2);

      for(i = 0; i < this.widgetQueue.length; ++i) {
         if(this.widgetQueue[i] == null) {
            this.widgetQueue[i] = new AnimatedWidget();
         }

         this.add(this.widgetQueue[i]);
      }

      // Starts with the first delete button selected and the drawer origin 15 px up and to the
      // left of it.
      Widget firstSlot = this.widgets.getChild(10);
      this.modelX = firstSlot.getX() - 15;
      this.modelY = firstSlot.getY() - 15;
      ((PartButton) firstSlot).setSelected(true);
   }

   /**
    * Resets hoverIndex to 0 and selects the first button. It then fills each of the three slots
    * with the role's portrait, caption and avatar, or blanks slots beyond the registry size.
    */
   public final void refreshSlots() {
    Widget listWidget = this.widgets.getChild(10);
    this.hoverIndex = 0;
    this.modelX = listWidget.getX() - 15;
    this.modelY = listWidget.getY() - 15;
    ((PartButton) listWidget).setSelected(true);

    for (int i = 0; i < 3; ++i) {
        ImageView portrait = (ImageView) this.widgets.getChild(i + 1);
        TextLabel caption = (TextLabel) this.widgets.getChild(i + 7);
        if (i < Entity.registry.size()) {
            Entity ele = (Entity) Entity.registry.get(i);
            // Direction 1, 2 or 3 picks the portrait image, and other values leave the current
            // image unchanged.
            if (ele.direction == 1) {
                portrait.setImage(4610);
            } else if (ele.direction == 2) {
                portrait.setImage(5091);
            } else if (ele.direction == 3) {
                portrait.setImage(4176);
            }

            // The caption is the title plus "Lv" and posX, centred over the portrait. A 100 px
            // portrait at x 50 and a 60 px caption give caption x 70.
            caption.setText(ele.title + " Lv" + ele.posX);
            caption.setPosition(portrait.getX() + (portrait.getWidth() - caption.getWidth()) / 2, caption.getY());
            this.widgetQueue[i].setAvatar(ele.mapX);
            // The avatar shows ele.mapX and sits 107 px right of and 222 px below the portrait's
            // corner.
            this.widgetQueue[i].setPosition(portrait.getX() + 107, portrait.getY() + 222);
            this.widgetQueue[i].setVisible(true);
        } else {
            portrait.setImage(2800);
            caption.setText("");
            this.widgetQueue[i].setVisible(false);
        }
    }
}

   /**
    * Hit-tests each enabled delete button with a box from 15 px before to 30 px after its corner.
    * A button at (100, 200) accepts x 86..129 and y 186..229.
    */
   public final boolean handleClick(TouchEvent event) {
    for (int i = 10; i < 13; ++i) {
        PartButton button = (PartButton) this.widgets.getChild(i);
        if (button.isEnabled()) {
            int x = (int) event.x;
            int y = (int) event.y;
            if (x > button.getX() - 15 && x < button.getX() + 30 && y > button.getY() - 15 && y < button.getY() + 30) {
                int index = i - 10;
                // A hit on an empty slot returns true without opening a dialog.
                if (index >= Entity.registry.size()) {
                    return true;
                }

                this.selectedIndex = index;
                GameSession.dialog.showConfirmCancel(HtmlTags.format("删除角色后，无法恢复，确定要删除  ") + HtmlTags.color(((Entity)Entity.registry.get(index)).title, "ff0000") + HtmlTags.color("  这个角色吗？", "ffffff"), new DeleteRoleListener(this));
                return true;
            }
        }
    }

    // False means no enabled button was hit.
    return false;
}

   // ===== Other spellings callers use =====

   public final void handlePacket(Packet response) {
      this.onResponse(response);
   }

   public final boolean handleTouch(TouchEvent event) {
      return this.handleClick(event);
   }

   public final void resetSelection() {
      this.refreshSlots();
   }
}
