/*
 * One leaderboard tab: it keeps its parsed rows and an UpdateThrottle that holds the version sent
 * with each 8306 request, and refreshEntries re-runs layout of the owner's list after rows are
 * added.
 */
package com.solnonia.activity2;

import com.solnonia.throttle.UpdateThrottle;
import com.solnonia.widget.TextLabel2;

import java.util.ArrayList;

/* 表示排行榜，包含两个对象RankGroup.entries保存排行榜各条记录解析数据，RankGroup.selfInfo保存排行榜版本记录 */
final class RankGroup extends TextLabel2
{
	final RankScreen owner;

	UpdateThrottle selfInfo;

	ArrayList entries;

	byte rankType;

	RankGroup(RankScreen screen, String name, byte rankType)
	{
		super(name);
		selfInfo = new UpdateThrottle();
		entries = new ArrayList();
		owner = screen;
		this.rankType = rankType;
	}

	final void refreshEntries()
	{
		owner.listView.setOrientation(1);
		owner.listView.layoutColumns(Integer.MAX_VALUE);
	}
}
