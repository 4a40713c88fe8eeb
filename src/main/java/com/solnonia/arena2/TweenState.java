/*
 * Bundles tween data in package-access fields with no methods; every field starts at zero or
 * false.
 */
package com.solnonia.arena2;

public final class TweenState {

   int startX;
   int startY;
   int endX = 0;
   byte easeType = 0;
   byte phase = 0;
   int elapsed = 0;
   int duration = 0;
   int delay = 0;
   boolean looping = false;


   public TweenState() {}
}
