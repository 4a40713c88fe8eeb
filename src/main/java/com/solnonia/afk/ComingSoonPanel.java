package com.solnonia.afk;

import com.solnonia.widget.EntryListBase;
import com.cyvolia.kvm.engine.ui.Panel;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.text.RichText;

/**
 * Shown for the multiplayer tab; it only draws a fixed styled notice.
 */
final class ComingSoonPanel extends Panel {
  final DungeonScreen owner;
  EntryListBase messageLabel = new EntryListBase();

  public ComingSoonPanel(DungeonScreen ds) {
    this.owner = ds;
    String nickname = RichText.styled(20, "多人副本即将，敬请期待......", 16755247);

    this.messageLabel.setMarkup(nickname);
  }

  @Override
  protected final void paint(Renderer r, int x, int y, int width) {
    if (this.messageLabel != null)
      this.messageLabel.render(r, x, y, 0);
  }
}
