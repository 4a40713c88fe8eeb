/*
 * Runs the mail window: four tab buttons, a list of seven MailCell rows per page, and one panel
 * shared by the detail and compose views. User actions send packets 5000 to 5003 through
 * ServerManager and show a TipDialog; the replies come back through MailDispatcher to the on
 * handlers, which update the folder, redraw the list and hide the tip. Most methods work on the
 * shared currentFolder and selectedMail, so a folder must be selected, and a mail chosen for the
 * detail requests, before they run. onShow builds the widgets the other methods use, onHide drops
 * cached attachment data, and onRemoved tears everything down.
 */
package com.solnonia.mail;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.widget.TextButton;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.solnonia.guide.TaskManager;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

import java.util.ArrayList;

public final class MailScreen extends WidgetNode {
   private boolean initialized = false;
   /**
    * 0 is the list view, 1 the detail of a mail and 2 the compose view; switchMode swaps the child
    * panel to match.
    */
   byte currentTab = 0;
   PartButtonGroup tabBar = null;
   MailFolder systemFolder = null;
   MailFolder inboxFolder = null;
   MailFolder outboxFolder = null;
   MailFolder currentFolder = null;
   MailItem selectedMail = null;
   MailCell[] mailCells = null;
   FolderTabListener tabListener = null;
   private static final String[] folderNames = new String[]{"系统邮件", "收件箱", "发件箱", "写邮件"};
   final TextButton[] tabButtons = new TextButton[4];
   private int blinkTick = 0;
   MailDetailPanel composePanel = null;
   MailListPanel listPanel = null;
   MailItemListener dialogHost = null;

   MailScreen() {
   }

   private void updatePager(MailFolder folder) {
      if(this.listPanel != null) {
         // A folder with no mails shows 0/0; otherwise pages are counted from 1, so page index 1
         // of 3 reads 2/3, and the right text gives mail count over capacity.
         if(folder.pageCount == 0) {
            this.listPanel.leftText = "0/0";
         } else {
            this.listPanel.leftText = folder.currentPage + 1 + "/" + folder.pageCount;
         }

         this.listPanel.rightText = "容量：" + folder.mails.size() + "/" + folder.capacity;
      }

   }

   private MailFolder getFolder(byte folderType) {
      MailFolder folder;
      // Folders are created on first request; any type other than 0, 1 or 2 returns systemFolder
      // as it stands, without creating it.
      switch(folderType) {
      case 0:
         if(this.systemFolder == null) {
            this.systemFolder = new MailFolder((byte)0);
         }

         folder = this.systemFolder;
         break;
      case 1:
         if(this.inboxFolder == null) {
            this.inboxFolder = new MailFolder((byte)1);
         }

         folder = this.inboxFolder;
         break;
      case 2:
         if(this.outboxFolder == null) {
            this.outboxFolder = new MailFolder((byte)2);
         }

         folder = this.outboxFolder;
         break;
      default:
         folder = this.systemFolder;
      }

      return folder;
   }

   private void refreshList() {
      // A page index beyond pageCount is pulled back to pageCount minus 1 but not below 0, so
      // index 3 with 2 pages becomes 1.
      if(this.currentFolder.currentPage > this.currentFolder.pageCount) {
         this.currentFolder.currentPage = this.currentFolder.pageCount - 1;
         if(this.currentFolder.currentPage < 0) {
            this.currentFolder.currentPage = 0;
         }
      }

      int page = this.currentFolder.currentPage;

      // Row r of page p shows mail p*7+r, so page 1 row 3 is mail 10; rows past the list end are
      // emptied and every row loses its selection.
      for(int row = 0; row < 7; ++row) {
         int index = page * 7 + row;
         if(index >= this.currentFolder.mails.size()) {
            this.mailCells[row].setMail((MailItem)null);
         } else {
            this.mailCells[row].setMail((MailItem)this.currentFolder.mails.get(index));
         }

         this.mailCells[row].selected = false;
      }

      // an empty first row means the page is past the end, so step back one page if possible
      if(this.mailCells[0].mail != null || !this.previousPage()) {
         this.updatePager(this.currentFolder);
      }
   }

