/*
 * Callback that DialoguePanel runs when it closes and empties its speaker list.
 */
package com.solnonia.dialogue;

public interface DialogueListener {
  public void onFinished();
}
