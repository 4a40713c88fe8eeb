/*
 * One row of the kill list, holding a player's id, name and level as read by KillListView, and
 * painting them with a kill label at the right edge.
 */
package com.solnonia.ui;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class KillEntry extends PartButton
{
	final KillListPanel owner;
	long playerId;
	String name;
	short level;

	KillEntry(KillListPanel owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	protected final void paintSelf(Renderer gameCanvas, int x, int y, int layer)
	{
		// A selected row gets a frame that reaches 5 px past the left, right and top edges and 15
		// px below the bottom.
		if (isSelected())
		{
			gameCanvas.setColor(16711935);
			SpriteImage frame = ImageCache.get(3617);
			if (frame != null)
			{
				frame.drawFrameBasic(gameCanvas, x - 5, y - 5, width + 10,
						height + 20);
			}
		}

		gameCanvas.setColor(16777215);
		gameCanvas.drawText(name + "Lv" + level, x + 10, y + 10, 0);
		gameCanvas.drawText("击杀", width + x - 40, y + 10, 0);
		// Both y values are the text top plus one line height, which draws a line under the 40 px
		// wide kill label.
		gameCanvas.fillRectPixels(width + x - 40, y + 10 + gameCanvas
				.getPalette().getLineHeight(), width + x,
				y + 10 + gameCanvas.getPalette().getLineHeight());
	}
}
