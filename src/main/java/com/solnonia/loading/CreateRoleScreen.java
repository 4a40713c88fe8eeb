/*
 * Role-creation form built from layout 20. Nine marker children (15-23) record which of six roles
 * is picked, child 5 is the name field, and a highlight panel shows the label of the chosen
 * profession. Touch commands pick a role by x position, submit a create request or send a
 * gender-only request. The server's reply either goes into the name field or appears as an
 * overlay. Name, profession, gender and index live in static fields, so readSelection runs before
 * each request is built. initScreen loads the layout that the selection and command methods read.
 */
package com.solnonia.loading;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.Option;
import com.solnonia.dispatch.PacketRouter;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

public final class CreateRoleScreen extends Widget {
   /**
    * Static selection state shared by every instance. onCommand stores the accepted name here, and
    * readSelection refreshes the other three from the visible marker.
    */
   public static String roleName;
   public static int profession = 0;
   public static int gender = 0;
   public static int selectedIndex = 0;
   RichTextView highlight = null;
   PartContainer widgets = null;
   PartButton sideButton = null;
   SimpleWidget buttonBar = new SimpleWidget();

   /**
    * Maps a role index to a profession kind in pairs: 0-1 give 1, 2-3 give 3, and every other
    * value, including 4 and 5, gives 2.
    */
   public static int professionOf(int roleIndex) {
      switch(roleIndex) {
      case 0:
      case 1:
         return 1;
      case 2:
      case 3:
         return 3;
      default:
         return 2;
      }
   }

   /**
    * PartContainer children 15-23 are role markers. Slots 15-20 are the six roles and 21-23 appear to be
    * one marker per profession pair. The index is not range-checked, so roleIndex must be 0..5 or
    * child 21+roleIndex/2 falls outside 21-23.
    */
   private void selectRole(int roleIndex) {
      int i;
      for(i = 15; i < 24; ++i) {
         this.widgets.getChild(i).setVisible(false);
      }

      this.widgets.getChild(roleIndex + 15).setVisible(true);
      this.widgets.getChild(roleIndex / 2 + 21).setVisible(true);
      this.readSelection();
      this.applyProfession(roleIndex);
   }

   /**
    * Takes the first visible marker among children 15-23 as the selection, so a visible role
    * marker in 15-20 is found before the pair markers. With none visible, the static fields keep
    * their old values.
    */
   private void readSelection() {
      for(int i = 15; i < 24; ++i) {
         if(this.widgets.getChild(i).isVisible()) {
            selectedIndex = i - 15;
            profession = professionOf(selectedIndex);
            // Odd indices take Option.defaultKey and even ones take Option.defaultValue. Index 3
            // gives defaultKey and index 4 gives defaultValue.
            gender = selectedIndex % 2 > 0?(int)Option.defaultKey:(int)Option.defaultValue;
            return;
         }
      }

   }

   /**
    * Looks up the option for the role's profession and wraps its label at width 530. When no
    * option matches, the highlight keeps its previous text.
    */
   private void applyProfession(int roleIndex) {
      Option professionOption = Option.findByKind(professionOf(roleIndex));
      if(professionOption != null) {
         this.highlight.setText(professionOption.getLabel(), 530);
         this.highlight.setSize(530, this.highlight.getHeight());
      }

   }

