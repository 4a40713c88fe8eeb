/*
 * Abstract hooks an engine host implements to learn that loading finished and to receive string
 * messages.
 */
package com.cyvolia.kvm.platform;

public abstract class Callback
{
  public abstract void onLoaded();

  public abstract void onMessage(String paramString);
}