   final void selectFolder(byte folderType) {
      this.currentFolder = this.getFolder(folderType);
      // A folder still flagged for refresh is requested with its type and lastMailId, and the list
      // is redrawn only when the 5000 reply arrives; otherwise the cached mails are shown at once.
      if(this.currentFolder.needsRefresh) {
         byte type = this.currentFolder.folderType;
         long lastMailId = this.currentFolder.lastMailId;
         TipDialog.show();
         Message2 packet = PacketSender.newPacket(5000);
         packet.writeByte(type);
         packet.writeLong(lastMailId);
         (ServerManager.instance).sendToGame(packet);
      } else {
         this.refreshList();
      }

   }

   final void switchMode(byte mode, MailItem mail) {
      // Asking for the mode already shown does nothing, so the mail argument is ignored then.
      if(this.currentTab != mode) {
         // Needs listPanel, which onShow builds.
         this.listPanel.showIcon = false;
         switch(this.currentTab) {
         case 0:
            this.removeChild(this.listPanel);
            break;
         case 1:
            this.removeChild(this.composePanel);
            break;
         case 2:
            this.removeChild(this.composePanel);
         }

         this.currentTab = mode;
         switch(this.currentTab) {
         case 0:
            this.addChild(this.listPanel);
            break;
         case 1:
            // Detail and compose views share one MailDetailPanel, created on first need and
            // refilled by showMail; compose passes a null mail.
            if(this.composePanel == null) {
               this.composePanel = new MailDetailPanel(this);
            }

            this.composePanel.showMail(mail);
            this.addChild(this.composePanel);
            break;
         case 2:
            if(this.composePanel == null) {
               this.composePanel = new MailDetailPanel(this);
            }

            this.composePanel.showMail(mail);
            this.addChild(this.composePanel);
         }
      }

   }

   final void onMailListReceived(DataReader packet) {
      // Reply layout: folder type, capacity, one short that is skipped, the ids to drop, the new
      // mails, then the last mail id; the reads must keep this order.
      MailFolder folder = this.getFolder(packet.readByte());
      folder.capacity = packet.readShort();
      packet.readShort();
      short removedCount = packet.readShort();

      int index;
      for(index = 0; index < removedCount; ++index) {
         long removedId = packet.readLong();

         // Only the first mail with a matching id is dropped.
         for(int position = 0; position < folder.mails.size(); ++position) {
            if(((MailItem)folder.mails.get(position)).mailId == removedId) {
               folder.mails.remove(position);
               break;
            }
         }
      }

      short addedCount = packet.readShort();
      ArrayList received = new ArrayList();

      for(index = 0; index < addedCount; ++index) {
         MailItem mail;
         (mail = new MailItem()).mailId = packet.readLong();
         mail.subject = packet.readString();
         mail.content = packet.readString();
         mail.kind = packet.readByte();
         mail.status = packet.readByte();
         // The preview is built after the status is read, since its length depends on the status.
         mail.updatePreview();
         mail.sender = packet.readString();
         received.add(mail);
      }

      folder.lastMailId = packet.readLong();
      // New mails go in front of the ones already held.
      ArrayList merged = new ArrayList(received.size() + folder.mails.size());
      merged.addAll(received);
      merged.addAll(folder.mails);
      folder.mails.clear();
      folder.mails = merged;
      int mailCount = folder.mails.size();
      // Pages hold seven mails and round up: 15 mails give 2 + 1 = 3 pages.
      folder.pageCount = mailCount / 7 + (mailCount % 7 > 0 ? 1 : 0);
      folder.currentPage = 0;
      folder.needsRefresh = false;
      this.updatePager(folder);
      // refreshList redraws currentFolder rather than the folder read here.
      this.refreshList();
      TipDialog.hideTip();
   }

