/*
 * Purchase dialog that sells either a shop item or a goods entry. showItem or showGroup stores the
 * selection in item or group and in selected, and sets which of the gold label, cost row and info
 * panel are visible. The count starts at 1 on each show and changes through the increase, decrease
 * and max buttons, or through text typed into the count field, which calls back setText. Each
 * change runs updateDisplay to redraw the price for that count. The buy button parses the field,
 * sends a buy packet for whichever selection is set and closes the dialog, and onShow builds the
 * layout only on its first run.
 */
package com.solnonia.shop;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.TeamPacketHandler;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextProvider;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Purchase dialog for a shop item or a goods entry. Implements TextProvider for
 * the quantity input field; whenever the count changes, updateDisplay() refreshes
 * the shown price.
 */
final class PurchaseScreen extends BaseScreen implements TextProvider {

    /**
     * Set by showItem and cleared by showGroup; at most one of item and group is non-null, and
     * selected holds the same object.
     */
    ShopItem item;
    private ShopGoods group;
    private Object selected;
    /**
     * Quantity to buy; every handler that changes it also writes it into countInput.
     */
    int count;
    final ShopScreen owner;

    /*
     * UI widget references for this dialog.
     */
    private final PartButton closeButton = new PartButton();
    private final TextLabel nameLabel = new TextLabel();
    private final SimpleWidget actionPanel = new SimpleWidget();
    private final SimpleWidget infoPanel = new SimpleWidget();
    private final ImageView slider = new ImageView();
    /**
     * Total shown for point-priced items: "X " followed by count times unit price.
     */
    private final TextLabel multiplierLabel = new TextLabel("0");
    /**
     * Price text for gold-priced items.
     */
    private final TextLabel goldLabel = new TextLabel("金币：0");
    private final SpriteWidget detailButton = new SpriteWidget();
    private final PartButton increaseButton = new PartButton();
    private final PartButton decreaseButton = new PartButton();
    private final PartButton maxButton = new PartButton();
    private final TextField countInput = new TextField();
    private final TextLabel2 buyButton = new TextLabel2();
    /**
     * True until the first onShow has built and added the child widgets, so they are added only
     * once.
     */
    private boolean initialized = true;

    /**
     * State codes 3 and 2. When an item has any of them, slots 2 and 3 are
     * counted together in the max-count calculation.
     */
    final byte[] typeCodes = new byte[]{3, 2};

    private PurchaseScreen(ShopScreen owner) {
        this.owner = owner;
    }

    /**
     * Creates the dialog for the given shop screen.
     */
    PurchaseScreen(ShopScreen owner, byte unused) {
        this(owner);
    }

    /**
     * Updates the price display based on current buy count.
     * Called when count changes to refresh cost calculation.
     */
    private void updateDisplay(Object selection) {
        // Goods with tags list those tag lines; goods without tags list their prices and values.
        // Both are laid out for the current count.
        if (selection instanceof ShopGoods) {
            // Shop goods: show multi-tag info or full attribute list
            ShopGoods goods = (ShopGoods) selection;
            if (goods.tags.length > 0) {
                ShopScreen.layoutAttributeLines(infoPanel, goods.tags, count);
            } else {
                ShopScreen.layoutAttributes(infoPanel, false, goods.prices, goods.iconData, goods.expireTime, count);
            }
        } else if (selection instanceof ShopItem) {
            // Shop item: show the cost according to its price type
            ShopItem item = (ShopItem) selection;
            // Codes 1 to 3 price the item through the gold label, and codes 4 to 6 show count
            // times unit price in the cost row. Any other first code leaves both labels as they
            // are.
            switch (item.stateCodes[0]) {
                case 1:
                case 2:
                case 3:
                    String priceText = ShopScreen.describeProductScaled(item, count);
                    goldLabel.setText(priceText);
                    break;
                // For example, a count of 3 and a unit price of 20 show X 60.
                case 4:
                case 5:
                case 6:
                    // Count times unit price
                    multiplierLabel.setText("X " + count * item.price);
                    break;
            }
        }
    }

