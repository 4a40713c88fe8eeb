/*
 * Plain record for one team: a kind, display texts, a level, six effect strings, and up to five
 * HeroInfo slots with a count.
 */
package com.solnonia.arena2;

final class TeamData {
   final ChallengePanel game;
   byte kind;
   String nameText;
   String descText;
   String hintText;
   String tipText;
   int level;
   String effectA;
   String effectB;
   String effectC;
   String effectD;
   String effectE;
   String effectF;
   HeroInfo[] heroes;
   int count;

   TeamData(ChallengePanel panel) {
      this.game = panel;
      // Five slots that stay null until filled.
      this.heroes = new HeroInfo[5];
   }
}
