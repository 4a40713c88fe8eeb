/*
 * Floating text bubble. layoutBubble sizes a BubbleFrame background around an EntryListBase title,
 * with an optional subtitle, and places the frame, the text and the BubbleArrow icon around a
 * point. paintSelf draws the frame, texts and icon relative to the paint origin, clipped when a
 * clip has been set. setText, setTexts, refresh and layout all go through layoutBubble, using the
 * point last stored by setPosition. While animating is set, onUpdate bobs the widget through
 * setPosition, so the stored layout point moves with each bob.
 */
package com.solnonia.ui;

import com.solnonia.decor.bubble.BubbleArrow;
import com.solnonia.decor.bubble.BubbleFrame;
import com.solnonia.widget.EntryListBase;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

public final class BubbleLabel extends SimpleWidget
{
	/**
	 * Clip rectangle handed to clipRect in paintSelf; it is used only while clipping is true.
	 */
	int clipLeft, clipTop, clipRight, clipBottom;
	BubbleFrame background = null;
	BubbleArrow icon = null;
	EntryListBase titleText = null;
	EntryListBase subtitleText = null;
	BubbleArrow arrow = null;
	/**
	 * Direction code read by layout, painting and bobbing; layoutBubble sets it to 3 on every
	 * call.
	 */
	int anchor = 0;
	private int posX = 0, posY = 0;
	private boolean clipping = false;
	private boolean animating = false;
	/**
	 * Becomes 1 once layoutBubble has run; clear reads it to decide whether to reset posX.
	 */
	int state = 0;
	boolean animate = false;
	int bobPhase = 0;
	
	public BubbleLabel()
	{
		super();
		this.titleText = new EntryListBase();
		this.subtitleText = new EntryListBase();
		this.background = new BubbleFrame();
		this.icon = new BubbleArrow();
		this.arrow = new BubbleArrow();
		this.setFocusable(false);
		this.animating = true;
	}
	
	/**
	 * A title is needed for any sizing or placement; with a null title, only the stored texts,
	 * state, anchor and subtitle text change.
	 */
	private void layoutBubble(int x, int y, String title, String subtitle)
	{
		this.shownTitle = title;
		this.shownSubtitle = subtitle;
		this.state = 1;
		this.anchor = 3;
		if (subtitle != null)
		{
			if (this.subtitleText == null)
			{
				this.subtitleText = new EntryListBase();
			}
			
			this.subtitleText.setText(TextMetrics.getDefault(), subtitle, Integer.MAX_VALUE);
		}
		
		if (title != null)
		{
			this.titleText.setText(TextMetrics.getDefault(), title, Integer.MAX_VALUE);
			// The width is the wider of the subtitle and the title whenever the subtitle object
			// exists, even when this call passed no subtitle, because the object lives from the
			// constructor until clear nulls it. For example, a title 80 wide and a subtitle 120
			// wide give a frame 160 wide and (title height + 40) tall; only the title height
			// counts toward the height.
			int width = subtitle != null || this.subtitleText != null ? (this.subtitleText.getWidth() > this.titleText.getWidth() ? this.subtitleText.getWidth() : this.titleText.getWidth()) : this.titleText.getWidth();
			this.background.setSize(width + 40, this.titleText.getHeight() + 40);
			this.icon.setDirection(this.anchor);
			
			// Before the frame is placed, the point moves up by half the icon height for anchors 0
			// and 1 or by the full icon height for anchors 3 and 5, and left by the icon width for
			// anchors 1, 4 and 5.
			if (this.anchor == 0 || this.anchor == 1)
			{
				y -= this.icon.getHeight() / 2;
			}
			else if (this.anchor == 5 || this.anchor == 3)
			{
				y -= this.icon.getHeight();
			}
			
			if (this.anchor == 1 || this.anchor == 4 || this.anchor == 5)
			{
				x -= this.icon.getWidth();
			}
			
			int xOffset = 20;
			int yOffset = 20;
			
			// Text always sits 20 px in from the frame's top-left corner, and only cases 3 and 5
			// place the icon. Case 3 at x=100, y=200 with a 10 px icon and a 60 px frame: y
			// becomes 190, the icon goes to (100, 190), the frame to (80, 130) and the text to
			// (100, 150).
			switch (this.icon.getDirection())
			{
				case 0:
				{
					this.background.setPosition(this.icon.getWidth() + x, y - (this.background.getHeight() - this.icon.getHeight()) / 2);
					this.titleText.setPosition(this.background.getX() + xOffset, this.background.getY() + yOffset);
					break;
				}
				case 1:
				{
					this.background.setPosition(x - this.background.getWidth(), y - (this.background.getHeight() - this.icon.getHeight()) / 2);
					this.titleText.setPosition(this.background.getX() + xOffset, this.background.getY() + yOffset);
					break;
				}
				case 2:
				{
					this.background.setPosition(x - xOffset, this.icon.getHeight() + y);
					this.titleText.setPosition(this.background.getX() + xOffset, this.background.getY() + yOffset);
					break;
				}
				case 3:
				{
					this.icon.setPosition(x, y);
					this.background.setPosition(x - xOffset, y - this.background.getHeight());
					this.titleText.setPosition(this.background.getX() + xOffset, this.background.getY() + yOffset);
					break;
				}
				case 4:
				{
					this.background.setPosition(x - (this.background.getWidth() - this.icon.getWidth()), this.icon.getHeight() + y);
					this.titleText.setPosition(this.background.getX() + xOffset, this.background.getY() + yOffset);
					break;
				}
				case 5:
				{
					this.background.setPosition(x - (this.background.getWidth() - this.icon.getWidth()), y - this.background.getHeight());
					this.titleText.setPosition(this.background.getX() + xOffset, this.background.getY() + yOffset);
					this.icon.setPosition(this.background.getWidth() - xOffset, y);
					break;
				}
			}
		}
	}
	