    /**
     * Calculates the maximum purchasable count from the player's values and
     * the selection's prices, clamped to the selection's maximum.
     * A negative result becomes 1.
     */
    private int computeMaxCount(Object selection) {
        int result = 0;
        Entity player = Entity.current();
        if (selection instanceof ShopGoods) {
            ShopGoods goods = (ShopGoods) selection;
            long total = 0L;
            int i = 0;
            // Sum of the listed values divided by the goods' divisor
            int maxFromOne;
            // The labelled block leaves maxFromOne at 0 when the goods list no values or the
            // divisor is 0. Otherwise it sums the player's value for each listed kind and divides
            // the sum by expireTime.
            fromTotal: {
                maxFromOne = 0;
                if (goods.iconData.length <= 0) {
                    break fromTotal;
                }
                while (true) {
                    if (i >= goods.iconData.length) {
                        if (goods.expireTime == 0L) {
                            break fromTotal;
                        }
                        // For example, values of 300 and 200 with an expireTime of 100 give 500 /
                        // 100 = 5.
                        maxFromOne = (int) (total / goods.expireTime) + 0;
                        break fromTotal;
                    }
                    total += player.getValue(goods.iconData[i]);
                    i++;
                }
            }
            // Find minimum from all price requirements
            int maxFromAll = goods.maxStock;
            // Starts from maxStock and keeps the smallest whole count each price record allows: a
            // record value of 50 with 400 available allows 8.
            for (int j = 0; j < goods.prices.length; j++) {
                PriceRecord record = goods.prices[j];
                long free = player.getValue(record.kind);
                int can = (int) (free / record.value);
                maxFromAll = Math.min(maxFromAll, can);
            }
            // The smaller of the two counts is used, then clamped to maxStock.
            result = (goods.iconData.length > 0 && goods.expireTime != 0L) ? Math.min(maxFromOne, maxFromAll) : maxFromAll;
            // The sum-based count limits the result only when the block above computed it; with
            // the numbers above and a maxStock of 20 this gives min(5, min(20, 8)) = 5. A negative
            // result becomes 1, while 0 stays 0.
            if (result < 0) {
                result = 1;
            } else if (result > goods.maxStock) {
                result = goods.maxStock;
            }
        } else if (selection instanceof ShopItem) {
            ShopItem item = (ShopItem) selection;
            // typeCodes holds 3 and 2. When containsAny matches, slots 2 and 3 are added before
            // dividing, so values of 45 and 25 at a price of 10 allow 70 / 10 = 7 rather than 4 +
            // 2 = 6.
            boolean used = CampMatcher.containsAny(item.stateCodes, this.typeCodes);
            int quantityFromReward = 0;
            if (used) {
                // this.item is the same object as the selection here, because showItem stores the
                // item in both fields.
                quantityFromReward = (int) ((player.valueSlot2 + player.valueSlot3) / this.item.price) + 0;
            }
            int usedSlots;
            slotLoop:
            for (usedSlots = 0; usedSlots < item.stateCodes.length; usedSlots++) {
                switch (item.stateCodes[usedSlots]) {
                    case 1:
                        quantityFromReward += (int) (player.valueSlot1 / this.item.price);
                        break;
                    case 2: // already counted above when slots 2 and 3 are combined
                        if (used) {
                            continue slotLoop;
                        }
                        quantityFromReward += (int) (player.valueSlot2 / this.item.price);
                        break;
                    case 3: // already counted above when slots 2 and 3 are combined
                        if (used) {
                            continue slotLoop;
                        }
                        quantityFromReward += (int) (player.valueSlot3 / this.item.price);
                        break;
                }
            }

            // A first code of 4, 5 or 6 replaces everything summed above with the count from that
            // one slot.
            switch (item.stateCodes[0]) {
                case 4:
                    quantityFromReward = (int) (player.valueSlot4 / this.item.price);
                    break;
                case 5:
                    quantityFromReward = (int) (player.valueSlot5 / this.item.price);
                    break;
                case 6:
                    quantityFromReward = (int) (player.valueSlot6 / this.item.price);
                    break;
            }
            result = quantityFromReward;
            // The upper clamp is attribute2, the same cap the increase button uses for items.
            if (result < 0) {
                result = 1;
            } else if (result > item.attribute2) {
                result = item.attribute2;
            }
        } else {
            // With no selection the maximum is 1.
            result = 1;
        }
        return result;
    }

