/*
 * A text segment that also holds the role, templet and item IDs and the label read from a markup
 * tag; copyTo carries these over when a segment is duplicated.
 */
package com.solnonia.chat;

import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.engine.markup.TagNode;

public class RoleItem extends TextLabel {
   /**
    * -1 stays in place when the tag has no roleID attribute.
    */
   public long roleId = -1L;
   public String label = "";
   int templetId;
   long itemId;

   @Override
   public final void copyTo(TextLabel other) {
      super.copyTo(other);
      // The check is for the exact class, so a subclass of RoleItem receives only the base
      // TextLabel state.
      if (other.getClass() == RoleItem.class) {
         RoleItem copy = (RoleItem)other;
         copy.roleId = this.roleId;
         copy.label = this.label;
         copy.templetId = this.templetId;
         copy.itemId = this.itemId;
      }

   }

   @Override
   public final void readAttributes(TagNode attributes) {
      super.readAttributes(attributes);
      // The current field value is passed as the fallback, so a missing attribute keeps the
      // previous or default value.
      this.roleId = Geometry.parseLong(attributes.getAttribute("roleID"), this.roleId);
      this.templetId = Geometry.parseInt(attributes.getAttribute("templetID"), this.templetId);
      this.itemId = Geometry.parseLong(attributes.getAttribute("itemID"), this.itemId);
      // label takes the tag's inner content, not an attribute.
      this.label = attributes.getContent();
   }

   @Override
   public String toString() {
      return this.getText();
   }
}
