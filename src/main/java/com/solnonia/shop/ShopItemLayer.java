/*
 * Image layer that holds a reference to its shop item but paints exactly as the base ImageView
 * does.
 */
package com.solnonia.shop;
import com.cyvolia.kvm.engine.widget.ImageView;

import com.cyvolia.kvm.platform.Renderer;

final class ShopItemLayer extends com.cyvolia.kvm.engine.widget.ImageView {

    final ShopItem item;

    public ShopItemLayer(ShopItem item) {
        this.item = item;
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int flags) {
        super.paintSelf(g, x, y, flags);
    }
}
