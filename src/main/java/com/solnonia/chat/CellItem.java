/*
 * A rich text view whose text segments are RoleItem labels at font size 22; index is the filter
 * key that ScrollableList matches against.
 */
package com.solnonia.chat;

import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.TextLabel;

public final class CellItem extends RichTextView {
   final int index;

   public CellItem() {
      this(0);
   }

   public CellItem(int index) {
      this.index = index;
      this.setEnabled(true);
   }

   @Override
   public final TextLabel createSegment() {
      RoleItem item = new RoleItem();
      item.setEnabled(true);
      item.setFontSize(22);
      return item;
   }
}
