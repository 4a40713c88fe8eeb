/*
 * Holds one top-row name label: text, id, grade colour, centre position, cached width and a hover
 * flag.
 */
package com.solnonia.arena;

final class FormationSlot
{
	int color;
	String text;
	long slotId;
	int textWidth;
	final ArenaScene scene;
	int x;
	int y;
	boolean hovered;

	FormationSlot(ArenaScene paramArenaScene)
	{
		this.scene = paramArenaScene;
		this.hovered = false;
	}

	public final void setPosition(int paramInt1, int paramInt2) {
		this.x = paramInt1;
		this.y = paramInt2;
	}
}
