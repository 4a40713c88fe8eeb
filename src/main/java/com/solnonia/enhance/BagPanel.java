/*
 * Builds a tab button for one bag prize, or a plain bag tab when the prize is null, and puts every
 * instance in one shared static button group.
 */
package com.solnonia.enhance;

import com.solnonia.config.Prize;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;

class BagPanel extends TextLabel2
{
	static final PartButtonGroup layout = new PartButtonGroup();
	final Prize bag;
	String name;
	boolean selected;
	ItemCell[] items;
	/** 宝石镶嵌页: 武将描述 */
	String description;
	/** 宝石镶嵌页: 装备列表已载入 */
	boolean loaded;

	BagPanel(Prize bag)
	{
		this.bag = bag;
		final TextLabel text = new TextLabel();
		if (bag != null)
		{
			// The rank picks the text colour from the protocol's integer table. The label exists
			// only to carry that colour.
			text.color = (Integer) ProtocolHandler.intTable.get(bag.rank);
			setTextWithColor(bag.title, text.color);
		}
		else
		{
			text.color = 0xffffff;
			setText("背包");
		}
		setAlignment((byte) 2);
		setFrameIds(3704, 2142);
		setSize(130, height);
		setGroup(layout);
	}
}
