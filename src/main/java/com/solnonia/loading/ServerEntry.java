/*
 * Button for one game server. readFrom fills it from a server list stream, paintSelf draws it in
 * one of two looks picked by displayPhase, and a touch goes through ServerSwitchListener to
 * onSelect. onSelect shows the closed-server hint, asks to confirm a switch, leaves or enters the
 * game on the current server, or calls connect. connect records this entry as
 * GameSession.selectedServer and connects with the saved account. copyTo duplicates the server
 * data but not the label, badge, phase or listener.
 */
package com.solnonia.loading;

import com.solnonia.GameConfig;
import com.solnonia.KnightGameLogic;
import com.solnonia.config.Entity;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.solnonia.widget.EntryListBase;
import com.cyvolia.channel.ChannelManager;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.text.HtmlTags;

public final class ServerEntry extends PartButton {
   public int serverId;
   public String serverName = "服务器";
   public String host = "";
   public int port = 0;
   public int areaId = 0;
   public EntryListBase nameLabel = new EntryListBase();
   public int serverStatus = 0;
   public String description = "";
   public String subtitle = null;
   public byte openState = 0;
   String hintText = null;
   private ServerSwitchListener confirmListener = null;
   public byte recommendType = 0;
   byte displayPhase = 0;
   private String badgeText = null;

   /**
    * Only entries built with true get a ServerSwitchListener, which serves as both the touch
    * action and the switch-confirmation callback.
    */
   public ServerEntry(boolean withListener) {
      this.setSize(199, 57);
      if(withListener) {
         this.confirmListener = new ServerSwitchListener(this, this);
         this.setActionListener(this.confirmListener);
      }

   }

   /**
    * Copies the connection and description fields. nameLabel text, recommendType, displayPhase and
    * badgeText stay as they are on the target.
    */
   public final void copyTo(ServerEntry target) {
      target.description = this.description;
      target.serverStatus = this.serverStatus;
      target.areaId = this.areaId;
      target.port = this.port;
      target.host = this.host;
      target.serverId = this.serverId;
      target.serverName = this.serverName;
      target.hintText = this.hintText;
      target.subtitle = this.subtitle;
      target.openState = this.openState;
   }

   /**
    * Fields are read in this exact stream order: int id, name, host, int port, description, int
    * area, subtitle, byte open state, then a hint message.
    */
   public final void readFrom(DataReader reader) {
      this.serverId = reader.readInt();
      this.serverName = reader.readUTF();
      this.host = reader.readUTF();
      this.port = reader.readInt();
      this.description = reader.readUTF();
      this.areaId = reader.readInt();
      this.subtitle = reader.readUTF();
      this.openState = reader.readByte();
      String msg = reader.readUTF();
      // hintText joins the name and the message with an HTML line break for the dialog shown when
      // the server is not available.
      this.hintText = this.serverName + "<br>" + msg;
      // serverStatus comes from the local save data, not from the stream.
      this.serverStatus = GameSession.saveData.getServerStatus(this.serverId);
      this.nameLabel.setText(this.serverName + this.subtitle);
      // Centres the label in the button. In a 199x57 button, a 120x20 label lands at (39, 18).
      this.nameLabel.setPosition((this.width - this.nameLabel.getWidth()) / 2, (this.height - this.nameLabel.getHeight()) / 2);
      this.setSelected(false);
   }

   @Override
   public final void paintSelf(Renderer graphics2D, int x, int y, int anchor) {
      // Phase 1 draws image 5215 with the label. Every other phase draws the framed button, plus
      // the badge when one is set.
      if(this.displayPhase == 1) {
         SpriteImage img = ImageCache.getImage(5215);
         img.draw(graphics2D, x, y, anchor);
         this.nameLabel.paintAt(graphics2D, this.nameLabel.getX() + x, this.nameLabel.getY() + y, anchor);
      } else {
         if(this.badgeText != null) {
            // The badge is drawn outside the button, five font heights to its left and centred
            // vertically.
            KnightGameLogic.drawTextOutline(graphics2D, this.badgeText, x - 5 * graphics2D.getFont().getHeight(), y + (this.height - graphics2D.getFont().getHeight()) / 2, 0, 0, 16777215);
         }

         SpriteImage img;
         // Frame 1 of image 4751 is the pressed look and frame 0 the normal one.
         if(this.isPressed()) {
            img = ImageCache.getImage(4751);
            img.drawFrame(graphics2D, x, y, 1, 0);
         } else {
            img = ImageCache.getImage(4751);
            img.drawFrame(graphics2D, x, y, 0, 0);
         }

         this.nameLabel.paintAt(graphics2D, this.nameLabel.getX() + x, this.nameLabel.getY() + y, anchor);
      }

   }