   final void onResult(Packet packet) {
      byte result = packet.readByte();
      String message = packet.readString();
      // Result 0 marks the selected mail as status 1, rebuilds its preview for the new status,
      // removes the attach button and zeroes the folder's count cache so the notice recounts.
      if(result == 0) {
         this.selectedMail.status = 1;
         this.selectedMail.updatePreview();
         this.composePanel.removeChild(this.composePanel.attachButton);
         MailFolder folder;
         (folder = this.currentFolder).cachedSize = 0;
         folder.unreadCount = 0;
      }

      // Whatever the result, the message is shown and the detail body is scrolled back to the top.
      MessageOverlay.show(message);
      TipDialog.hideTip();
      this.composePanel.bodyView.setScrollMode(1);
      this.composePanel.bodyView.setSize(555, 171);
      this.composePanel.bodyView.scrollTo(0, 0);
   }

   /** Shows or hides the screen; the legion menu's name for setShown. */
   public final void setComposing(boolean composing) {
      this.setShown(composing);
   }

   /** The legion menu's name for {@link #openComposeTo(String)}. */
   public final void compose(String recipient) {
      openComposeTo(recipient);
   }

   /** The player menu's name for {@link #openComposeTo(String)}: a new mail to that player. */
   public final void dispatch(String recipient) {
      openComposeTo(recipient);
   }

   public final void openComposeTo(String recipient) {
      // The recipient is filled in after the switch, which creates the compose panel if needed;
      // the last tab button is then marked selected to match.
      this.switchMode((byte)2, (MailItem)null);
      if(this.composePanel != null) {
         this.composePanel.recipientInput.setText(recipient);
         this.tabBar.getButton(this.tabBar.size() - 1).setSelected(true);
      }

   }

   @Override
   public final void setShown(boolean shown) {
      super.setShown(shown);
      // Hiding returns at once; showing re-selects a folder every time.
      if(!shown) {
         return;
      }

      if(!this.initialized) {
         this.initialized = true;
      }

      // An inbox flagged for refresh, as onAttachmentReady can flag it, opens on the inbox tab;
      // otherwise the system folder tab opens.
      if(this.inboxFolder != null && this.inboxFolder.needsRefresh) {
         this.tabBar.getButton(1).setSelected(true);
         this.selectFolder((byte)1);
         this.switchMode((byte)0, (MailItem)null);
      } else {
         this.tabBar.getButton(0).setSelected(true);
         this.selectFolder((byte)0);
         this.switchMode((byte)0, (MailItem)null);
      }

   }

   @Override
   public final void onShow() {
      this.setSize(800, 480);
      this.center();
      // Widgets are built once per initialized cycle; onRemoved clears the flag so they are built
      // again.
      if(!this.initialized) {
         this.tabListener = new FolderTabListener(this, (byte)0);
         this.tabBar = new PartButtonGroup();

         int index;
         for(index = 0; index < 4; ++index) {
            TextButton[] buttons = this.tabButtons;
            TextButton button = new TextButton(folderNames[index]);
            buttons[index] = button;
            // Buttons are spaced by their width plus 20 from x 200, so with 80-wide buttons the
            // third starts at 200 + 200 = 400.
            button.setPosition((button.getWidth() + 20) * index + 200, 10);
            button.setListener(this.tabListener);
            button.setGroup(this.tabBar);
            this.addChild(button);
            if(index == 0) {
               button.setSelected(true);
            }
         }

         this.mailCells = new MailCell[7];

         for(index = 0; index < 7; ++index) {
            this.mailCells[index] = new MailCell(this);
            // Rows are 37 apart from y 51, so the last of the seven starts at 273; ids run 100 to
            // 106.
            this.mailCells[index].setPosition(11, index * 37 + 51);
            this.mailCells[index].setSize(700, 40);
            this.mailCells[index].setId(index + 100);
         }

         this.listPanel = new MailListPanel(this);
         this.currentTab = 0;
         this.addChild(this.listPanel);
         PartButton closeArea;
         (closeArea = new PartButton()).setSize(100, 100);
         // A 100 by 100 area in the top right corner closes the screen.
         closeArea.setPosition(this.getWidth() - 100, 0);
         closeArea.setListener(new BackListener(this));
         this.addChild(closeArea);
      }

      // These five lookups are paired with the five ImageCache.release calls in onHide.
      ImageCache.get(4876);
      ImageCache.get(3215);
      ImageCache.get(4368);
      ImageCache.get(2812);
      ImageCache.get(1879);
   }

