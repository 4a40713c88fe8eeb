/*
 * Holds one folder's mails with its paging state and the last mail id used to ask the server for
 * changes; needsRefresh starts true so the first selection of a folder fetches it.
 */
package com.solnonia.mail;

import java.util.ArrayList;

public final class MailFolder {
   ArrayList mails = new ArrayList();
   int pageCount;
   int currentPage;
   byte folderType;
   long lastMailId = 0L;
   boolean needsRefresh = true;
   int capacity;
   int cachedSize = 0;
   int unreadCount = 0;

   public MailFolder(byte folderType) {
      this.folderType = folderType;
   }

   public final int getUnreadCount() {
      // The count is recomputed when the list size has changed or the cache was reset to 0; a
      // status change without a size change keeps the old count until cachedSize is zeroed, as
      // onResult does.
      if(this.cachedSize == 0 || this.cachedSize != this.mails.size()) {
         this.unreadCount = 0;
         this.cachedSize = this.mails.size();

         for(int index = 0; index < this.mails.size(); ++index) {
            if(((MailItem)this.mails.get(index)).status == 0) {
               ++this.unreadCount;
            }
         }
      }

      return this.unreadCount;
   }

   final void clearMails() {
      for(int index = 0; index < this.mails.size(); ++index) {
         MailItem mail = (MailItem)this.mails.get(index);
         mail.attachmentLabel = null;
         mail.sender = null;
         mail.attachmentCounts = null;
         mail.attachmentTypes = null;
         mail.subject = null;
         mail.content = null;
      }

      this.mails.clear();
      // Zeroing lastMailId makes the next list request start from scratch.
      this.lastMailId = 0L;
   }

   final void resetCache() {
      for(int index = 0; index < this.mails.size(); ++index) {
         MailItem mail = (MailItem)this.mails.get(index);
         mail.attachmentLabel = null;
         mail.attachmentCounts = null;
         mail.attachmentTypes = null;
      }

      this.cachedSize = 0;
      this.unreadCount = 0;
   }
}
