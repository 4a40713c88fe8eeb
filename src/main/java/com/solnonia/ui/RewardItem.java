/*
 * One reward row: an optional cached icon looked up by the reward id, with a rich-text name label
 * beside it. setItem fixes the size from what is cached at that moment, and paintSelf chooses its
 * layout by the same test.
 */
package com.solnonia.ui;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class RewardItem extends Widget
{
	final RewardDialog owner;
	
	public RewardItem(RewardDialog dialog)
	{
		super();
		this.owner = dialog;
	}
	
	RichTextView label = new RichTextView();
	int iconId, extra = 0;
	
	public final void setItem(int rewardId, String rewardName)
	{
		this.iconId = rewardId;
		this.label.setText(rewardName, 200);
		
		// An id of -1, or an image not yet cached, gives a text-only row 30 px tall. With the
		// image, the row is 68 tall and image width + text width + 10 wide.
		if (this.iconId != -1)
		{
			SpriteImage image = ImageCache.get(rewardId);
			if (image != null)
			{
				this.setSize(image.getImageWidth() + this.label.getTextWidth() + 10, 68);
				return;
			}
		}
		
		this.setSize(this.label.getTextWidth(), 30);
	}
	
	@Override
	protected final void paintSelf(Renderer gameCanvas, int x, int y, int layer)
	{
		if (this.iconId != -1)
		{
			SpriteImage image = ImageCache.get(this.iconId);
			if (image != null)
			{
				image.drawFrame(gameCanvas, x, y, 0);
				// The label is drawn 5 px right of the icon and 10 px down; without an icon it
				// starts 5 px in.
				this.label.drawAt(gameCanvas, image.getImageWidth() + x + 5, y + 10, 0);
			}
			else
			{
				this.label.drawAt(gameCanvas, x + 5, y + 10, 0);
			}
		}
		else
		{
			this.label.drawAt(gameCanvas, x + 5, y + 10, 0);
		}
	}
	
	@Override
	protected final void onUpdate(int subState)
	{
	}
}
