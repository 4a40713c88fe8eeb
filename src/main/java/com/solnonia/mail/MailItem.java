/*
 * One mail as read from the server, with a short preview built from its content.
 */
package com.solnonia.mail;

public final class MailItem {
   long mailId = 0L;
   String subject = "";
   String content = "";
   String preview = "";
   String sender;
   byte kind;
   byte status = 1;
   int[] attachmentCounts = null;
   int[] attachmentTypes = null;
   String attachmentLabel = null;

   final void updatePreview() {
      // Status 0 cuts the preview at 6 characters and any other status at 8, so a 10-character
      // content with status 1 becomes its first 8 plus "...".
      if(this.status == 0 && this.content.length() > 6) {
         this.preview = this.content.substring(0, 6) + "...";
      } else if(this.status != 0 && this.content.length() > 8) {
         this.preview = this.content.substring(0, 8) + "...";
      } else {
         this.preview = this.content;
      }

   }

   @Override
   public final boolean equals(Object other) {
      // Equality is by mailId alone, which ArrayList.remove relies on in onDeleteResult.
      return other != null && this.getClass() == other.getClass() && this.mailId == ((MailItem)other).mailId;
   }

   @Override
   public final int hashCode() {
      return 7;
   }
}