    @Override
    public final String getText() {
        // Text the count field takes from its provider; it is the constant 1, matching the count
        // that onShow resets to.
        return "1";
    }

    public final void showItem(ShopItem shopItem) {
        setShown(true);
        item = shopItem;
        group = null;
        selected = shopItem;
        detailButton.setIcon(shopItem.attribute1, PartButton.DEFAULT_ICON_MODE);
        nameLabel.setText(shopItem.name);
        infoPanel.setVisible(false);
        // Codes 1 to 3 show the gold label with the price for the current count. Codes 4 to 6 fall
        // through one another, and each case selects a slider frame only when the code matches it,
        // so 4, 5 and 6 pick frames 0, 1 and 2. All three then show the cost row with the price of
        // one.
        switch (shopItem.stateCodes[0]) {
            case 1:
            case 2:
            case 3:
                actionPanel.setVisible(false);
                goldLabel.setVisible(true);
                goldLabel.setText(ShopScreen.describeProductScaled(shopItem, count));
                break;
            case 4:
                slider.selectFrame(0);
            case 5:
                if (shopItem.stateCodes[0] == 5) {
                    slider.selectFrame(1);
                }
            case 6:
                if (shopItem.stateCodes[0] == 6) {
                    slider.selectFrame(2);
                }
                goldLabel.setVisible(false);
                actionPanel.setVisible(true);
                multiplierLabel.setText("X " + shopItem.price);
                break;
            default:
                break;
        }
    }

    /**
     * Goods always use the info panel, which updateDisplay fills for the current count.
     */
    public final void showGroup(ShopGoods shopGoods) {
        setShown(true);
        item = null;
        group = shopGoods;
        selected = shopGoods;
        detailButton.setIcon(shopGoods.iconId, PartButton.DEFAULT_ICON_MODE);
        nameLabel.setText(shopGoods.name);
        goldLabel.setVisible(false);
        actionPanel.setVisible(false);
        infoPanel.setVisible(true);
        updateDisplay(shopGoods);
    }

    @Override
    public final void onHit(Widget source, TouchEvent event) {
        if (closeButton.equals(source)) {
            setShown(false);
        } else if (increaseButton == source) {
            // Raises the count by one up to the selection's cap: attribute2 for items, maxStock
            // for goods, and 99 when neither is set.
            int maxCount = 99;
            if (item != null) {
                maxCount = item.attribute2;
            } else if (group != null) {
                maxCount = group.maxStock;
            }
            if (count < maxCount) {
                count++;
                countInput.setValue("" + count);
                updateDisplay(selected);
            }
        } else if (decreaseButton == source) {
            // Lowering stops at 1.
            if (count > 1) {
                count--;
                countInput.setValue("" + count);
                updateDisplay(selected);
            }
        } else if (maxButton == source) {
            // Jumps straight to computeMaxCount's result and redraws the price for it.
            count = computeMaxCount(selected);
            countInput.setValue("" + count);
            updateDisplay(selected);
        } else if (buyButton == source) {
            // The count is taken from the field text rather than from the stored count.
            count = Integer.valueOf(countInput.getValue());
            // A positive count sends a buy request: items by player id, item level and count, and
            // goods by their quantity field and count. A count of 0 or less shows an error message
            // instead. Either way the dialog closes.
            if (count > 0) {
                if (item != null) {
                    TeamPacketHandler handler = TeamPacketHandler.INSTANCE;
                    TeamPacketHandler.sendBuyItem(Entity.current().id, item.level, count);
                } else if (group != null) {
                    TeamPacketHandler handler = TeamPacketHandler.INSTANCE;
                    TeamPacketHandler.sendBuyGoods(group.quantity, count);
                }
            } else {
                MessageOverlay.show("输入的数目有误！");
            }
            setShown(false);
        } else if (detailButton == source) {
            if (item != null) {
                // Item details are requested by the item's cost. Goods with level -1 show their
                // description through the owner's purchaser, and other goods show details by their
                // level.
                ItemGridPanel.instance.showItemInfo(Entity.current().id, false, item.cost, 0L);
            } else if (group != null) {
                if (group.level == -1) {
                    owner.purchaser.showInfo(group.description);
                } else {
                    ItemGridPanel.instance.showItemInfo(Entity.current().id, false, group.level, 0L);
                }
            }
        }
    }

