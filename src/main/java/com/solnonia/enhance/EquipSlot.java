/*
 * Draws one upgrade-plan slot: the recipe's item, a coloured name above it when highlighted, and a
 * centred overlay while selected. With no recipe it draws an empty item icon.
 */
package com.solnonia.enhance;

import com.solnonia.KnightGameLogic;
import com.solnonia.crafting.CraftRecipe;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.inventory.ItemSlot;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

class EquipSlot extends PartButton
{
	CraftRecipe slotInfo;
	boolean highlighted;

	public EquipSlot()
	{
		// The size comes from this frame image, so the slot matches its artwork.
		SpriteImage img = ImageCache.get(2104);
		setSize(img.getImageWidth(), img.getImageHeight());
	}

	@Override
	public final void paintSelf(Renderer g, int x, int y, int anchor)
	{
		SpriteImage img;
		if (slotInfo != null)
		{
			if (slotInfo.template != null && highlighted)
			{
				// The name sits 8 pixels above the slot, centred on it, and takes its colour from
				// the template's subTier through the protocol table.
				KnightGameLogic.drawBorderedText(g, 18, slotInfo.template.name, (x + width / 2), (y - 8), 33, ((Integer) ProtocolHandler.intTable.get(slotInfo.template.subTier)).intValue());
			}
			ItemSlot.drawItemSlot(g, slotInfo.template, x, y);
			if (isSelected())
			{
				img = ImageCache.get(5321);
				if (img != null)
				{
					img.drawFrame(g, (width - img.getImageWidth()) / 2 + x, (height - img.getImageHeight()) / 2 + y, 0);
				}
			}
		}
		else
		{
			ItemSlot.drawItemIcon(g, -1, x, y);
		}
	}
}
