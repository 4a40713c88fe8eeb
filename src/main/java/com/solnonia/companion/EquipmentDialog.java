/*
 * Dialog for the record at the head of the owner's pendingRecords, shown as soon as it is
 * constructed. onShow lays out a title built from the record's name, a grid of item slots beside
 * the description, a wear button and a close button. Hiding removes the record from the queue and
 * then calls showNextRecord on the owner. Tapping a slot that holds an item opens that item's
 * details.
 */
package com.solnonia.companion;

import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.inventory.ItemSlot;
import com.solnonia.inventory.RankedPlayer;
import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

final class EquipmentDialog extends BaseScreen
{

    final GeneralScreen owner;

    private RichTextView titleLabel;

    private SimpleWidget itemsPanel;

    private TextLabel2 wearButton;

    private SpriteWidget closeButton;

    private PartButtonGroup spacer;

    private RichTextView descriptionLabel;

    private SimpleWidget listPanel;

    private final EquipmentData equipment;

    public EquipmentDialog(GeneralScreen screen)
    {
        super(false);
        titleLabel = new RichTextView();
        itemsPanel = new SimpleWidget();
        wearButton = new TextLabel2();
        closeButton = new SpriteWidget();
        spacer = new PartButtonGroup();
        descriptionLabel = new RichTextView();
        listPanel = new SimpleWidget();
        owner = screen;
        // get(0) needs an entry, so this is built only while pendingRecords is non-empty, as the
        // wear branch checks.
        equipment = (EquipmentData)screen.pendingRecords.get(0);
        setShown(true);
    }

    @Override
    public final void onHit(Widget source, TouchEvent event)
    {
        if(closeButton == source)
            setShown(false);
        else
        if(wearButton == source)
        {
            long playerId = Entity.current().id;
            ProtocolHandler handler = ProtocolHandler.INSTANCE;
            // The flag argument is true only for quality 1. The trailing true and 0L are the same
            // for every record.
            ProtocolHandler.sendRequest(playerId, equipment.quality == 1, equipment.id, true, 0L);
            setShown(false);
            // Show the next pending record, if any
            if(owner.pendingRecords.size() > 0)
                new EquipmentDialog(owner);
        } else
        if(source.getClass() == ItemSlot.class)
        {
            // This is reached only when the source's class is exactly ItemSlot. A slot with no
            // item does nothing.
            RankedPlayer item = ((ItemSlot)source).getItem();
            if(item != null)
            {
                ItemGridPanel.cellTemplate.showDetail(Entity.current().id, true, item.getRank(), item.id);
                return;
            }
        }
    }

    @Override
    protected final void paintSelf(com.cyvolia.kvm.platform.Renderer g, int x, int y, int anchor)
    {
        super.paintSelf(g, x, y, anchor);
        // Sprite 2443 is drawn twice, centered: 10 pixels above listPanel and 8 pixels below its
        // bottom.
        SpriteImage spriteimage = ImageCache.getSprite(2443);
        if(spriteimage != null)
        {
            int lineX = (width - spriteimage.getImageWidth()) / 2 + x;
            spriteimage.drawFrame(g, lineX, y + listPanel.getY() - 10, anchor);
            spriteimage.drawFrame(g, lineX, y + listPanel.getY() + listPanel.getHeight() + 8, anchor);
        }
    }

    @Override
    public final void onShow()
    {
        wearButton.setFrameIds(2593, 3268);
        wearButton.setText("\u7acb\u523b\u7a7f\u4e0a");
        wearButton.setSize(185, wearButton.getHeight());
        closeButton.setBackground(3467, SpriteWidget.DEFAULT_STYLE);
        // Children are added on each show and removed in onHide, so every show starts from an
        // empty dialog.
        addChild(titleLabel);
        addChild(wearButton);
        addChild(closeButton);
        addChild(listPanel);
        titleLabel.setText((new StringBuilder()).append(equipment.name).append("\u7684\u65b0\u88c5\u5907").toString());
        itemsPanel.removeAllChildren();
        spacer.clear();
        for(int i = 0; i < equipment.items.size(); i++)
        {
            RankedPlayer item = (RankedPlayer)equipment.items.get(i);
            ItemSlot itemslot = new ItemSlot();
            itemslot.setGroup(spacer);
            itemslot.setItem(item);
            // Three slots per row
            itemslot.setPosition((itemslot.getWidth() + 15) * (i % 3), (itemslot.getHeight() + 15) * (i / 3));
            // For example, slot 4 sits at column 4 % 3 = 1 and row 4 / 3 = 1, which is (w + 15, h
            // + 15) for a w by h slot.
            itemsPanel.addChild(itemslot);
        }

        CampMatcher.packSize(itemsPanel);
        descriptionLabel.setText(equipment.description, 0x7fffffff);
        listPanel.addChild(itemsPanel);
        listPanel.addChild(descriptionLabel);
        itemsPanel.setPosition(0, 0);
        // The description starts 20 pixels right of the grid. listPanel is packed only after both
        // are placed.
        descriptionLabel.setPosition(itemsPanel.getX() + itemsPanel.getWidth() + 20, 0);
        CampMatcher.packSize(listPanel);
        // The shorter column is centered vertically. With listPanel 120 high and the grid 80 high,
        // the grid moves to y 20.
        if(itemsPanel.getHeight() < descriptionLabel.getHeight())
            itemsPanel.setPosition(itemsPanel.getX(), (listPanel.getHeight() - itemsPanel.getHeight()) / 2);
        else
            descriptionLabel.setPosition(descriptionLabel.getX(), (listPanel.getHeight() - descriptionLabel.getHeight()) / 2);
        // Width 440 is set first so the title, list and button can be centered against it before
        // the final pack.
        setSize(440, height);
        titleLabel.setPosition((width - titleLabel.getWidth()) / 2, 8);
        listPanel.setPosition((width - listPanel.getWidth()) / 2, titleLabel.getY() + titleLabel.getHeight() + 18);
        wearButton.setPosition(width / 2 - wearButton.getWidth() / 2, listPanel.getY() + listPanel.getHeight() + 25);
        CampMatcher.packSize(this);
        // The packed width is raised to at least 400, then padded by 40 and 20. A packed width of
        // 360 ends at 440 wide.
        if(width < 400)
            width = 400;
        setSize(width + 40, height + 20);
        closeButton.setPosition(width - closeButton.getWidth() - 5, 5);
        center();
    }

    @Override
    public final void onHide()
    {
        // The record is dropped before showNextRecord runs, so the owner sees the shortened queue.
        owner.pendingRecords.remove(equipment);
        removeAllChildren();
        itemsPanel.removeAllChildren();
        owner.showNextRecord();
    }
}