    @Override
    protected final void paintSelf(Renderer renderer, int x, int y, int w) {
        // Draws only frame 0 of the dialog's background sprite and does not call super.paintSelf.
        ImageCache.instance();
        SpriteImage borderSprite = ImageCache.get(2689);
        if (borderSprite != null) {
            borderSprite.drawFrame(renderer, x, y, 0);
        }
    }

    @Override
    public final void setText(String text) {
        try {
            // Typed text is clamped to 1 through 99 and written back to the field: 150 becomes 99,
            // 0 becomes 1, and text that is not a number becomes 1. The price is redrawn in every
            // case.
            count = Integer.valueOf(text);
            if (count <= 0) {
                count = 1;
            } else if (count > 99) {
                count = 99;
            }
            countInput.setValue("" + count);
        } catch (NumberFormatException e) {
            count = 1;
            countInput.setValue("1");
        }
        updateDisplay(selected);
    }

    @Override
    public final void onShow() {
        // The layout is built once; later shows only recentre the dialog and reset the count.
        if (initialized) {
            ImageCache.instance();
            SpriteImage screenBg = ImageCache.load(2689);
            if (screenBg != null) {
                // The dialog takes the size of the background sprite, which paintSelf draws at the
                // same origin; if the sprite does not load, the size is left unchanged.
                setSize(screenBg.getImageWidth(), screenBg.getImageHeight());
            }

            closeButton.setSize(50, 50);
            closeButton.setPosition(getWidth() - closeButton.getWidth(), 0);
            add(closeButton);
            detailButton.setPosition(75, 54);
            nameLabel.setPosition(170, 50);
            infoPanel.setPosition(nameLabel.getX(), 74);
            add(infoPanel);
            goldLabel.setPosition(nameLabel.getX(), 90);
            goldLabel.color = 15002386;
            actionPanel.setPosition(nameLabel.getX(), 90);
            actionPanel.setSize(180, 40);
            slider.setImageId(5016);
            slider.selectFrame(0);
            TextLabel costLabel = new TextLabel("消耗：");
            // yOffset centres the cost label and the multiplier label vertically on the slider: a
            // 40-pixel slider and a 20-pixel label give 10.
            int yOffset = (slider.getHeight() - costLabel.getHeight()) / 2;
            costLabel.setPosition(0, yOffset);
            costLabel.color = 15002386;
            actionPanel.add(costLabel);
            slider.setPosition(costLabel.getWidth() + 5, 0);
            actionPanel.add(slider);
            multiplierLabel.color = 15002386;
            // Cost row order from the left: label, a 5-pixel gap, slider image, a 5-pixel gap,
            // then the multiplier total.
            multiplierLabel.setPosition(slider.getWidth() + slider.getX() + 5, yOffset);
            actionPanel.add(multiplierLabel);
            countInput.setPosition(120, 168);
            countInput.setSize(90, 27);
            countInput.setEditable(true);
            countInput.inputMode = 1;
            // Registers this dialog as the field's text provider, so edits come back through
            // setText.
            countInput.setTextProvider((TextProvider) this);
            decreaseButton.setPosition(60, 165);
            decreaseButton.setSize(45, 60);
            increaseButton.setPosition(215, 165);
            increaseButton.setSize(45, 55);
            maxButton.setPosition(275, 155);
            maxButton.setSize(90, 65);
            buyButton.setText("购买");
            buyButton.setFrameIds(2593, 3268);
            buyButton.setSize(120, buyButton.getHeight());
            // The buy button is centred horizontally, 14 pixels above the bottom edge.
            buyButton.setPosition((width - buyButton.getWidth()) / 2, height - buyButton.getHeight() - 14);
            add(detailButton);
            add(nameLabel);
            add(actionPanel);
            add(goldLabel);
            add(countInput);
            add(increaseButton);
            add(decreaseButton);
            add(maxButton);
            add(buyButton);
            initialized = false;
        }
        centerOnScreen();
        // Every show starts from a count of 1, in both the field and the stored value.
        count = 1;
        countInput.setValue("" + count);
    }

    @Override
    public final void onHide() {
    }
}
