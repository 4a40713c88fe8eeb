package com.solnonia.inventory;

import com.solnonia.widget.TextUtil;

/**
 * Player record compared by id; fields feed the rank comparators.
 */
public class RankedPlayer {
   public byte grade;
   public short rating;
   public final long id;
   public String name;
   public int index;
   public int losses;
   public short power;
   int rank;
   private Long cachedHash;
   public byte tier;
   public byte subTier;
   public short score;
   public boolean locked;
   public short stars;
   public int wins;
   public byte category;

   public RankedPlayer(long id) {
      this.name = "";
      this.index = -1;
      this.id = id;
   }

   public final int getRank() {
      return this.rank;
   }

   /**
    * Two distinct objects are equal only when they have the same id and it is positive. An object
    * with id 0 or below equals only itself.
    */
   @Override
   public boolean equals(Object other) {
      boolean equal;
      if(this == other) {
         equal = true;
      } else {
         if(other instanceof RankedPlayer) {
            long ownId = this.id;
            if(ownId > 0L) {
               if(((RankedPlayer)other).id == ownId) {
                  equal = true;
                  return equal;
               }
            }
         }

         equal = false;
      }

      return equal;
   }

   @Override
   public int hashCode() {
      // The boxed id is created once and then reused. The hash depends only on the id, so players
      // with equal ids always share a hash, which equals needs.
      if(this.cachedHash == null) {
         this.cachedHash = Long.valueOf(this.id);
      }

      return this.cachedHash.hashCode();
   }

   @Override
   public String toString() {
      return TextUtil.dumpFields(this, false);
   }
}
