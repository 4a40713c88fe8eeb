/*
 * Modal reward popup. open shows one reward with a caller's button text and listener; setRewards
 * shows a list read from a packet with the default button. Both fill a one-column GridListView
 * with RewardItem rows, size the dialog around it, restart sprite effect 31 and show the dialog
 * centred. Painting dims the screen, draws the frame and heading, then draws the rows with the
 * effect on top. confirm and reload set the button back to closing this dialog.
 */
package com.solnonia.ui;

import com.solnonia.config.Entity;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

public final class RewardDialog extends WidgetNode
{
	TextLabel2 okButton = null;
	SpritePlayer effect = null;
	boolean opened = false;
	private GridListView layout = new GridListView();
	
	public RewardDialog()
	{
		addChild(layout);
		setLayerIndex(3);
	}
	
	public final void open(int rewardId, String rewardName, String confirmText, EventListener listener)
	{
		// The button is created only once; later calls change just its text and listener.
		if (this.okButton == null)
		{
			this.okButton = new TextLabel2(confirmText);
			this.addChild(this.okButton);
		}
		
		this.okButton.setText(confirmText);
		this.okButton.reset();
		this.okButton.setListener(listener);
		
		layout.removeAll();
		
		RewardItem item = new RewardItem(this);
		item.setItem(rewardId, rewardName);
		layout.addChild(item);
		
		layout.setColumns(1);
		layout.arrange(1000, 1, 10, 10);
		
		// Lists taller than 200 px are cut to 200 px at content width; shorter lists fit their
		// content.
		if (layout.getContentHeight() > 200)
		{
			layout.setSize(layout.getContentWidth(), 200);
		}
		else
		{
			layout.fitContent();
		}
		
		// For example, a 180 x 120 list and a 40 px button give a 280 x 260 dialog, with the list
		// at (50, 50) and the button at y 205.
		setSize(layout.getWidth() + 100, layout.getHeight() + this.okButton.getHeight() + 100);
		layout.setPosition((width - layout.getWidth()) / 2, 50);
		this.okButton.setPosition((width - this.okButton.getWidth()) / 2, height - this.okButton.getHeight() - 15);
		
		if (effect == null)
		{
			effect = new SpritePlayer();
		}
		
		// Each showing restarts the effect at frame 0, so paintChildren plays it again.
		effect.load(31);
		effect.finished = false;
		effect.setFrame(0);
		
		this.showCentered();
	}
	
	public final void setRewards(DataReader rewards)
	{
		// While the current entity's posX is below 21, nothing is shown and the packet is not
		// read.
		if (Entity.current().posX < 21)
		{
			return;
		}
		
		// Unlike open, an existing button keeps its text and listener here; reload or confirm
		// resets them.
		if (this.okButton == null)
		{
			this.okButton = new TextLabel2("确定");
			this.addChild(this.okButton);
		}
		
		layout.removeAll();
		
		// Records: a byte count, then for each reward an int id and a string name. A count of zero
		// or below adds no rows.
		for (byte i = 0, count = rewards.readByte(); i < count; i++)
		{
			RewardItem item = new RewardItem(this);
			item.setItem(rewards.readInt(), rewards.readString());
			layout.addChild(item);
		}
		
		layout.setColumns(1);
		layout.arrange(1000, 1, 10, 10);
		
		if (layout.getContentHeight() > 200)
		{
			layout.setSize(layout.getContentWidth(), 200);
		}
		else
		{
			layout.fitContent();
		}
		
		setSize(layout.getWidth() + 100, layout.getHeight() + this.okButton.getHeight() + 100);
		layout.setPosition((width - layout.getWidth()) / 2, 50);
		this.okButton.setPosition((width - this.okButton.getWidth()) / 2, height - this.okButton.getHeight() - 15);
		
		if (effect == null)
		{
			effect = new SpritePlayer();
		}
		
		effect.load(31);
		effect.finished = false;
		effect.setFrame(0);
		
		this.showCentered();
	}
	
	@Override
	public final void onHit(Widget widget, TouchEvent event)
	{
		// Only events routed to this dialog, such as those from a button whose listener confirm
		// set to this, close it.
		if (widget == this.okButton)
		{
			this.setShown(false);
		}
	}
	
	@Override
	protected final void paintSelf(Renderer gameCanvas, int x, int y, int layer)
	{
		int originalStrokeWidth = gameCanvas.getStrokeWidth();
		gameCanvas.setColor(0);
		// Fills the whole screen with colour 0 before the frame; stroke width 150 is set just for
		// this fill and restored right after.
		gameCanvas.setStrokeWidth(150);
		gameCanvas.fillRect(0, 0, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());
		gameCanvas.setStrokeWidth(originalStrokeWidth);
		
		SpriteImage frame = ImageCache.get(2888);
		if (frame != null)
		{
			frame.drawFrameBasic(gameCanvas, x, y, width, height);
		}
		gameCanvas.setColor(16777215);
		gameCanvas.setPalette(TextMetrics.getDefault());
		// The heading's x comes from EngineDispatcher.getLoadingX minus two text sizes, not from
		// this dialog's x.
		gameCanvas.drawText("恭喜你获得", EngineDispatcher.getLoadingX() - TextMetrics.getDefault().getTextSize() * 2, y + 10, 0);
		
		SpriteImage lineImage = ImageCache.get(2161);
		if (lineImage != null)
		{
			lineImage.drawFrame(gameCanvas, (this.getWidth() - lineImage.getImageWidth()) / 2 + x, y + 10 + TextMetrics.getDefault().getLineHeight() + 5, 0);
			// One divider goes under the heading and another 70 px above the bottom edge.
			lineImage.drawFrame(gameCanvas, (this.getWidth() - lineImage.getImageWidth()) / 2 + x, height + y - 70, 0);
		}
	}
	
	@Override
	protected final void paintChildren(Renderer gameCanvas, int x, int y, int layer)
	{
		super.paintChildren(gameCanvas, x, y, layer);
		
		// The effect is drawn after the children so it covers them, centred, and moves one frame
		// per paint until finished. It is created by open or setRewards, so one of them must run
		// before painting.
		if (!effect.finished)
		{
			effect.draw(gameCanvas, width / 2 + x, height / 2 + y);
			effect.nextFrame();
		}
	}
	
	@Override
	public final void onHide()
	{
	}
	
	/** The guide's name for {@link #isVisible()}. */
	public final boolean isShowing()
	{
		return isVisible();
	}
	
	public final void confirm()
	{
		this.okButton.reset();
		this.okButton.setText("确定");
		this.okButton.setListener(this);
	}
	
	/**
	 * Puts the OK button back to its own "确定" action after a caller's listener has run; a dialog
	 * never shown has no button yet and nothing to put back.
	 */
	public final void reload()
	{
		if (this.okButton != null)
			this.confirm();
	}
}
