/*
 * Yes/no dialog on top of MessageDialog that reports to a ConfirmCallback and can offer a remind
 * checkbox below the message. Once that box is ticked, show skips the dialog and confirms straight
 * away.
 */
package com.solnonia.ui;

import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

public final class ConfirmDialog extends MessageDialog
{
	private ConfirmCallback listener;
	private SpriteWidget checkBox = new SpriteWidget();
	TextLabel remindLabel = new TextLabel("以后不再提醒");
	private final boolean showRemind;
	
	public ConfirmDialog()
	{
		this(true);
	}
	
	public ConfirmDialog(boolean showRemind)
	{
		this.showRemind = showRemind;
	}
	
	@Override
	public final void onHit(Widget source, TouchEvent event)
	{
		if (source == this.checkBox)
		{
			this.checkBox.setChecked(!this.checkBox.isChecked());
		}
		else if (source == this.leftBubble)
		{
			if (this.listener != null)
			{
				this.listener.onConfirm(this);
			}
			
			super.setShown(false);
		}
		else if (source == this.rightBubble)
		{
			// Denying unticks the box, so the question is asked again next time.
			this.checkBox.setChecked(false);
			
			if (this.listener != null)
			{
				this.listener.onDeny();
			}
			
			super.setShown(false);
		}
	}
	
	public final void show(String title, String message, ConfirmCallback listener)
	{
		// message must be non-empty because its first char is read, and a leading '<' turns on the
		// third setContent flag. The stored listener is replaced only on this branch.
		if (!this.checkBox.isChecked())
		{
			this.setPositiveButton("是", this);
			this.setNegativeButton("否", this);
			this.setContent(title, message, message.charAt(0) == '<');
			this.listener = listener;
		}
		else if (listener != null)
		{
			listener.onConfirm(this);
		}
	}
	
	@Override
	public final void onShow()
	{
		super.onShow();
		this.checkBox.setImage(3035);
		this.checkBox.setCheckImage(2409, SpriteWidget.STYLE);
		
		// The remind row goes under the current content: the label sits 5 px right of the box
		// image, the row is centred 10 px below the old height, and the dialog grows 60 px taller.
		if (this.showRemind)
		{
			this.remindLabel.setPosition(this.checkBox.getWidth() + 5, 0);
			this.checkBox.addAnchored(this.remindLabel, 8);
			this.checkBox.setSize(this.checkBox.getWidth() + this.remindLabel.getWidth() + 5, this.checkBox.getHeight());
			this.checkBox.setPosition((this.width - this.checkBox.getWidth()) / 2, this.height + 10);
			this.addChild(this.checkBox);
			this.setSize(this.width, this.height + 60);
		}
		else
		{
			// Without the remind row the box is unticked here, so show never skips this dialog.
			this.checkBox.setChecked(false);
		}
		
		this.center();
	}
	
	@Override
	public final void setShown(boolean shown)
	{
		if (!shown)
		{
			if (this.listener != null)
			{
				this.listener.onCancel();
			}
			
			super.setShown(false);
		}
		else
		{
			super.setShown(true);
		}
	}
	
	public final boolean isChecked()
	{
		return this.checkBox.isChecked();
	}
}
