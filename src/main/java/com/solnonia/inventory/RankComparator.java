/*
 * Orders RankedPlayer objects so that a result of -1 puts the first one ahead. Higher power comes
 * first. On equal power, grades 5 to 7 go before the others, and among the other grades a lower
 * grade goes first. After that, a higher subTier, then a lower tier, then a higher score decide.
 * For example, with equal power, grade 6 comes before grade 2, grade 2 before grade 3, and grades
 * 5 and 7 fall through to subTier.
 */
package com.solnonia.inventory;

import java.util.Comparator;

class RankComparator implements Comparator {
   /**
    * One shared instance; the comparator holds no state.
    */
   static final RankComparator DEFAULT = new RankComparator();

   public int compareRank(RankedPlayer first, RankedPlayer second) {
      // Branches that never assign a result leave 1, which puts the second player first.
      int result = 1;
      short firstValue = first.power;
      short secondValue = second.power;
      if(firstValue > secondValue) {
         result = -1;
      } else if(firstValue < secondValue) {
         result = 1;
      } else {
         // grades 5 to 7 form a group that is ranked ahead of the others
         boolean firstInGroup;
         if(first.grade >= 5 && first.grade <= 7) {
            firstInGroup = true;
         } else {
            firstInGroup = false;
         }

         boolean secondInGroup;
         if(second.grade >= 5 && second.grade <= 7) {
            secondInGroup = true;
         } else {
            secondInGroup = false;
         }

         if(firstInGroup && !secondInGroup) {
            result = -1;
         } else if(firstInGroup || !secondInGroup) {
            boolean firstLowerGrade;
            // Both flags stay false when both players are in the group, so the grade no longer
            // matters and the subTier decides.
            if(first.grade < second.grade && !firstInGroup) {
               firstLowerGrade = true;
            } else {
               firstLowerGrade = false;
            }

            boolean secondLowerGrade;
            if(first.grade > second.grade && !secondInGroup) {
               secondLowerGrade = true;
            } else {
               secondLowerGrade = false;
            }

            if(firstLowerGrade && !secondLowerGrade) {
               result = -1;
            } else if(firstLowerGrade || !secondLowerGrade) {
               byte firstLevel = first.subTier;
               byte secondLevel = second.subTier;
               if(firstLevel > secondLevel) {
                  result = -1;
               } else if(firstLevel < secondLevel) {
                  result = 1;
               } else {
                  // The same variable is reused for tier, where the lower value sorts first.
                  firstLevel = first.tier;
                  secondLevel = second.tier;
                  if(firstLevel < secondLevel) {
                     result = -1;
                  } else if(firstLevel > secondLevel) {
                     result = 1;
                  } else {
                     firstValue = first.score;
                     secondValue = second.score;
                     if(firstValue > secondValue) {
                        result = -1;
                     } else if(firstValue < secondValue) {
                        result = 1;
                     } else {
                        result = 0;
                     }
                  }
               }
            }
         }
      }

      return result;
   }

   @Override
   public int compare(Object first, Object second) {
      return this.compareRank((RankedPlayer)first, (RankedPlayer)second);
   }
}