	public final void setClip(int left, int top, int right, int bottom)
	{
		this.clipLeft = left;
		this.clipTop = top;
		this.clipRight = right;
		this.clipBottom = bottom;
	}
	
	/**
	 * Works in the opposite direction to the usual addChild: the given widget receives this bubble
	 * as its child, which is how setTarget attaches the bubble.
	 */
	@Override
	public final void addChild(Widget widget)
	{
		widget.addChild(this);
	}
	
	@Override
	public final void paintSelf(Renderer gameCanvas, int x, int y, int layer)
	{
		if (this.clipping)
		{
			gameCanvas.clipRect(this.clipLeft, this.clipTop, this.clipRight, this.clipBottom);
		}
		
		// With anchor 3 the frame is drawn at the paint origin and the text 20 px to its right;
		// any other anchor moves both left by (frame width - 150).
		int xOffset = 20;
		int yOffset = 20;
		int paintX = x + xOffset;
		
		if (this.anchor != 3)
		{
			paintX -= this.background.getWidth() - 150;
		}
		
		this.background.render(gameCanvas, paintX - xOffset, y, layer);
		
		// When a subtitle object exists, the subtitle goes at +5 and the title at +27; otherwise
		// the title alone goes at +20.
		if (this.subtitleText != null)
		{
			this.subtitleText.drawAt(gameCanvas, paintX, y + 5, layer);
			this.titleText.drawAt(gameCanvas, paintX, y + 27, layer);
		}
		else
		{
			this.titleText.drawAt(gameCanvas, paintX, y + yOffset, layer);
		}
		
		// The icon goes 1 px below the frame; for anchors other than 3 it also moves right by half
		// the frame width plus 20.
		int iconX = paintX;
		if (this.anchor != 3)
		{
			iconX = iconX + this.background.getWidth() / 2 + xOffset;
		}
		
		this.icon.render(gameCanvas, iconX, this.background.getHeight() + y + 1, layer);
		
		if (this.clipping)
		{
			gameCanvas.clear();
		}
	}
	
