/*
 * One selectable difficulty label holding its star rating, unlock flag and list index; it starts
 * locked, and DungeonScreen sets these fields after building it.
 */
package com.solnonia.afk;

import com.solnonia.widget.TextLabel2;

final class DifficultyButton extends TextLabel2 {
  int starCount;
  final DungeonScreen owner;
  boolean unlocked = false;
  int index = 0;
  private String label;

  public DifficultyButton(DungeonScreen ds, String text)
  {
    this.owner = ds;
    this.label = text;
    setFrameIds(4523, 5104);

    setText(text);
    setStyledText(text, 0, 16777215, 16711680);
  }

  public final void lock() {
    this.unlocked = false;
  }
}
