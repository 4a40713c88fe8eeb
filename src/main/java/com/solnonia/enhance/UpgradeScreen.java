/*
 * Runs the equipment upgrade page. When gear is picked it requests upgrade plans, parses the reply
 * into slot buttons cached on the selected gear and lays them out. It then sends an upgrade
 * request for the chosen plan. Plans arrive through handle8090 and results through handle8091.
 * buildLayout must run before use because it adds and positions every child widget; later calls
 * only reset. The selected field links slot clicks to the preview list, which shows the chosen
 * plan's materials.
 */
package com.solnonia.enhance;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.crafting.CraftRecipe;
import com.solnonia.crafting.Ingredient;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.inventory.ItemRepository;
import com.solnonia.inventory.ItemSlot;
import com.solnonia.inventory.RankedPlayer;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.text.HtmlTags;

/** “升级”面板 */
public final class UpgradeScreen extends SimpleWidget
{
	/** 升级方案数组 */
	private static final EquipSlot[] slots =
	{ new EquipSlot(), new EquipSlot(), new EquipSlot() };
	private boolean built;
	/** 当前装备数据 */
	RankedPlayer targetItem;

	private GridListView previewList = new GridListView();
	private GridListView slotList = new GridListView();

	private EquipSlot slotLeft = new EquipSlot();
	private EquipSlot slotMiddle = new EquipSlot();
	private EquipSlot slotRight = new EquipSlot();
	/**
	 * Each row sets the slot order for a plan count. Row 0 is for one plan and puts it in the
	 * centred slotLeft. Row 1 is for two plans and fills the middle and right positions, which
	 * hides slotLeft.
	 */
	private EquipSlot[][] layouts =
	{
		{ slotLeft, slotMiddle, slotRight },
		{ slotMiddle, slotRight, slotLeft },
		{ slotMiddle, slotLeft, slotRight } };
	/** 当前选择 */
	private EquipSlot selected;
	/** 标题文字 */
	private RichTextView titleLabel = new RichTextView();
	/** 升级按钮 */
	private TextLabel2 upgradeButton = new TextLabel2();
	private TextLabel materialLabel = new TextLabel();
	private TextLabel costLabel = new TextLabel();
	private TextLabel requiredLabel = new TextLabel();
	private TextLabel noteLabel = new TextLabel();

	/**
	 * A slot with a recipe shows its materials, and a slot without one leaves the list unchanged.
	 * Null fills the list with the three blank static slots.
	 */
	private void fillPreview(EquipSlot slot)
	{
		Ingredient ingredient;
		if (slot != null)
		{
			if (slot.slotInfo != null)
			{
				previewList.clear();
				for (int j = 0; j < slot.slotInfo.materials.length; j++)
				{
					ingredient = slot.slotInfo.materials[j];
					previewList.add(new ItemIconView(ingredient));
				}
			}
		}
		else
		{
			previewList.clear();
			for (int i = 0; i < slots.length; i++)
			{
				previewList.add(slots[i]);
			}
		}
	}

	private void arrangeSlots(EquipSlot[] data)
	{
		EquipSlot slot, pre;
		EquipSlot[] row;
		slotList.clear();
		if (data != null && data.length > 0)
		{
			// The choose-a-direction note appears only when there is more than one plan.
			noteLabel.setVisible(data.length > 1);
			selected = null;
			if (data.length < 3)
			{
				slotList.setEnabled(false);
				// One or two plans reuse the fixed slots. With two, middle gets data[0], right
				// gets data[1], left is hidden, and nothing is preselected.
				row = layouts[data.length - 1];
				for (int j = 0; j < row.length; j++)
				{
					slot = row[j];
					if (j < data.length)
					{
						slot.slotInfo = data[j].slotInfo;
						slot.setVisible(true);
					}
					else
					{
						slot.setVisible(false);
					}
					slot.setSelected(false);
				}
				// A single plan is selected at once, so the upgrade button works without a tap.
				if (data.length == 1)
				{
					selected = slotLeft;
					fillPreview(slotLeft);
				}
				else
				{
					fillPreview(null);
				}
			}
			else
			{
				slotList.setVisible(true);
				// Three or more plans go into the scrolling list with a fresh button group. The
				// plan slots themselves are placed there, not copies.
				PartButtonGroup l = new PartButtonGroup();
				for (int j = 0; j < data.length; j++)
				{
					slot = data[j];
					slot.setAlignment((byte) 2);
					slot.setGroup(l);
					slotList.add(slot);
				}
			}
		}
		else
		{
			// With no plans, only a blank slotLeft stays visible and the note is hidden.
			noteLabel.setVisible(false);
			slotList.setEnabled(false);
			for (int i = 1; i < layouts[0].length; i++)
			{
				pre = layouts[0][i];
				pre.setVisible(false);
			}
			slotLeft.slotInfo = null;
			slotLeft.setVisible(true);
		}
	}

