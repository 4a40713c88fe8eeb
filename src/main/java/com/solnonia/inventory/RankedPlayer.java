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
   /**
    * Flag bits sent with the item: 1, 2 and 8 choose how it is used, 4 asks for a confirmation
    * first, 16 marks it bound and 32 adds the corner marker.
    */
   public byte rankLevel;

   public RankedPlayer(long id) {
      this.name = "";
      this.index = -1;
      this.id = id;
   }

   public final int getRank() {
      return this.rank;
   }

   // Other spellings the game calls for the category (10001 equipment ... 10004): they are passed
   // with the item id wherever item requests take getRank().
   public final int getSlot() {
      return this.rank;
   }

   public final int getTemplateId() {
      return this.rank;
   }

   public final short getTypeId() {
      return (short) this.rank;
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
