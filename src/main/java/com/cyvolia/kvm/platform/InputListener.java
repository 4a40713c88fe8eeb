/*
 * Receives engine events, key codes, and touch down, move and up positions, each touch given as an
 * x and y pair.
 */
package com.cyvolia.kvm.platform;

public abstract interface InputListener
{
  public abstract void onEvent(Renderer renderer, int paramInt);
  
  public abstract void onKey(int paramInt);
  
  public abstract void onTouchDown(int paramInt1, int paramInt2);
  
  public abstract void onTouchMove(int paramInt1, int paramInt2);
  
  public abstract void onTouchUp(int paramInt1, int paramInt2);
}
