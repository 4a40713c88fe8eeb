/*
 * A TextButton that also carries an integer index alongside its text.
 */
package com.solnonia.chat;

import com.solnonia.widget.TextButton;

final class IndexedTextEntry extends TextButton {
   final int index;

   public IndexedTextEntry(int index, String text) {
      super(text);
      this.index = index;
   }
}
