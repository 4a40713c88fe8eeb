/*
 * A list label that sorts by its order byte in ascending order; equal orders compare as 0.
 */
package com.solnonia.inventory;

import com.solnonia.widget.TextLabel2;

import java.util.ArrayList;
import java.util.List;

public class RankItem extends TextLabel2 implements Comparable {
   public byte order;
   /**
    * The list starts with room for 50 entries.
    */
   public List subItems = new ArrayList(50);
   public String label;
   public int value;
   public boolean selected;

   public RankItem() {
      this.mode = 2;
   }

   @Override
   public int compareTo(Object other) {
      // Comparing with anything other than a RankItem throws ClassCastException.
      RankItem item = (RankItem)other;
      return this.order < item.order?-1:(this.order > item.order?1:0);
   }
}
