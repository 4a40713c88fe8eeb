/*
 * One rich-text row of the arena's list, 470x25 by default, that draws a [查看] label in its last 50
 * pixels. ArenaScene fills its ids and the pixel spans of up to two names. onTap, reached from
 * OpponentEntryListener or the scene's battleArea, hit-tests an x against those spans.
 */
package com.solnonia.arena;

import com.solnonia.network.GameScreen;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;

final class OpponentEntry extends RichTextView
{
	long opponentId;
	String playerName;
	long power = 0L;
	int nameX = 0;
	int nameWidth = 0;
	long rewardId = 0L;
	String targetName;
	int targetStart = 0;
	int targetWidth = 0;
	final ArenaScene owner;
	int cooldown = 0;

	public OpponentEntry(ArenaScene paramArenaScene) {
		this.owner = paramArenaScene;
		this.width = 470;
		this.height = 25;
		setTouchListener(new OpponentEntryListener(paramArenaScene));
	}

	@Override
	public final void paintSelf(Renderer paramj, int paramInt1, int paramInt2, int paramInt3)
	{
		super.paintSelf(paramj, paramInt1, paramInt2, paramInt3);

		paramj.setColor(16117004);
		paramj.drawText("[查看]", this.width + paramInt1 - 50, paramInt2, 0);
		paramj.setColor(16117004);
	}

	/**
	 * Tests the name span first, then the target span, then the right 50 pixels. For example, x
	 * 430 on a 470-wide row outside both spans requests a replay, flagging whether rewardId is
	 * non-zero.
	 */
	public final void onTap(int paramInt) {
		if ((paramInt >= this.nameX) && (paramInt <= this.nameX + this.nameWidth)) {
			GameScreen.playerMenu.showPlayerInfo(this.power, this.playerName);
		}
		else if ((paramInt >= this.targetStart) && (paramInt <= this.targetStart + this.targetWidth)) {
			GameScreen.playerMenu.showPlayerInfo(this.rewardId, this.targetName);
		}
		else if (paramInt >= getWidth() - 50)
			GameScreen.arenaScreen.viewReplay(this.rewardId != 0L, this.opponentId);
	}

	@Override
	public final String toString()
	{
		return TextUtil.dumpFields(this, false);
	}
}
