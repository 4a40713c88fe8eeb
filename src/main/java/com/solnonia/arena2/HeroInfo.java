/*
 * Holds one hero's power and name, defaulting to 2047 and a fixed name.
 */
package com.solnonia.arena2;

final class HeroInfo {
   final ChallengePanel game;
   int power;
   String name;

   HeroInfo(ChallengePanel panel) {
      this.game = panel;
      this.power = 2047;
      this.name = "阿波罗宇宙";
   }
}