   public final void onCommand(int cmdId, TouchEvent event) {
      int i;
      // Command 200 submits the form, 24 picks a role from the touch x, and 25 sends only the
      // gender. Other ids do nothing.
      if(cmdId == 200) {
         String roleName = ((TextField)this.widgets.getChild(5)).getText();

         // the name length is measured in GBK bytes
         try {
            i = roleName.getBytes("GBK").length;
         } catch (Exception ex) {
            // If GBK encoding is not available, the character count is used instead, which counts
            // a Chinese character as 1 rather than 2.
            i = roleName.length();
         }

         // Accepts 4 to 10 bytes. For example, three Chinese characters give 6 bytes and pass,
         // while 11 ASCII letters fail.
         if(i >= 4 && i <= 10) {
            this.roleName = roleName;
            this.readSelection();
            // Create request 7800 carries the name as UTF, the profession as one byte and the
            // gender as an int, in that order.
            Message2 packet = PacketRouter.createBuffer(7800);
            packet.writeUTF(this.roleName);
            packet.writeByte(profession);
            packet.writeInt(gender);
            ServerManager.sendToGame(packet);
            TipDialog.show();
         } else {
            GameSession.dialog.showMessage("角色名称长度有误，4~10个字符，2~5个汉字");
         }
      } else if(cmdId == 24) {
         // Each role column is 100 px wide, so a touch at x = 250 selects index 2, which maps to
         // profession 3. x must stay below 600 to give an index in 0..5.
         i = (int)(event.x / 100.0F);
         this.selectRole(i);
      } else if(cmdId == 25) {
         // Refreshes the gender from the visible marker, then sends request 7933 carrying only
         // that int.
         this.readSelection();
         Message2 packet = PacketSender.createPacket(7933);
         packet.writeInt(gender);
         ServerManager.sendToGame(packet);
         TipDialog.show();
      }

   }

   /**
    * Result 0 writes the reply's message into the name field, and any other result shows the
    * message as an overlay. The wait tip is hidden in both cases.
    */
   public final void onResponse(Packet response) {
    if (response.getResult() == 0) {
        ((TextField) this.widgets.getChild(5)).setText(response.getMessage());
    } else {
        MessageOverlay.show(response.getMessage());
    }
      TipDialog.hideTip();
   }

   @Override
   protected final void onUpdate(int delta) {
   }

   @Override
   protected final void paintSelf(Renderer graphics2D, int x, int y, int anchor) {
   }

   public final void initScreen() {
      int w;
      // The highlight panel is created once and reused on later initScreen calls. The layout is
      // reloaded every time, and the previous one is taken off first.
      if(this.highlight == null) {
         this.highlight = new HighlightPanel(this);
         this.highlight.setPosition(32, 230);
         this.add(this.highlight);
      }

      if(this.widgets != null) {
         this.remove(this.widgets);
      }

      this.widgets = ImageCache.loadLayout(20);
      this.add(this.widgets);
      TextField nameField = (TextField)this.widgets.getChild(5);
      nameField.setText("");
      this.setSize(this.widgets.getWidth(), this.widgets.getHeight());
      // Screens under 500 px tall place the form 10 px above the loading centre, and taller ones
      // 10 px below it. For example, a loading centre of (400, 240) and a 300x200 form on a short
      // screen give position (250, 130).
      if(EngineDispatcher.getScreenHeight() < 500) {
         w = EngineDispatcher.getLoadingX() - this.width / 2;
         int h = EngineDispatcher.getLoadingY() - this.height / 2 - 10;
         this.setPosition(w, h);
      } else {
         w = EngineDispatcher.getLoadingX() - this.width / 2;
         this.setPosition(w, EngineDispatcher.getLoadingY() - this.height / 2 + 10);
      }

   }

   /**
    * Resets the markers to role 0 and its pair marker and shows that role's label. It then selects
    * the role given by Geometry.nextInt(5) + 1, which replaces that state.
    */
   public final void randomizeRole() {
    int randomIndex;
    if (this.widgets != null) {
        for (randomIndex = 16; randomIndex < 24; ++randomIndex) {
            this.widgets.getChild(randomIndex).setVisible(false);
        }

        this.widgets.getChild(15).setVisible(true);
        this.widgets.getChild(21).setVisible(true);
    }

    this.applyProfession(0);
    selectedIndex = 0;
    randomIndex = Geometry.nextInt(5) + 1;
    this.selectRole(randomIndex);
   }

   // ===== Other spellings callers use =====

   public final void handlePacket(Packet response) {
      this.onResponse(response);
   }

   public final void handleAction(int cmdId, TouchEvent event) {
      this.onCommand(cmdId, event);
   }

   public final void resetForm() {
      this.randomizeRole();
   }
}
