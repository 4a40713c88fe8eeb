/*
 * Shows one fixed styled message: the constructor turns the text into markup on an EntryListBase
 * label, and painting renders that label at the given origin whenever the label is set.
 */
package com.solnonia.afk;

import com.solnonia.widget.EntryListBase;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.text.HtmlTags;

final class ComingSoonPanel extends SimpleWidget {
  final DungeonScreen owner;
  EntryListBase messageLabel = new EntryListBase();

  public ComingSoonPanel(DungeonScreen ds) {
    this.owner = ds;
    String nickname = HtmlTags.styled(20, "多人副本即将，敬请期待......", 16755247);

    this.messageLabel.setMarkup(nickname);
  }

  @Override
  protected final void paintSelf(Renderer r, int x, int y, int width) {
    if (this.messageLabel != null)
      this.messageLabel.render(r, x, y, 0);
  }
}
