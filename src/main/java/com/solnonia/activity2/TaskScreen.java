/*
 * Shows two lists of task rows under two tab labels, and fills both from one server reply.
 * requestTaskPage sends the request and shows a tip dialog. addChildListener then parses the reply
 * into acceptedTasks and availableTasks, reusing existing TaskDetail objects, and redraws
 * whichever list currentTab names. showTaskList rebuilds the GridListView from a list, reusing the
 * TaskItem rows kept in taskItems, and records the shown list in currentTab so the next reply
 * reopens the same tab. Tab clicks go through TaskTabListener, which redraws from the cached lists
 * without any request.
 */
package com.solnonia.activity2;

import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.task.TaskDetail;
import com.solnonia.widget.TextLabel2;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;

import java.util.ArrayList;

/**
 * Task panel. Displays accepted and available tasks in a two-tab list,
 * each task rendered as a TaskItem row with a title and an action button.
 *
 * Both lists arrive in a single packet. Tab switching re-renders from the
 * cached lists without additional network calls.
 */
public final class TaskScreen extends SimpleWidget
{
	/**
	 * Tab captions; index i becomes the tag of tab i, which TaskTabListener maps to 0 for
	 * acceptedTasks and 1 for availableTasks.
	 */
	static final String[] TAB_NAMES = new String[]
	{
		"\u5df2\u63a5\u4efb\u52a1", "\u53ef\u63a5\u4efb\u52a1"
	};

	public ArrayList acceptedTasks;
	public ArrayList availableTasks;
	/**
	 * Row widgets reused across redraws; row i shows element i of the list last passed to
	 * showTaskList.
	 */
	ArrayList taskItems;
	PartButtonGroup tabGroup;
	private GridListView listPanel;
	
	private final EmptyEventListener clickListener = new TaskTabListener(this);;

	/**
	 * 206 means the accepted list is shown and 207 the available list; any other value, including
	 * the initial 0, is treated like 206 when a reply arrives.
	 */
	int currentTab;

	public TaskScreen()
	{
		acceptedTasks = new ArrayList(20);
		availableTasks = new ArrayList(20);
		taskItems = new ArrayList(20);
		tabGroup = new PartButtonGroup();
		listPanel = null;
		listPanel = new GridListView();
		listPanel.setPosition(180, 15);
		listPanel.setSize(580, 336);
		addChild(listPanel);
		buildTabs();
		
	}

	private void buildTabs()
	{
		// Each tab joins tabGroup so it can later be selected by index; tabs stack vertically at y
		// = i*(height+70)+95, so with a 30-pixel label tab 0 sits at 95 and tab 1 at 195.
		for (int i = 0; i < TAB_NAMES.length; i++)
		{
			TextLabel2 tab = new TextLabel2();
			tab.setFrameIds(3704, 2142);
			tab.setText(TAB_NAMES[i]);
			tab.setSize(130, tab.getHeight());
			addChild(tab);
			tab.onAttach(tabGroup);
			tab.setTag(i);
			tab.addEventListener(clickListener);
			tab.setPosition(30, i * (tab.getHeight() + 70) + 95);
		}
	}

	// ---- Network ----

	private static void requestTaskPage()
	{
		ServerManager manager = ServerManager.instance;
		manager.sendToGame(PacketSender.newPacket(6012));
		TipDialog.show();
	}

