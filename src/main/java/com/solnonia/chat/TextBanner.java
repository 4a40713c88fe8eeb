/*
 * A banner shaped like an input field: a rounded box that renders one CellItem text box with a
 * blinking caret after it. The child count and child lookup delegate to the text box, so callers
 * walk its text segments directly. textWidth and joinedText read those segments, and clear removes
 * them.
 */
package com.solnonia.chat;

import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.Renderer;

final class TextBanner extends SimpleWidget {
   /**
    * Index -1 marks this text box as not belonging to any list entry.
    */
   final CellItem textBox = new CellItem(-1);

   public TextBanner() {
      this.textBox.setSize(0, 0);
   }

   public final void setText(String txt) {
      this.textBox.setText(txt);
   }

   @Override
   public final void paintSelf(Renderer g, int x0, int y0, int alphaValue) {
      g.setColor(0);
      g.fillRectEx(x0, y0, this.width, this.height, 10, 10);
      g.setColor(8216921);
      g.strokeRectEx(x0, y0, this.width, this.height, 10, 10);
      // spare is the room left after a 5 px left margin. When it is negative, the text shifts left
      // so that its right end stays 5 px inside the box.
      int spare = this.width - this.textBox.getWidth() - 5;
      g.clipRect(x0, y0, this.width, this.height);
      g.setStrokeWidth(255);
      // The text is centred vertically inside the box.
      this.textBox.render(g, (spare >= 0 ? 5 : spare) + x0, (this.height - this.textBox.getHeight()) / 2 + y0, alphaValue);
      this.textBox.update(alphaValue);
      g.clear();
      // blinking cursor after the text
      if (alphaValue % 10 > 4) {
         int cursorX;
         if (spare >= 0) {
            // The caret follows the text end, or sits 5 px from the right edge when the text
            // overflows.
            cursorX = this.textBox.getWidth() + 5;
         } else {
            cursorX = this.width - 5;
         }

         g.setColor(-1);
         g.fillRect(x0 + cursorX, y0 + 5, 1, this.height - 10);
      }

   }

   @Override
   public final Widget getChild(int index) {
      return this.textBox.getChild(index);
   }

   /**
    * Counts characters in text segments plus 6 for each other kind of segment, so the result is a
    * character-based estimate, not pixels.
    */
   public final int textWidth() {
      int width = 0;

      for(int i = 0; i < this.textBox.getChildCount(); ++i) {
         Widget item = this.textBox.getChild(i);
         if (item instanceof TextLabel) {
            width += ((TextLabel)item).getText().length();
         } else {
            width += 6;
         }
      }

      return width;
   }

   /**
    * Non-text segments add nothing to the joined string.
    */
   public final String joinedText() {
      StringBuilder builder = new StringBuilder(64);

      for(int i = 0; i < this.textBox.getChildCount(); ++i) {
         Widget item = this.textBox.getChild(i);
         if (item instanceof TextLabel) {
            builder.append(((TextLabel)item).getText());
         }
      }

      return builder.toString();
   }

   @Override
   public final int getChildCount() {
      return this.textBox.getChildCount();
   }

   /** Empties the text box. */
   public final void clear() {
      this.textBox.removeAllChildren();
   }
}
