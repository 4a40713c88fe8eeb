/*
 * Draws one row of the mail list for a MailItem, placing subject, preview and sender at x offsets
 * worked out once in setMail rather than on every paint. MailScreen's refreshList feeds each row
 * its mail and clears the selected flag, and paintSelf reads the screen's currentFolder to decide
 * on the read marker.
 */
package com.solnonia.mail;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

final class MailCell extends SimpleWidget {
   int senderX;
   int titleX;
   int dateX;
   final MailScreen screen;
   boolean selected = true;
   MailItem mail = null;

   MailCell(MailScreen screen) {
      this.screen = screen;
   }

   public final void setMail(MailItem mail) {
      this.mail = mail;
      if(this.mail != null) {
         // senderX centres the subject in a 183-wide column starting at 130, so an 83-wide subject
         // gives 50 + 130 = 180; titleX centres the preview on 412 and dateX centres the sender 94
         // from the right edge.
         this.senderX = (183 - TextMetrics.getDefault().measureString(mail.subject)) / 2 + 130;
         this.titleX = 412 - TextMetrics.getDefault().measureString(mail.preview) / 2;
         this.dateX = this.getWidth() - 94 - TextMetrics.getDefault().measureString(mail.sender) / 2;
      }

   }

   @Override
   public final void paintSelf(Renderer renderer, int x, int y, int flags) {
      if(this.mail != null) {
         renderer.setColor(16777215);
         renderer.drawText(this.mail.subject, x + this.senderX, y + 10, 0);
         renderer.drawText(this.mail.preview, x + this.titleX, y + 10, 0);
         // Status 0 is the state the delete check treats as an attachment not yet taken, and it
         // adds an image just left of the preview.
         if(this.mail.status == 0) {
            SpriteImage attachmentIcon = ImageCache.get(2424);
            if(attachmentIcon != null) {
               attachmentIcon.drawFrame(renderer, x + this.titleX - attachmentIcon.getImageWidth(), y + 8, 0);
            }
         }

         renderer.setColor(16711680);
         renderer.drawText(this.mail.sender, x + this.dateX, y + 10, 0);
         SpriteImage image = ImageCache.get(3035);
         if(image != null) {
            renderer.drawBitmap(image.getBitmap(), x + 28, y + 7);
         }
         image = this.selected ? ImageCache.get(2409) : null;
         if(image != null) {
            renderer.drawBitmap(image.getBitmap(), x + 28, y + 9);
         }

         image = this.isPressed() ? ImageCache.get(3617) : null;
         if(image != null) {
            renderer.drawBitmapRegion(image.getBitmap(), x - 2, y - 5, this.width + 5, this.height + 10, 20, 20);
         }

         // The read marker is drawn for kind 1, which requestMarkRead sets on the opened mail.
         if(this.screen.currentFolder != null && this.mail.kind == 1) {
            renderer.setColor(16711680);
            renderer.drawText("已读", x + 60, y + 9, 0);
         }
      }

   }
}
