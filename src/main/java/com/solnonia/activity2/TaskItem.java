/*
 * One row of the task list, with a title and an action label placed at its right edge. TaskScreen
 * creates the rows, sets their size, then calls bind to copy a TaskDetail's id and mode into the
 * row. Tapping the row or its action label both reach submit, which sends a task packet chosen by
 * the stored mode.
 */
package com.solnonia.activity2;

import com.solnonia.dispatch.handlers.TaskPacketHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.task.TaskDetail;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextLabel;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.widget.RichTextView;

final class TaskItem extends TextLabel2
{
	final TaskScreen owner;

	private final EmptyEventListener tapListener;

	private final EventListener actionListener;

	int taskId;
	int status;
	RichTextView titleLabel;
	TextLabel actionLabel;

	TaskItem(TaskScreen screen)
	{
		tapListener = new TaskTapListener(this);
		actionListener = new TaskActionListener(this);
		owner = screen;
		addEventListener(tapListener);
		setSize(580, 48);
		titleLabel = new EntryListBase();
		titleLabel.setEnabled(false);
		actionLabel = new TextLabel();
		actionLabel.addEventListener(actionListener);
		addChild(titleLabel);
		addChild(actionLabel);
	}

	final void bind(TaskDetail detail)
	{
		taskId = detail.amount;
		status = detail.getMode();
		titleLabel.setTextFull(detail.title);
		// Centers the title vertically; with height 48 and content height 20, the title sits at y
		// 14.
		int titleY = (height - titleLabel.getContentHeight()) / 2;
		titleLabel.setPosition(5, titleY);
		String label;
		// Modes 0, 1 and any other value each pick one of three captions; the same mode later
		// chooses the packet in submit.
		if (status == 0)
		{
			label = "\u9a6c\u4e0a\u53bb\u505a";
		}
		else if (status == 1)
		{
			label = "\u53bb\u770b\u770b";
		}
		else
		{
			label = "\u63d0\u4ea4";
		}
		actionLabel.setText(label);
		// Right-aligns the label 5 pixels from the edge; it is placed after setText so the
		// placement uses the size read once the caption is set.
		int actionX = width - actionLabel.getWidth() - 5;
		int actionY = (height - actionLabel.getHeight()) / 2;
		actionLabel.setPosition(actionX, actionY);
	}

	final void submit()
	{
		// Does nothing while the task loader reports busy. Otherwise it hides the dialog UI and
		// resets the world before sending: mode 0 goes through sendToggle, modes 1 and 2 go
		// through sendSelectEntry, and other modes send nothing.
		if (!GameScreen.dungeonScreen.idleScreen.isBusy())
		{
			GameScreen.questScreen.setShown(false);
			GameScreen.world.reset();
			switch (status)
			{
				case 0:
				{
					TaskPacketHandler handler = TaskPacketHandler.instance;
					TaskPacketHandler.sendToggle(taskId, true);
					break;
				}
				case 1:
				{
					TaskPacketHandler handler = TaskPacketHandler.instance;
					TaskPacketHandler.sendSelectEntry(taskId);
					break;
				}
				case 2:
				{
					TaskPacketHandler handler = TaskPacketHandler.instance;
					TaskPacketHandler.sendSelectEntry(taskId);
					break;
				}
			}
		}
	}
}