	public final void reset()
	{
		selected = null;
		arrangeSlots(null);
		fillPreview(null);
	}

	public final void loadUpgradeData(Packet rep)
	{
		if (rep.isSuccess())
		{
			// 记录数据
			int sizeA = rep.readInt();
			int sizeB, sizeC;
			EquipSlot[] root = null;
			RankedPlayer template, material;
			EquipSlot temp;
			int count = 0;
			for (int i = 0; i < sizeA; i++)
			{
				// Reply layout per template: item id, index, power, subTier, name, then a plan
				// count. Per plan: a quantity and a material count. Per material: an id, required,
				// owned and index.
				template = Entity.current().inventory.createItem(rep.readInt());
				template.index = rep.readInt();
				template.power = rep.readShort();
				template.subTier = rep.readByte();
				template.name = rep.readString();
				sizeB = rep.readInt();
				if (root == null)
				{
					// The array is sized from the first template's plan count, so every template
					// must report the same count; 2 templates with 3 plans each fill 6 slots.
					root = new EquipSlot[sizeA * sizeB];
				}
				for (int j = 0; j < sizeB; j++, count++)
				{
					temp = new EquipSlot();
					root[count] = temp;
					temp.slotInfo = new CraftRecipe(template);
					temp.slotInfo.quantity = rep.readInt();
					sizeC = rep.readInt();
					// One extra entry is needed because index 0 holds the item being upgraded, and
					// onClick sends that entry's item id.
					temp.slotInfo.materials = new Ingredient[sizeC + 1];
					temp.slotInfo.materials[0] = new Ingredient(targetItem);
					for (int k = 1; k < temp.slotInfo.materials.length; k++)
					{
						// 载入装备
						material = ItemRepository.createItem(rep.readInt());
						temp.slotInfo.materials[k] = new Ingredient(material);
						temp.slotInfo.materials[k].required = rep.readInt();
						temp.slotInfo.materials[k].owned = rep.readInt();
						// 记录索引
						material.index = rep.readInt();
					}
				}
			}
			if (root != null)
			{
				// The slots are cached on the selected gear so refreshSource can lay them out
				// again without another request.
				GameScreen.enhancePanel.selectedGear.slots = root;
				arrangeSlots(root);
			}
		}
		else
		{
			// On failure the packet carries an error text for the overlay.
			MessageOverlay.show(rep.readString());
		}
	}

	@Override
	protected final void paintSelf(Renderer g, int offsetX, int offsetY, int anchor)
	{
		SpriteImage image = ImageCache.get(5313);
		if (image != null)
		{
			image.drawFrame(g, offsetX, offsetY, 0);
		}
	}

	final void showTitle(String text)
	{
		titleLabel.setContent(HtmlTags.parse(text, 0xffaa2f));
		// The title is re-centred horizontally after new content changes its width, and its y is
		// kept.
		titleLabel.setPosition((width - titleLabel.getWidth()) / 2, titleLabel.getY());
	}

	public final void onUpgradeDone(Packet src)
	{
		if (src.isSuccess())
		{
			reset();
			// 刷新装备栏
			GameScreen.enhancePanel.refreshSelectedGroup(true);
		}
		else
		{
			MessageOverlay.show(src.readString());
		}
	}

	public final void onClick(Widget src)
	{
		if (upgradeButton == src)
		{
			// 升级按钮
			if (selected != null)
			{
				if (selected.slotInfo != null && selected.slotInfo.materials.length > 0)
				{
					// The upgrade request sends material 0's item id, the plan template's wins
					// value and the plan quantity.
					ProtocolHandler.INSTANCE.sendRequest(selected.slotInfo.materials[0].item.id, selected.slotInfo.template.wins, selected.slotInfo.quantity);
				}
				else
				{
					MessageOverlay.show(CampMatcher.format("请选择一个#s！", new Object[] { "新装备！" }));
				}
			}
			else
			{
				MessageOverlay.show(CampMatcher.format("请选择一个#s！", new Object[] { "装备！" }));
			}
		}
		else
		{
			final Class klass = src.getClass();
			if (klass == EquipSlot.class)
			{
				EquipSlot slot = (EquipSlot) src;
				// The first tap on a slot selects it and shows its materials. A second tap on the
				// already selected slot opens its item info.
				if (selected != slot)
				{
					selected = slot;
					fillPreview(slot);
				}
				else if (slot.slotInfo != null)
				{
					// An id of 0 makes the call pass wins in place of the rank, with false as the
					// flag.
					ItemGridPanel.cellTemplate.showItemInfo(Entity.current().id, slot.slotInfo.template.id != 0, slot.slotInfo.template.id != 0 ? slot.slotInfo.template.getRank()
							: slot.slotInfo.template.wins, slot.slotInfo.template.id);
				}
			}
			else if (klass == ItemIconView.class)
			{
				RankedPlayer template = ((ItemIconView) src).item.item;
				if (template != null)
				{
					ItemGridPanel.cellTemplate.showItemInfo(Entity.current().id, template.id != 0, template.id != 0 ? template.getRank() : template.wins, template.id);
				}
			}
		}
	}

