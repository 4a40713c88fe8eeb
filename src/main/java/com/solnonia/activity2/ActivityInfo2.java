/*
 * Clickable list entry holding an activity's id, its four description lines and an image that
 * ActivityScreen may replace or clear.
 */
package com.solnonia.activity2;

import com.solnonia.widget.TextLabel2;

final class ActivityInfo2 extends TextLabel2 {

   String[] lines;
   TextLabel2 image;
   final ActivityDetail owner;
   final short id;


   ActivityInfo2(ActivityDetail detail, String title, short id) {
      super(title);
      this.image = new TextLabel2();
      this.owner = detail;
      this.id = id;
      this.setFrameIds(2593, 3268);
   }
}
