package com.solnonia.chat;

import com.cyvolia.kvm.engine.ui.TextSpan;
import com.cyvolia.kvm.engine.util.ParseUtil;
import com.cyvolia.kvm.engine.util.XmlElement;

public class RoleItem extends TextSpan {
   public long roleId = -1L;
   public String label = "";
   int templetId;
   long itemId;

   @Override
   public final void copyTo(TextSpan other) {
      super.copyTo(other);
      // Extra fields are copied only when the target is exactly RoleItem; subclasses get just the
      // base fields.
      if (other.getClass() == RoleItem.class) {
         RoleItem copy = (RoleItem)other;
         copy.roleId = this.roleId;
         copy.label = this.label;
         copy.templetId = this.templetId;
         copy.itemId = this.itemId;
      }

   }

   @Override
   public final void load(XmlElement attributes) {
      super.load(attributes);
      // Missing or unparseable attributes keep the current value as the default.
      this.roleId = ParseUtil.parseLong(attributes.getAttribute("roleID"), this.roleId);
      this.templetId = ParseUtil.parseInt(attributes.getAttribute("templetID"), this.templetId);
      this.itemId = ParseUtil.parseLong(attributes.getAttribute("itemID"), this.itemId);
      // The label always takes the element content, replacing any earlier value.
      this.label = attributes.getContent();
   }

   @Override
   public String toString() {
      return this.getText();
   }
}
