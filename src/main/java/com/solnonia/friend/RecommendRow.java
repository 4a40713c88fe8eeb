/*
 * A row widget for one recommended player: it holds its Record, a name entry and an action button
 * as children, and paints image 3802 at its top-left corner.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.cache.ImageCache;

import com.solnonia.config.Record;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class RecommendRow extends com.cyvolia.kvm.engine.widget.SimpleWidget {

  Record record;
  final RecommendController controller;
  EntryListBase nameLabel = new EntryListBase();
  TextLabel2 actionButton = new TextLabel2();

  RecommendRow(RecommendController controller) {
    this.controller = controller;
    add(nameLabel);
    add(actionButton);
  }

  @Override
  protected final void paintSelf(Renderer g, int x, int y, int layer) {
    // If the image is not in the cache, nothing is drawn.
    SpriteImage f = com.cyvolia.kvm.engine.cache.ImageCache.getImage(3802);
    if (f != null) {
      f.drawFrame(g, x, y, 0);
    }
  }
}