	public final void buildLayout()
	{
		SpriteImage img;
		// Children are added only once, while reset runs on every call.
		if (!built)
		{
			img = ImageCache.get(5313);
			setSize(img.getImageWidth(), img.getImageHeight());
			setSize(475, 390);

			noteLabel.setText("请选择一个装备升级方向");
			noteLabel.color = 0xffaa2f;
			noteLabel.setPosition((width - noteLabel.getWidth()) / 2, 10);
			add(noteLabel);

			titleLabel.setPosition(10, 300);
			add(titleLabel);

			// 已选择的方案
			previewList.setPosition(125, 220);
			previewList.setSize(260, 80);
			previewList.setGrid(1, Integer.MAX_VALUE, 5, 0);
			add(previewList);

			materialLabel.setPosition(230, 20);
			add(materialLabel);

			costLabel.setPosition(320, 45);
			add(costLabel);

			requiredLabel.setText("所需材料：");
			requiredLabel.setPosition(25, 245);
			add(requiredLabel);

			// 升级按钮
			upgradeButton.setFontSize(22);
			upgradeButton.setText("升级");
			upgradeButton.setFrameIds(5406, 2461);
			upgradeButton.setPosition((width - upgradeButton.getWidth()) / 2, height - upgradeButton.getHeight() - 10);
			add(upgradeButton);

			// 升级方案列表（少于等于2个方案）
			PartButtonGroup l = new PartButtonGroup();
			slotLeft.setPosition((width - slotLeft.getWidth()) / 2, 75);
			slotLeft.setAlignment((byte) 2);
			slotLeft.setGroup(l);
			slotLeft.highlighted = true;
			add((Widget) slotLeft);
			slotMiddle.setPosition(65, 75);
			slotMiddle.setAlignment((byte) 2);
			slotMiddle.setGroup(l);
			slotMiddle.highlighted = true;
			add((Widget) slotMiddle);
			slotRight.setPosition(width - slotLeft.getWidth() - 65, 75);
			slotRight.setAlignment((byte) 2);
			slotRight.setGroup(l);
			slotRight.highlighted = true;
			add((Widget) slotRight);

			// 升级方案列表（超过2个方案）
			slotList.setPosition(65, 75);
			slotList.setSize(width - 130, 90);
			slotList.setBackground(0);
			slotList.setGrid(1, Integer.MAX_VALUE, 10, 0);
			add(slotList);
			built = true;
		}
		reset();
	}

	final void refreshSource()
	{
		RankedPlayer template;
		EquipSlot[] data = GameScreen.enhancePanel.selectedGear.slots;
		// With no cached plans, this clears the preview, asks the server for plans and shows the
		// current item. The reply reaches loadUpgradeData through handle8090.
		if (data == null)
		{
			template = GameScreen.enhancePanel.selectedGear.item;
			previewList.clear();
			if (template == null)
			{
				return;
			}
			template = template == null ? Entity.current().inventory.findItem(template.id) : template;
			ProtocolHandler.INSTANCE.requestUpgradePlans(template.id);
			// loadUpgradeData reads this as material 0 of every plan.
			targetItem = template;
			if (targetItem != null)
			{
				ItemSlot slot = new ItemSlot(targetItem);
				slot.setAlignment((byte) 0);
				previewList.add(slot);
			}
		}
		else
		{
			arrangeSlots(data);
		}
	}

	public final void close()
	{
		reset();
		// Closing also empties the shared image cache after resetting the slots.
		ImageCache.clear();
	}

	/** 升级方案回复(8090) */
	public final void handle8090(Packet rep)
	{
		loadUpgradeData(rep);
	}

	/** 升级结果回复(8091) */
	public final void handle8091(Packet src)
	{
		onUpgradeDone(src);
	}

	/** 升级页中选中了装备 */
	final void onGearSelected()
	{
		refreshSource();
	}
}
