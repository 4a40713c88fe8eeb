/*
 * Pairs a relation type byte with a TextButton tab whose label follows the type: 1 gives "好友", 3
 * gives "师徒" and 2 gives "黑名单". getView exposes the button so RelationScreen can compare tap
 * sources against it.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.widget.PartButton;

import com.solnonia.widget.TextButton;

public final class RelationTab {
   private static final String[] LABELS = new String[]{"好友", "师徒", "黑名单"};
   byte type;
   TextButton label = new TextButton();

   public final byte getType() {
      return this.type;
   }

   /**
    * Any other type keeps the default icons but sets no label text.
    */
   public final void setType(byte type) {
      this.type = type;
      this.label.applyDefaultIcons();
      switch(type) {
      case 1:
         this.label.setText(LABELS[0]);
         return;
      case 2:
         this.label.setText(LABELS[2]);
         return;
      case 3:
         this.label.setText(LABELS[1]);
         return;
      default:
      }
   }

   public final com.cyvolia.kvm.engine.widget.PartButton getView() {
      return this.label;
   }
}
