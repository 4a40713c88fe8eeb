/*
 * Builds the detail panel for one shop goods entry. It stacks an icon layer with a stock overlay,
 * a frame image, a name label coloured by the goods' type, and a centred block of either tag lines
 * or price attributes laid out by ShopScreen helpers. The panel's size and backdrop both come from
 * cached sprite 4389.
 */
package com.solnonia.shop;
import com.cyvolia.kvm.engine.widget.ImageView;

import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class GoodsDetailScreen extends SimpleWidget {

    final ShopGoods goods;
    final com.cyvolia.kvm.engine.widget.ImageView background = new com.cyvolia.kvm.engine.widget.ImageView();
    final com.cyvolia.kvm.engine.widget.ImageView iconLayer;

    GoodsDetailScreen(ShopGoods shopgoods) {
        goods = shopgoods;
        iconLayer = new GoodsCountLayer(shopgoods);
        iconLayer.setPosition(12, 8);
        iconLayer.setImage(shopgoods.iconId, com.cyvolia.kvm.engine.widget.ImageView.STYLE_ICON);
        add(iconLayer);
        background.setImage(3617, com.cyvolia.kvm.engine.widget.ImageView.STYLE_FRAME);
        background.setSize(109, 49);
        background.setPosition(97, 30);
        add(background);
        // ShopScreen.onHit serves taps on these two; the engine's ImageView takes none by default.
        background.setEnabled(true);
        iconLayer.setEnabled(true);
        TextLabel namelabel = new TextLabel(shopgoods.name);
        // The name colour comes from the shared protocol table, keyed by the goods' type byte.
        namelabel.color = (Integer) ProtocolHandler.intTable.get(shopgoods.typeIcon);
        // Centres the name on x = 152, so a 40-pixel-wide label starts at x = 132.
        namelabel.setPosition(152 - namelabel.getWidth() / 2, 5);
        add(namelabel);
        com.cyvolia.kvm.engine.widget.SimpleWidget flowlayout = new com.cyvolia.kvm.engine.widget.SimpleWidget();
        // Tags take priority: price, icon data and expiry are laid out only when the goods carry
        // no tags.
        if (goods.tags.length > 0) {
            ShopScreen.layoutAttributeLines(flowlayout, goods.tags, 1);
        } else {
            ShopScreen.layoutAttributes(flowlayout, true, shopgoods.prices, shopgoods.iconData, shopgoods.expireTime, 1);
        }
        CampMatcher.arrange(flowlayout);
        // Centres the finished block on (112, 110), so a 60×20 block lands at (82, 100).
        flowlayout.setPosition(112 - flowlayout.getWidth() / 2, 110 - flowlayout.getHeight() / 2);
        add(flowlayout);
        // If sprite 4389 is not cached, the panel keeps its default size and paintSelf draws
        // nothing.
        SpriteImage image = ImageCache.get(4389);
        if (image != null) {
            setSize(image.getWidth(), image.getHeight());
        }
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int flags) {
        SpriteImage image = ImageCache.get(4389);
        if (image != null) {
            image.draw(g, x, y, 0);
        }
    }

}
