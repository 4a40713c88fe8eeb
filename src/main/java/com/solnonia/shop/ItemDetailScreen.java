/*
 * Builds the detail panel for one shop item. The panel holds an icon layer, a frame image, a name
 * coloured by item type, and a centred cost block. The first state code picks the cost block:
 * codes 1–3 show a price text line, with a struck original price when the price differs from the
 * base price. Codes 4–6 show a currency sprite frame followed by the price as a count. The panel's
 * size and backdrop come from cached sprite 4389.
 */
package com.solnonia.shop;
import com.cyvolia.kvm.engine.widget.ImageView;

import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.RectView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class ItemDetailScreen extends SimpleWidget {

    final ShopItem item;
    final com.cyvolia.kvm.engine.widget.ImageView background = new com.cyvolia.kvm.engine.widget.ImageView();
    final com.cyvolia.kvm.engine.widget.ImageView iconLayer;

    ItemDetailScreen(ShopItem shopitem) {
        item = shopitem;

        iconLayer = new ShopItemLayer(shopitem);
        iconLayer.setPosition(12, 8);
        iconLayer.setImage(shopitem.attribute1, com.cyvolia.kvm.engine.widget.ImageView.STYLE_ICON);
        add(iconLayer);

        background.setImage(3617, com.cyvolia.kvm.engine.widget.ImageView.STYLE_FRAME);
        background.setSize(109, 49);
		background.setPosition(97,30);
        add(background);
        // ShopScreen.onHit serves taps on these two; the engine's ImageView takes none by default.
        background.setEnabled(true);
        iconLayer.setEnabled(true);

        TextLabel namelabel = new TextLabel(item.name);
        namelabel.color = (Integer) ProtocolHandler.intTable.get(item.type);
		namelabel.setPosition(152 - namelabel.getWidth()/2, 5);
        add(namelabel);

        com.cyvolia.kvm.engine.widget.SimpleWidget flowlayout = new com.cyvolia.kvm.engine.widget.SimpleWidget();
        AnimatedWidget currencyIcon = null;
        // stateCodes must hold at least one entry. Codes outside 1–6 leave the cost block empty.
        switch (item.stateCodes[0]) {
            case 1:
            case 2:
            case 3:
            {
                TextLabel priceLabel = new TextLabel();
                // The original price and strike line appear only when the current price differs
                // from the base price.
                if (item.price != item.basePrice) {
                    TextLabel marketLabel = new TextLabel();
                    marketLabel.setText("原价：" + ShopScreen.describeProduct(item));
                    // strike-through line across the original price
                    RectView strikeLine = new RectView();
                    // Left starts at the label width and right at 0, and the swap below orders
                    // them. Top and bottom are both half the label height, so a 60×14 label gets a
                    // strike rect at (0, 7) sized 60×0.
                    int bottom = marketLabel.getHeight() / 2;
                    int left = marketLabel.getWidth();
                    int top = marketLabel.getHeight() / 2;
                    int right = 0;
                    if (left >= 0) {
                        right = left;
                        left = 0;
                    }
                    if (bottom <= top) {
                        int swap = top;
                        top = bottom;
                        bottom = swap;
                    }
                    strikeLine.setPosition(left, top);
                    strikeLine.setSize(right - left, bottom - top);
                    marketLabel.add(strikeLine);
                    flowlayout.add(marketLabel);
                    // Places the current price under the original price, overlapping it by 3
                    // pixels. Without a discount it stays at its default position.
                    priceLabel.setPosition(marketLabel.getX(), marketLabel.getHeight() - 3);
                }
				priceLabel.setText("现价：" +  ShopScreen.describeProductScaled(item, 1));
                priceLabel.color = 0xe4eb12;
                flowlayout.add(priceLabel);
                break;
            }
            // Case 4 picks frame 0 and falls through. The null checks in cases 5 and 6 keep the
            // frame chosen earlier, so code 5 gets frame 1 and code 6 gets frame 2.
            case 4: {
                currencyIcon = new AnimatedWidget();
                currencyIcon.setSpriteId(5016);
                currencyIcon.setFrame(0);
            }
			case 5:
                if (null == currencyIcon) {
                    currencyIcon = new AnimatedWidget();
                    currencyIcon.setSpriteId(5016);
                    currencyIcon.setFrame(1);
                }
			case 6:
                if (null == currencyIcon) {
                    currencyIcon = new AnimatedWidget();
                    currencyIcon.setSpriteId(5016);
                    currencyIcon.setFrame(2);
                }
                TextLabel costLabel = new TextLabel("消耗：");
				costLabel.color = 0xe4eb12;
                // Vertically centres the text against the icon, so a 20-pixel icon and a 14-pixel
                // label give y = 3.
                costLabel.setPosition(0, (currencyIcon.getHeight() - costLabel.getHeight()) / 2);
                flowlayout.add(costLabel);
                currencyIcon.setPosition(costLabel.getWidth(), 0);
                flowlayout.add(currencyIcon);
                TextLabel amountLabel = new TextLabel("X " + item.price);
                amountLabel.color = 0xe4eb12;
                // Sits 5 pixels right of the icon and reuses the cost label's height, so both
                // texts share one baseline offset.
                amountLabel.setPosition(currencyIcon.getX() + currencyIcon.getWidth() + 5, (currencyIcon.getHeight() - costLabel.getHeight()) / 2);
                flowlayout.add(amountLabel);
                break;
        }
        CampMatcher.arrange(flowlayout);
        // Centres the cost block on (112, 110), as the goods panel does.
        flowlayout.setPosition(112 - flowlayout.getWidth() / 2, 110 - flowlayout.getHeight() / 2);
        add(flowlayout);
        // Without a cached sprite 4389, the panel keeps its default size.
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
