/*
 * Shows a top-level confirm dialog for a new skill, with replace and cancel buttons that act on
 * the owning enhance panel. showNewSkill fills the texts, sizes the box to the description and
 * centres it. onHit then picks the action from the owner's current tab.
 */
package com.solnonia.enhance;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

final class SkillLearnDialog extends WidgetNode
{
	/** 强化面板引用 */
	final EnhancePanel owner;
	/** 技能名称 */
	private TextLabel nameLabel = new TextLabel("技能名字");
	private RichTextView descLabel = new RichTextView();
	/** 替换按钮 */
	private SpriteWidget replaceButton = new SpriteWidget();
	private SpriteWidget cancelButton = new SpriteWidget();

	SkillLearnDialog(final EnhancePanel owner)
	{
		super();
		this.owner = owner;
		setSize(300, 120);
		setTopLevel(true);
		// 替换按钮
		replaceButton.setText("替换");
		replaceButton.setBackground(3704);
		replaceButton.setStateFrame(2142, PartButton.STATE_PRESSED);
		add(replaceButton);
		// 取消按钮
		cancelButton.setText("取消");
		cancelButton.setBackground(3704);
		cancelButton.setStateFrame(2142, PartButton.STATE_PRESSED);
		add(cancelButton);
		add(nameLabel);
		add(descLabel);
	}

	/**
	 * The byte argument is ignored. This constructor only delegates to the other one.
	 */
	SkillLearnDialog(final EnhancePanel owner, final byte b)
	{
		this(owner);
	}

	@Override
	public final void onHide()
	{
	}

	@Override
	public final void onHit(final Widget src, final TouchEvent event)
	{
		// On the smelt tab, replace sends the current entity id with the selected gear's rank and
		// id. It shows a warning when nothing is selected, and the dialog closes either way.
		if (owner.currentTab == owner.smeltTab)
		{
			if (replaceButton == src)
			{
				ItemCell selected = owner.selectedGear;
				if (selected != null)
				{
					ProtocolHandler.INSTANCE.sendRequest2(Entity.current().id, selected.item.getRank(), selected.item.id);
				}
				else
				{
					MessageOverlay.show("请选择一个装备！");
				}
				super.setShown(false);
			}
		}
		else if (owner.currentTab == owner.transferTab)
		{
			// On the transfer tab the owner performs the replacement itself.
			if (replaceButton == src)
			{
				EnhancePanel.handleSkillReplace(owner);
				super.setShown(false);
			}
		}
		// Cancel closes the dialog on any tab.
		if (cancelButton == src)
		{
			super.setShown(false);
		}
	}

	@Override
	protected final void paintSelf(Renderer g, int offsetX, int offsetY, int anchor)
	{
		SpriteImage img;
		ImageCache.ensureLoaded();
		img = ImageCache.get(2888);
		// The frame is stretched to the dialog's current size, which showNewSkill sets.
		if (img != null)
			img.drawFrameBasic(g, offsetX, offsetY, width, height);
	}

	public final void showNewSkill(String name, final String desc)
	{
		nameLabel.setText("新技能：" + name);
		descLabel.setWrappedText(TextMetrics.getDefault(), desc, 300);
		// The height is the wrapped description plus 50 and 40 pixels for the title and buttons,
		// so a 60-pixel description gives a 350 × 150 box.
		setSize(350, descLabel.getHeight() + 50 + 40);
		nameLabel.setPosition((width - nameLabel.getWidth()) >> 1, 10);
		descLabel.setPosition((width - descLabel.getWidth()) >> 1, 40);
		// The buttons sit 20 pixels on each side of the centre line and 10 pixels above the bottom
		// edge.
		replaceButton.setPosition((width >> 1) - replaceButton.getWidth() - 20, height - replaceButton.getHeight() - 10);
		cancelButton.setPosition((width >> 1) + 20, height - cancelButton.getHeight() - 10);
		super.showCentered();
	}
}
