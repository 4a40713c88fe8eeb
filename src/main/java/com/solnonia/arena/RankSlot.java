/*
 * One card of the arena ranking grid, a PartButton whose id is its index plus 200. The constructor
 * lays cards three per row at 154x150 spacing, but each paint resizes them to 150x110 at 156x112
 * spacing. Painting shows the level title, icon, score digits from image 3932 and an underlined
 * name. A touch in the lower part sets hovered, which ArenaScene.onHit uses to choose between
 * player info and a challenge.
 */
package com.solnonia.arena;

import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class RankSlot extends PartButton
{
	String playerName;
	long playerId;
	int iconId;
	int score;
	final ArenaScene scene;
	int color = 0;

	String title = null;
	int titleWidth = 0;
	int nameWidth = 0;
	int textWidth = 0;
	int row = 0;
	int column = 0;
	boolean hovered = false;

	public RankSlot(ArenaScene paramArenaScene, int paramInt) {
		this.scene = paramArenaScene;
		setSize(150, 150);
		setId(paramInt + 200);
		this.row = (paramInt / 3);
		this.column = (paramInt % 3);
		setPosition(this.column * 154, this.row * 150);
	}

	@Override
	public final void paintSelf(Renderer r, int paramInt1, int paramInt2, int paramInt3) {
		setSize(150, 110);
		setPosition(this.column * 156, this.row * 112);

		// Widths are measured once after applyRankSlots zeroes them; the score width assumes 13
		// pixels per digit, so a score of 1234 gives 52.
		if (this.titleWidth == 0) {
			this.titleWidth = r.getPalette().measureString(this.title);
			this.nameWidth = r.getPalette().measureString(this.playerName);
			this.textWidth = (String.valueOf(this.score).length() * 13);
		}
		r.setColor(16777215);
		r.drawText(this.title, (70 - this.titleWidth) / 2 + paramInt1, paramInt2 + 20, 0);
		SpriteImage localn = ImageCache.get(this.iconId);
		if (localn != null) {
			localn.drawFrame(r, paramInt1 + 65, paramInt2 + 10, 0);
		}
		// Hovered only while touched below the card's top 70 pixels; a touch above that draws the
		// stretched highlight frame 3617 instead.
		this.hovered = ((super.isTouched()) && (EngineDispatcher.getSceneTree().getLastY() > paramInt2 + 70));
		if (this.hovered)
			r.setColor(65280);
		else {
			r.setColor(this.color);
		}
		r.drawText(this.playerName, this.width / 2 + paramInt1 - this.nameWidth / 2, this.height + paramInt2 - r.getPalette().getLineHeight() - 5, 0);
		r.fillRectPixels(this.width / 2 + paramInt1 - this.nameWidth / 2, this.height + paramInt2 - 5, this.width / 2 + paramInt1 + this.nameWidth / 2, this.height + paramInt2 - 5);

		SpriteImage digits = ImageCache.get(3932);
		if (digits != null) {
			digits.drawNumber(r, paramInt1 + (80 - this.textWidth) / 2, paramInt2 + 51, this.score, 0, 0, 0);
		}
		if ((super.isTouched()) && (!this.hovered)) {
			SpriteImage frame = ImageCache.get(3617);
			if (frame != null) {
				frame.drawStretched(r, paramInt1 - 5, paramInt2 - 5, this.width + 10, this.height - 20);
			}
		}
	}
}
