/*
 * Image layer for one shop goods entry that paints its image as usual, then overlays the goods'
 * remaining stock count near the bottom-right corner.
 */
package com.solnonia.shop;
import com.cyvolia.kvm.engine.widget.ImageView;

import com.solnonia.inventory.ItemSlot;
import com.cyvolia.kvm.platform.Renderer;

final class GoodsCountLayer extends com.cyvolia.kvm.engine.widget.ImageView {

    final ShopGoods goods;

    public GoodsCountLayer(ShopGoods shopgoods) {
        goods = shopgoods;
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int flags) {
        super.paintSelf(g, x, y, flags);
        // A negative remaining hides the count, while zero still shows it.
        if (goods.remaining >= 0) {
            ItemSlot.drawText(g, "剩:" + goods.remaining, x + width - 5, y + height - 6, 40, -1);
        }
    }
}