   final void onMailOpened(DataReader packet) {
      // A first byte of 1 removes the selected mail from currentFolder by id, recomputes pages and
      // list and shows the server text; with no match only the text is shown.
      if(packet.readByte() == 1) {
         packet.readByte();
         int size = this.currentFolder.mails.size();

         for(int index = 0; index < size; ++index) {
            if(this.selectedMail.mailId == ((MailItem)this.currentFolder.mails.get(index)).mailId && this.currentFolder.mails.remove(index) != null) {
               int mailCount = this.currentFolder.mails.size();
               this.currentFolder.pageCount = mailCount / 7 + (mailCount % 7 > 0 ? 1 : 0);
               this.listPanel.showIcon = false;
               this.refreshList();
               TipDialog.hideTip();
               MessageOverlay.show(packet.readString());
               return;
            }
         }

         TipDialog.hideTip();
         MessageOverlay.show(packet.readString());
         return;
      }

      // Otherwise the reply carries a text, which fills the body at a 530 wrap width, then the
      // status and the attachments as pairs of an int count and a short type.
      this.selectedMail.attachmentLabel = packet.readString();
      if(this.composePanel == null) {
         this.composePanel = new MailDetailPanel(this);
      }

      this.composePanel.bodyEditor.setTextPlain(TextMetrics.getDefault(), this.selectedMail.attachmentLabel, 530);
      this.composePanel.bodyView.setScrollMode(1);
      this.composePanel.bodyView.setSize(555, 171);
      this.composePanel.bodyView.scrollTo(0, 0);
      this.selectedMail.status = packet.readByte();
      byte attachmentCount = packet.readByte();
      // A count of zero or below leaves the mail's attachment arrays as they were.
      if(attachmentCount > 0) {
         this.selectedMail.attachmentTypes = new int[attachmentCount];
         this.selectedMail.attachmentCounts = new int[attachmentCount];

         for(int index = 0; index < attachmentCount; ++index) {
            this.selectedMail.attachmentCounts[index] = packet.readInt();
            this.selectedMail.attachmentTypes[index] = packet.readShort();
         }
      }

      // The detail view opens only after all fields are read.
      this.switchMode((byte)1, this.selectedMail);
      TipDialog.hideTip();
   }

   final void onDeleteResult(DataReader packet) {
      TipDialog.hideTip();
      // A result of 1 shows the server's text and keeps the list; anything else removes each
      // selected row's mail.
      if(packet.readByte() == 1) {
         MessageOverlay.show(packet.readString());
      } else {
         for(int index = 0; index < this.mailCells.length; ++index) {
            MailCell cell;
            if((cell = this.mailCells[index]).selected && cell.mail != null) {
               // ArrayList.remove(Object) finds the mail through MailItem.equals, that is by
               // mailId.
               this.currentFolder.mails.remove(cell.mail);
            }

            cell.selected = false;
         }

         int mailCount = this.currentFolder.mails.size();
         this.currentFolder.pageCount = mailCount / 7 + (mailCount % 7 > 0 ? 1 : 0);
         this.listPanel.showIcon = false;
         this.refreshList();
         MessageOverlay.show("删除邮件成功");
      }

   }

   final void setAllSelected(boolean selected) {
      for(int index = 0; index < 7; ++index) {
         // Empty rows are never selected, so requestDelete counts only real mails.
         if(this.mailCells[index].mail != null) {
            this.mailCells[index].selected = selected;
         }
      }

   }

   @Override
   public final void onHide() {
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      // Attachment data and count caches are dropped, but the mail lists stay, so reopening needs
      // no new list request.
      if(this.systemFolder != null) {
         this.systemFolder.resetCache();
      }

      if(this.inboxFolder != null) {
         this.inboxFolder.resetCache();
      }

      if(this.outboxFolder != null) {
         this.outboxFolder.resetCache();
      }

   }

