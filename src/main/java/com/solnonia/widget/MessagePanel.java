package com.solnonia.widget;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.solnonia.dispatch.handlers.ItemListPacketHandler;
import com.solnonia.ui.BaseScreen;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Panel that shows two result slots side by side, each 300 pixels wide.
 */
public final class MessagePanel extends BaseScreen {

    // ── Shared static Exchanger instance (swapping ArrayList) ──
    private static final Exchanger swapper = new Swapper();

    /**
     * Slots waiting for their item lists.
     */
    private final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue<>();

    /**
     * Creates the two slots, queues them, resizes the panel and passes
     * the values on to the trade handler.
     */
    public final void enqueueResults(long pendingClosePrice, int saleKey2, long saleItemType2,
                                     String priceStr1, EventListener priceSrc1,
                                     long saleItemType1, String priceStr2, EventListener priceSrc2) {
        // Create and set up primary slot (PrimaryItem)
        ItemSaleDialog primary = new PrimaryItem(this, this);
        // The primary slot takes the second price pair and the secondary slot the first; the
        // crossing is intentional to the call order and must be kept when swapping arguments.
        primary.setPrice(priceStr2, priceSrc2);
        // The primary slot always uses the fixed key 10006, while the secondary slot uses the
        // caller's saleKey2.
        primary.setItem(pendingClosePrice, 10006, saleItemType1);
        primary.setSize(300, EngineDispatcher.getScreenHeight());
        // Queue order matters: setResultLists polls in FIFO order, so the primary slot receives
        // itemsList1 and the secondary itemsList2.
        this.pending.offer(primary);

        // Create and set up secondary slot (SecondaryItem)
        ItemSaleDialog secondary = new SecondaryItem(this, this);
        secondary.setPrice(priceStr1, priceSrc1);
        secondary.setItem(pendingClosePrice, saleKey2, saleItemType2);
        secondary.setSize(300, EngineDispatcher.getScreenHeight());
        this.pending.offer(secondary);

        // Update panel width: 300 * slot count
        this.setSize(super.getChildCount() * 300, secondary.getHeight());

        super.relayout();

        // Both flags are passed as true regardless of the inputs.
        ItemListPacketHandler.instance.submitTradeDetailed(pendingClosePrice, true, saleKey2, saleItemType2, true, saleItemType1);
    }

    /**
     * The item screens' name for {@link #enqueueResults}: an item and the one it is compared
     * with, each with its own button.
     */
    public final void show(long pendingClosePrice, int saleKey2, long saleItemType2,
                           String priceStr1, EventListener priceSrc1,
                           long saleItemType1, String priceStr2, EventListener priceSrc2) {
        enqueueResults(pendingClosePrice, saleKey2, saleItemType2, priceStr1, priceSrc1, saleItemType1, priceStr2, priceSrc2);
    }

    /**
     * Draws nothing.
     */
    @Override
    protected final void paintSelf(Renderer r, int x, int y, int flags) {
        // nothing
    }

    /**
     * Takes the two queued slots, gives them their item lists and adds them to the panel.
     */
    public final void setResultLists(ArrayList itemsList1, ArrayList itemsList2) {
        // Process first slot
        ItemSaleDialog slotA = (ItemSaleDialog) this.pending.poll();
        // Each poll assumes enqueueResults ran first; with an empty queue poll returns null and
        // setActive throws a NullPointerException.
        slotA.setActive(true);
        // The returned previous list is discarded; the swapper only keeps the latest list as
        // shared static state across all panels.
        swapper.exchange(itemsList1);
        slotA.layoutItems(itemsList1);
        this.add((Widget) slotA);

        // Process second slot
        ItemSaleDialog slotB = (ItemSaleDialog) this.pending.poll();
        slotB.setActive(true);
        swapper.exchange(itemsList2);
        slotB.layoutItems(itemsList2);
        this.add((Widget) slotB);

        // Display happens once both slots are children; calling setResultLists twice without close
        // adds more children and widens the panel by 300 per slot.
        if (super.getChildCount() >= 2) {
            super.display();
        }
    }

    /**
     * Updates the panel and lays it out again.
     */
    @Override
    public final void onUpdate(int delta) {
        super.onUpdate(delta);
        super.relayout();
    }

    /**
     * Places the slots side by side, centered vertically, draws them
     * and resizes the panel to fit them.
     */
    @Override
    protected final void paintChildren(Renderer r, int screenX, int screenY, int frame) {
        // Set slot width
        int slotWidth = 300;

        // Slot i is placed at x = 300 * i; for example the second slot starts at x = 300.
        for (int idx = 0; idx < super.getChildCount(); idx++) {
            Widget slot = super.getChild(idx);
            int xOffset = slotWidth * idx;
            // Vertical centering inside the panel; a slot taller than the panel gets a negative
            // offset.
            int yOffset = (this.getHeight() - slot.getHeight()) / 2;
            slot.setPosition(xOffset, yOffset);

            // Paint the child
            slot.draw(r, slot.getX() + screenX, slot.getY() + screenY, frame);

            // Update dimensions to encompass the total width
            this.setSize(slotWidth * super.getChildCount(), slot.getHeight());
            // Size and layout are recomputed for every child during painting, so the final height
            // follows the last child drawn.
            super.relayout();
        }
    }

    /**
     * Removes all slots and empties the queue.
     */
    @Override
    public final void close() {
        // Clearing the queue as well prevents stale slots from being polled by a later
        // setResultLists.
        super.removeAll();
        this.pending.clear();
    }
}