	/** Lays the bubble out around the text and shows it. */
	public final void show(String text)
	{
		this.setText(text);
		this.setVisible(true);
	}
	
	public final void setText(String text)
	{
		this.layoutBubble(this.posX, this.posY, text, null);
	}
	
	public final void setText(String text, String subtext)
	{
		this.layoutBubble(this.posX, this.posY, text, subtext);
	}
	
	/**
	 * Every 20 ticks nudges the bubble by a few pixels in its anchor direction.
	 */
	@Override
	public final void onUpdate(int frames)
	{
		// bobPhase cycles 0, 5, -5, 0, so with anchor 3 the bubble moves down 5, back up 5, then
		// holds for one tick; every three ticks the offsets sum to zero.
		if (this.animating && frames % 20 == 0)
		{
			this.bobPhase = this.bobPhase != 0 ? this.bobPhase == 5 ? -5 : 0 : 5;
			switch (this.anchor)
			{
				case 0:
					this.setPosition(this.getX() - this.bobPhase, this.getY());
					break;
				case 1:
					this.setPosition(this.getX() + this.bobPhase, this.getY());
					break;
				case 2:
				case 4:
				{
					this.setPosition(this.getX(), this.getY() - this.bobPhase);
					break;
				}
				case 3:
				case 5:
					this.setPosition(this.getX(), this.getY() + this.bobPhase);
					break;
			}
		}
	}
	
	@Override
	public final void setPosition(int x, int y)
	{
		// Storing the point here lets setText and refresh lay out at the current place, including
		// the offsets added by onUpdate.
		super.setPosition(x, y);
		this.posX = x;
		this.posY = y;
	}
	
	@Override
	public final int getWidth()
	{
		// Reports the background frame's size as last set by layoutBubble.
		return this.background.getWidth();
	}
	
	public final void disableClip()
	{
		this.clipping = false;
	}
	
	@Override
	public final int getHeight()
	{
		return this.background.getHeight();
	}
	
	public final void disableAnimation()
	{
		this.animating = false;
	}
	
	public final void clear()
	{
		// Nulling the subtitle lets the next title-only layout size to the title width alone; a
		// later subtitle recreates the object.
		if (this.subtitleText != null)
		{
			this.subtitleText.removeAll();
			this.subtitleText = null;
		}
		
		// After any layout, only posX is reset here; posY keeps its value.
		if (this.state == 1)
		{
			this.posX = 0;
		}
	}
	
	/** Texts last laid out, so refresh and layout can lay them out again. */
	private String shownTitle;
	private String shownSubtitle;
	
	/** Callers' names: clear drops the subtitle; setTexts lays out title and caption. */
	public final void reset()
	{
		this.clear();
	}
	
	public final void setTexts(String title, String subtitle)
	{
		// Both texts are remembered for refresh; the subtitle may be null.
		this.shownTitle = title;
		this.shownSubtitle = subtitle;
		this.setText(title, subtitle);
	}
	
	/** Attaches the bubble to the widget it floats over; see addChild. */
	public final void setTarget(Widget target)
	{
		this.addChild(target);
	}
	
	/** Clips the bubble to the rectangle (x, y, width, height) while it is drawn. */
	public final void setBounds(int x, int y, int w, int h)
	{
		this.setClip(x, y, w, h);
		this.clipping = true;
	}
	
	/** Lays the last texts out again at the bubble's current position. */
	public final void refresh()
	{
		// Does nothing until a title has been laid out once.
		if (this.shownTitle != null)
		{
			this.layoutBubble(this.posX, this.posY, this.shownTitle, this.shownSubtitle);
		}
	}
	
	public final void layout()
	{
		this.refresh();
	}
	
	/** Shows the bubble and lets it bob, or hides it. */
	public final void setActive(boolean active)
	{
		this.setVisible(active);
		// Showing the bubble also turns bobbing back on, overriding an earlier disableAnimation.
		this.animating = active;
	}
}
