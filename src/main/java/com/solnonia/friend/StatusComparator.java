/*
 * Orders FriendDetailPanel rows for RelationListPanel's lists using each row's player done flag
 * and name.
 */
package com.solnonia.friend;

import java.util.Comparator;

// Online players sort first, then by name.
final class StatusComparator implements Comparator {
   private StatusComparator() {
   }

   @Override
   public final int compare(Object first, Object second) {
      FriendDetailPanel left = (FriendDetailPanel)first;
      FriendDetailPanel right = (FriendDetailPanel)second;
      boolean leftOnline = left.getPlayer().done;
      boolean rightOnline = right.getPlayer().done;
      // A done left row against a row that is not done falls straight to -1. The reverse case
      // returns 1, and equal flags fall through to name order, where "b" against "a" gives a
      // positive result.
      if(!leftOnline || rightOnline) {
         if(!leftOnline && rightOnline) {
            return 1;
         }

         int result = left.getPlayer().name.compareTo(right.getPlayer().name);
         if(result != 0) {
            return result;
         }

         if(left.getPlayer().name.equals(right.getPlayer().name)) {
            return 0;
         }
      }

      return -1;
   }

   /**
    * The constructor RelationListPanel calls; its byte argument is unused.
    */
   StatusComparator(byte ignored) {
      this();
   }
}
