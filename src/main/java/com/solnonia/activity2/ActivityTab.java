/*
 * Tab button that keeps the id of the content it opens and its position among the screen's tabs.
 */
package com.solnonia.activity2;

import com.solnonia.widget.TextButton;

final class ActivityTab extends TextButton {

   final short id;
   final int index;


   ActivityTab(short btnId, String btnTitle, int btnIndex) {
      super(btnTitle);
      this.id = btnId;
      this.index = btnIndex;
   }
}
