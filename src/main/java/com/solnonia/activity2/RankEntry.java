/*
 * Paints one leaderboard row and selects the player when the name is touched. RankScreen creates
 * each entry, fills its fields from a reply and adds it to the list. paint draws the highlight
 * band, the rank icon number, the name, the subtitle, the stage count and the star count at fixed
 * x offsets.
 */
package com.solnonia.activity2;

import com.solnonia.KnightGameLogic;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

final class RankEntry extends TextLabel2
{
	final RankScreen owner;

	boolean highlighted;

	long playerId;

	int iconId;

	int stage;

	int stars;

	String playerName;

	String subtitle;

	RankEntry(RankScreen screen)
	{
		owner = screen;
		setFrameIds(-1, 3617);
		// Row height follows sprite 2590, the same image drawn as the highlight band, so the band
		// matches the row height.
		SpriteImage band = ImageCache.getSprite(2590);
		if (band != null)
		{
			setSize(753, band.getImageHeight());
		}
	}

	@Override
	public final void paintSelf(Renderer renderer, int x, int y, int z)
	{
		super.paintSelf(renderer, x, y, z);
		if (highlighted)
		{
			SpriteImage band = ImageCache.getSprite(2590);
			if (band != null)
			{
				band.drawFrame(renderer, x, y, 0);
			}
		}
		// iconId is drawn as a number with sprite 2121, 10 pixels below the row top.
		SpriteImage digits = ImageCache.getSprite(2121);
		if (digits != null)
		{
			digits.drawNumber(renderer, x, y + 10, iconId);
		}
		KnightGameLogic.drawTextOutline(renderer, playerName, x + 80,
				y + (height - renderer.getPalette().getLineHeight()) / 2, 0, 0,
				-1);
		KnightGameLogic.drawTextOutline(renderer, subtitle, x + 230,
				y + (height - renderer.getPalette().getLineHeight()) / 2, 0, 0,
				-1);
		SpriteImage stageIcon = ImageCache.getSprite(4157);
		if (stageIcon != null)
		{
			stageIcon.drawFrame(renderer, x + 460, (height - stageIcon.getImageHeight())
					/ 2 + y, 0);
		}
		KnightGameLogic.drawTextOutline(renderer, "\u95ef\u5173(" + stage + ")", x
				+ 460 + (stageIcon != null ? stageIcon.getImageWidth() : 0), y
				+ (height - renderer.getPalette().getLineHeight()) / 2,
				0, 0, -1);
		SpriteImage starIcon = ImageCache.getSprite(3667);
		// Limits drawing to the first third of the star sprite's width at x+600, so with a
		// 60-pixel sprite only 20 pixels show.
		if (starIcon != null)
		{
			renderer.clipRect(x + 600, y, starIcon.getImageWidth() / 3, starIcon
					.getImageHeight());
			starIcon.drawFrameFlipped(renderer, x + 600, y + 13, 0, 0);
			renderer.clear();
		}
		KnightGameLogic.drawTextOutline(renderer, "\u5f97\u661f(" + stars + ")", x
				+ 622, y + (height - renderer.getPalette().getLineHeight())
				/ 2, 0, 0, -1);
	}

	@Override
	public final boolean dispatchEvent(TouchEvent event)
	{
		boolean handled;
		// Only a touch the base label accepts is considered. Within it, a hit on the name's
		// measured width, starting 80 pixels in as in paint, selects the player, and the touch
		// counts as handled either way.
		if (super.dispatchEvent(event))
		{
			if (Geometry.contains((int) event.x, (int) event.y, posX + 80, posY,
					TextMetrics.getDefault().measureString(
							playerName), height))
			{
				GameScreen.playerMenu.open(playerId, playerName);
			}
			handled = true;
		}
		else
		{
			handled = false;
		}
		return handled;
	}
}