   final void onMailSent(DataReader packet) {
      MailFolder folder;
      // An outbox that was never fetched only gets its inputs cleared, without the reply body
      // being read; a fetched one has the sent mail read and put first, with lastMailId taken from
      // the reply.
      if((folder = this.getFolder((byte)2)).lastMailId == 0L) {
         TipDialog.hideTip();
         MessageOverlay.show("发送邮件成功");
         this.composePanel.recipientInput.setText("");
         this.composePanel.subjectInput.setText("");
         this.composePanel.bodyEditor.setText("");
         this.composePanel.bodyView.scrollTo(0, 0);
      } else {
         MailItem mail;
         (mail = new MailItem()).mailId = packet.readLong();
         mail.subject = packet.readString();
         mail.content = packet.readString();
         mail.updatePreview();
         mail.sender = packet.readString();
         folder.lastMailId = packet.readLong();
         ArrayList merged = new ArrayList(folder.mails.size() + 1);
         merged.add(mail);
         merged.addAll(folder.mails);
         folder.mails.clear();
         folder.mails = merged;
         int mailCount = folder.mails.size();
         // currentPage is left as is; only the page count is updated.
         folder.pageCount = mailCount / 7 + (mailCount % 7 > 0 ? 1 : 0);
         TipDialog.hideTip();
         this.composePanel.recipientInput.setText("");
         this.composePanel.subjectInput.setText("");
         this.composePanel.bodyEditor.setText("");
         MessageOverlay.show("发送邮件成功");
      }

   }

   final void onAttachmentReady(DataReader packet) {
      // Flags the folder named by the reply so its next selection refetches, and highlights the
      // task entry with id 142.
      this.getFolder(packet.readByte()).needsRefresh = true;
      TaskManager.instance.selectEntry(TaskManager.instance.findEntry((short)142));
      TaskManager.instance.getEntry((short)142).setHighlighted(true);
      (TaskManager.instance).refresh();
   }

   final boolean nextPage() {
      boolean moved;
      int page = this.currentFolder.currentPage + 1;
      // Fails at the last page: page index 2 of 3 gives 3, which is not below 3.
      if(page >= this.currentFolder.pageCount) {
         moved = false;
      } else {
         this.currentFolder.currentPage = page;
         this.updatePager(this.currentFolder);
         this.refreshList();
         moved = true;
      }

      return moved;
   }

   /** The pager buttons' names for {@link #nextPage()} and {@link #previousPage()}. */
   final boolean hasNextPage() {
      return this.nextPage();
   }

   final boolean hasPrevPage() {
      return this.previousPage();
   }

   /** Gives the screen its 800x480 frame, centred, which the compose panel is laid out in. */
   final void setupComposeLayout() {
      this.setSize(800, 480);
      this.centerOnScreen();
   }

   final boolean previousPage() {
      boolean moved;
      int page = this.currentFolder.currentPage - 1;
      // Fails on the first page; on success the pager and rows are redrawn, which is what lets
      // refreshList step back from an empty page.
      if(page < 0) {
         moved = false;
      } else {
         this.currentFolder.currentPage = page;
         this.updatePager(this.currentFolder);
         this.refreshList();
         moved = true;
      }

      return moved;
   }

   final void requestMarkRead() {
      TipDialog.show();
      Message2 packet = PacketSender.newPacket(5001);
      packet.writeByte(this.currentFolder.folderType);
      packet.writeLong(this.selectedMail.mailId);
      // kind is set before the reply, so MailCell shows the read marker at once.
      this.selectedMail.kind = 1;
      (ServerManager.instance).sendToGame(packet);
   }