   public final boolean isAvailable() {
      // An open state of 0 is the only value treated as available.
      return this.openState == 0;
   }

   final void connect() {
    // Turns on loading, records this entry as the selected server and reports a selectserver event
    // with its id before connecting. A server that is not available only shows its hint.
    if (this.isAvailable()) {
        GameSession.loadingScreen.setLoading(true);
        GameSession.selectedServer = this;
        ChannelManager.onEvent("selectserver", this.serverId);
        ServerManager.connect(this.host, this.port, GameSession.saveData.account, GameSession.saveData.password);
    } else {
        GameSession.dialog.showMessage(this.hintText);
    }
}

   final void onSelect() {
    if (!this.isAvailable()) {
        GameSession.dialog.showMessage(this.hintText);
    } else if (ServerManager.isConnected()) {
        // Switching to a different server needs confirmation. Button 0 of that dialog calls
        // connect through confirmListener.
        if (GameSession.selectedServer.serverId != this.serverId) {
            String prompt = HtmlTags.color("你确定要从 ", "ffffff") + GameSession.selectedServer.serverName + HtmlTags.color(" 切换到 ", "ffffff") + this.serverName + HtmlTags.color(" 服务器吗？", "ffffff");
            GameSession.dialog.showConfirmCancel(prompt, this.confirmListener);
        } else if (Entity.registry.isEmpty()) {
            PacketSender.sendLeaveGame();
        } else if (!GameConfig.isLogEnabled) {
            GameSession.loginScreen.enterGame();
            GameSession.loadingScreen.setLoading(false);
        }
    } else {
        this.connect();
    }
}

   /**
    * Sizes the entry to image 5215 and centres it 70 px below the loading point.
    */
   public final void showSwitching() {
      this.displayPhase = 1;
      SpriteImage img = ImageCache.getImage(5215, true);
      this.setSize(img.getImageWidth(), img.getImageHeight());
      this.setPosition(EngineDispatcher.getLoadingX() - this.width / 2, EngineDispatcher.getLoadingY() - this.height / 2 + 70);
      this.nameLabel.setText(this.serverName + this.subtitle);
      this.nameLabel.setPosition((this.width - this.nameLabel.getWidth()) / 2, (this.height - this.nameLabel.getHeight()) / 2);
   }

   /**
    * recommendType 2 sets the last-login badge and 1 the recommended badge, while other values
    * keep the previous badge. The entry is then reset to 199x57 and placed 20 px above the screen
    * bottom.
    */
   public final void showRecommend() {
      this.displayPhase = 2;
      if(this.recommendType == 2) {
         this.badgeText = "上次登录：";
         this.nameLabel.setText(this.serverName + this.subtitle);
      } else if(this.recommendType == 1) {
         this.badgeText = "推荐服：";
         this.nameLabel.setText(this.serverName + this.subtitle);
      }

      this.setSize(199, 57);
      this.setPosition(EngineDispatcher.getLoadingX() - this.width / 2, EngineDispatcher.getScreenHeight() - this.height - 20);
      this.nameLabel.setPosition((this.width - this.nameLabel.getWidth()) / 2, (this.height - this.nameLabel.getHeight()) / 2);
   }

   // ===== Other spellings callers use =====

   public final void onClick() {
      this.onSelect();
   }

   /**
    * Bottom "recommended / last login" layout under the server grid.
    */
   public final void refreshForSelect() {
      this.showRecommend();
   }

   /**
    * Large centred entry on the server screen.
    */
   public final void refreshForEntry() {
      this.showSwitching();
   }
}