	/**
	 * Reads a short count, then count records of int id, string title and byte mode for accepted
	 * tasks, then the same layout for available tasks, so the read order must match the packet.
	 * Existing TaskDetail objects are overwritten in place and only the shortfall is allocated.
	 */
	public final void addChildListener(Packet packet)
	{
		short count = packet.readShort();
		for (int i = 0; i < count; i++)
		{
			TaskDetail detail;
			if (i < acceptedTasks.size())
			{
				detail = (TaskDetail)acceptedTasks.get(i);
			}
			else
			{
				detail = new TaskDetail();
				acceptedTasks.add(detail);
			}
			detail.amount = packet.readInt();
			detail.title = packet.readString();
			detail.setMode(packet.readByte());
		}

		// Trims surplus entries from the end: with 5 cached and count 3, index 4 and then index 3
		// are removed.
		if (acceptedTasks.size() > count)
		{
			int size = acceptedTasks.size();
			while (--size >= count)
			{
				acceptedTasks.remove(size);
			}
		}

		short availableCount = packet.readShort();
		for (int i = 0; i < availableCount; i++)
		{
			TaskDetail detail;
			if (i < availableTasks.size())
			{
				detail = (TaskDetail)availableTasks.get(i);
			}
			else
			{
				detail = new TaskDetail();
				availableTasks.add(detail);
			}
			detail.amount = packet.readInt();
			detail.title = packet.readString();
			detail.setMode(packet.readByte());
		}

		if (availableTasks.size() > availableCount)
		{
			int size = availableTasks.size();
			while (--size >= availableCount)
			{
				availableTasks.remove(size);
			}
		}
		// Reopens the tab recorded by the last showTaskList; an unset value falls back to the
		// accepted list.
		switch (currentTab)
		{
			case 206:
				tabGroup.getButton(0).setSelected(true);
				showTaskList(acceptedTasks);
				break;
			case 207:
				tabGroup.getButton(1).setSelected(true);
				showTaskList(availableTasks);
				break;
			default:
				tabGroup.getButton(0).setSelected(true);
				showTaskList(acceptedTasks);
				break;
		}
		
	}

	// ---- Rendering ----

	@Override
	public final void paintSelf(Renderer renderer, int x, int y, int z)
	{
		ActivityScreen screen = GameScreen.activityScreen;
		// Draws the frame through the shared activityScreen screen, inset 20 pixels and 40 pixels
		// shorter than this widget.
		screen.drawFrame(renderer, x + 20, y + 20, height - 40);
	}

	final void showTaskList(ArrayList list)
	{
		listPanel.removeAllChildren();
		// An empty list clears the panel and records the tab, but selects no tab button and adds
		// no rows.
		if (TextUtil.isEmpty(list))
		{
			if (list == acceptedTasks)
			{
				currentTab = 206;
			}
			else if (list == availableTasks)
			{
				currentTab = 207;
			}
		}
		else
		{
			if (list == acceptedTasks)
			{
				tabGroup.getButton(0).setSelected(true);
				currentTab = 206;
			}
			else if (list == availableTasks)
			{
				tabGroup.getButton(1).setSelected(true);
				currentTab = 207;
			}
			int size = list.size();
			boolean alt = false;
			for (int index = 0; index < size; index++)
			{
				// alt flips on each row, so rows 0, 2 and 4 get stripe 1 and the 2590 background
				// frame, while odd rows pass -1 as the first frame id.
				alt = !alt;
				int stripe = alt ? 1 : 0;
				TaskDetail detail = (TaskDetail)list.get(index);
				TaskItem taskItem;
				if (index < taskItems.size())
				{
					taskItem = (TaskItem)taskItems.get(index);
				}
				else
				{
					taskItem = new TaskItem(this);
					taskItems.add(taskItem);
				}
				if (stripe != 0)
				{
					taskItem.setFrameIds(2590, 3617);
				}
				else
				{
					taskItem.setFrameIds(-1, 3617);
				}
				taskItem.setSize(580, 48);
				// Rows are re-added after removeAllChildren above; bind then places the title and
				// the action text using the 580x48 size just set.
				listPanel.addChild(taskItem);
				taskItem.bind(detail);
			}
			// Drops cached rows beyond the new list length, so taskItems never keeps more rows
			// than the last list shown.
			if (taskItems.size() > size)
			{
				int extraIndex = taskItems.size();
				while (--extraIndex >= size)
				{
					taskItems.remove(extraIndex);
				}
			}
			listPanel.setOrientation(1);
			listPanel.layoutColumns(100);
		}
	}

	public final void selectTab(int tab)
	{
		// The tab value is stored before the request so the reply, handled in addChildListener,
		// reopens this tab; every value leads to requestTaskPage.
		currentTab = tab;
		switch (currentTab)
		{
			case 206:
				requestTaskPage();
				break;
			case 207:
				requestTaskPage();
				break;
			default:
				requestTaskPage();
				break;
		}
		
	}
}