   final void requestDelete() {
      int selectedCount = 0;

      // A first pass rejects the whole request if any selected mail has status 0, showing a dialog
      // instead of sending.
      for(int index = 0; index < this.mailCells.length; ++index) {
         MailCell cell = this.mailCells[index];
         if(cell.selected && cell.mail != null) {
            if(cell.mail.status == 0) {
               GameSession.dialog.showMessage("你要删除的邮件中，包含了带有附件的邮件，请提取附件后再进行删除操作。");
               GameSession.dialog.showCentered();
               return;
            }

            ++selectedCount;
         }
      }

      // The count is written before the ids, so the second pass must pick the same rows; with
      // nothing selected no packet is sent.
      if(selectedCount != 0) {
         TipDialog.show();
         Message2 packet = PacketSender.newPacket(5002);
         packet.writeByte(this.currentFolder.folderType);
         packet.writeShort(selectedCount);

         for(int index = 0; index < this.mailCells.length; ++index) {
            MailCell cell = this.mailCells[index];
            if(cell.selected && cell.mail != null) {
               packet.writeLong(cell.mail.mailId);
            }
         }

         (ServerManager.instance).sendToGame(packet);
      }

   }

   final void requestSend() {
      TipDialog.showMessage("正在发送邮件");
      Message2 packet = PacketSender.newPacket(5003);
      packet.writeString(this.composePanel.recipientInput.getText());
      String subject = this.composePanel.subjectInput.getText();
      // An empty subject is sent as a fixed default text.
      if(subject.length() <= 0) {
         subject = "无主题";
      }

      packet.writeString(subject);
      // The body comes from composePanel.currentText; the 5003 reply goes to onMailSent.
      packet.writeString(this.composePanel.currentText);
      (ServerManager.instance).sendToGame(packet);
   }

   /**
    * Drops the mail of the previous role: the folders are emptied and created again on next use;
    * the built screen is kept.
    */
   public final void reset() {
      if(this.systemFolder != null) {
         this.systemFolder.clearMails();
      }

      if(this.inboxFolder != null) {
         this.inboxFolder.clearMails();
      }

      if(this.outboxFolder != null) {
         this.outboxFolder.clearMails();
      }

      this.systemFolder = null;
      this.inboxFolder = null;
      this.outboxFolder = null;
      this.currentFolder = null;
      this.selectedMail = null;
   }

   @Override
   public final void onRemoved() {
      // Full teardown: folders, cells, listener and children are dropped and initialized is
      // cleared, so the next onShow builds everything again.
      if(this.tabBar != null) {
         this.tabBar.clear();
      }

      if(this.systemFolder != null) {
         this.systemFolder.clearMails();
      }

      this.systemFolder = null;
      if(this.inboxFolder != null) {
         this.inboxFolder.clearMails();
      }

      this.inboxFolder = null;
      if(this.outboxFolder != null) {
         this.outboxFolder.clearMails();
      }

      this.outboxFolder = null;
      this.currentFolder = null;
      this.selectedMail = null;
      this.mailCells = null;
      this.tabListener = null;
      this.initialized = false;
      this.removeAllChildren();
   }

   @Override
   public final void paintSelf(Renderer renderer, int x, int y, int flags) {
      super.paintSelf(renderer, x, y, flags);
      SpriteImage frame;
      if((frame = ImageCache.get(4876)) != null) {
         frame.drawFrame(renderer, x, y, flags);
      }

      // The notice counts status 0 mails in the system folder only.
      if(this.systemFolder != null && this.systemFolder.getUnreadCount() > 0) {
         ++this.blinkTick;
         // Each paint adds one tick: ticks 1 to 10 use the first colour, 11 to 20 the second, and
         // 20 wraps to 0, giving a 20-paint cycle.
         if(this.blinkTick <= 10) {
            renderer.setColor(16711935);
         } else if(this.blinkTick > 10 && this.blinkTick <= 20) {
            renderer.setColor(255);
         }

         if(this.blinkTick == 20) {
            this.blinkTick = 0;
         }

         String notice = "您还有" + this.systemFolder.getUnreadCount() + "封邮件没提取附件！过期会被删除的哦~";
         // Drawn 30 pixels above the screen's bottom edge.
         renderer.drawText(notice, x + 50, this.height + y - 30, 0);
      }

   }

   /** The friend menus' name for {@link #openComposeTo(String)}. */
   public final void openMail(String recipient) {
      openComposeTo(recipient);
   }
}
