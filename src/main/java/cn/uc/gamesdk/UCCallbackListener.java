/*
 * Single callback shape for every SDK result: an integer code and an untyped message object.
 */
package cn.uc.gamesdk;

public abstract interface UCCallbackListener {
  public abstract void callback(int paramInt, Object paramObject);
}
