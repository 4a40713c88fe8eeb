/*
 * Extends RankComparator with a qualification test: a player qualifies when its power is at most
 * minRank and its grade is either outside 5 to 7 or equal to excludedType. Qualifying players sort
 * before the others, and two players on the same side fall back to the base order. The single
 * instance is shared, so set minRank and excludedType before each sort.
 */
package com.solnonia.inventory;

final class ThresholdComparator extends RankComparator {
   /**
    * The private constructor makes this the only instance; its two fields are shared by every
    * caller.
    */
   static final ThresholdComparator INSTANCE = new ThresholdComparator();
   /**
    * Upper bound on power, inclusive, for qualifying.
    */
   short minRank;
   /**
    * The one grade within 5 to 7 that may still qualify.
    */
   byte excludedType;

   private ThresholdComparator() {}

   @Override
   public final int compareRank(RankedPlayer first, RankedPlayer second) {
      int result = 1;
      int secondInGroup = 0;
      int firstInGroup;
      if(first.grade >= 5 && first.grade <= 7) {
         firstInGroup = 1;
      } else {
         firstInGroup = 0;
      }

      if(second.grade >= 5 && second.grade <= 7) {
         secondInGroup = 1;
      }

      // a player qualifies when its power is within the threshold and it is not a grouped grade other than the selected one
      int firstQualifies;
      if(first.grade == this.excludedType || firstInGroup == 0) {
         int qualifies;
         if(this.minRank < first.power) {
            qualifies = 0;
         } else {
            qualifies = 1;
         }

         firstQualifies = qualifies;
      } else {
         firstQualifies = 0;
      }

      int secondQualifies;
      if(second.grade == this.excludedType || secondInGroup == 0) {
         if(this.minRank < second.power) {
            secondQualifies = 0;
         } else {
            secondQualifies = 1;
         }
      } else {
         secondQualifies = 0;
      }

      // Example with minRank 50 and excludedType 6: grade 6 with power 40 qualifies, grade 5 with
      // power 40 does not, and grade 2 with power 60 does not. Only one qualifying gives -1; both
      // qualifying or neither goes to the base order; only the second qualifying leaves 1.
      if(firstQualifies != 0 && secondQualifies == 0) {
         result = -1;
      } else if(firstQualifies != 0 || secondQualifies == 0) {
         result = super.compareRank(first, second);
      }

      return result;
   }

   /**
    * Affects every later comparison made through INSTANCE.
    */
   final void setExcludedType(byte type) {
      this.excludedType = type;
   }

   /**
    * Power values above this no longer qualify.
    */
   final void setMinRank(short rank) {
      this.minRank = rank;
   }

   @Override
   public final int compare(Object first, Object second) {
      return this.compareRank((RankedPlayer)first, (RankedPlayer)second);
   }
}
