/*
 * Drives a two-tab gem screen: on the inlay tab the player picks a general, then one of its
 * equipment cells, then a gem from the inventory, and on the synthesis tab the player picks a gem
 * and a count to merge. onHit turns each tap into a ProtocolHandler request, and the server
 * replies come back through the handleNNNN methods to the on...Received and on...Result readers,
 * which parse the DataReader in a fixed field order and redraw. The taps and replies share the
 * selection fields (selectedGeneral, selectedEquip, selectedSlot, selectedItem), stock and the
 * unequipping flag. onShow must run first, since it builds the layout once and assigns the label,
 * icon and count widgets that the redraw methods write to.
 */
package com.solnonia.enhance;
import com.cyvolia.kvm.engine.widget.ImageView;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.config.Prize;
import com.solnonia.dispatch.handlers.ItemListPacketHandler;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.inventory.ItemSlot;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.inventory.RankedPlayer;
import com.solnonia.network.GameScreen;
import com.solnonia.guide.TaskManager;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.IconPanel;
import com.solnonia.widget.TextButton;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.FlowGroup;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.Arrays;
import java.util.List;

/**
 * Each reply reader takes the DataReader positioned just after the packet header and must consume
 * fields in exactly the order shown, or every later field is misread.
 */
public final class GemInlayScreen extends WidgetNode {

	// 确认镶嵌选中的宝石
	final class RefreshHandler extends EmptyEventListener {

		private RefreshHandler() {
		}

		/**
		 * Passed as clickHandler into the tip shown for an inventory gem on the inlay tab, so
		 * confirming that tip's action button sends the inlay request.
		 */
		public void onHit(Widget src, TouchEvent event) {
			inlaySelectedGem();
		}

	}

	// 确认卸载选中的宝石
	final class CloseHandler extends EmptyEventListener
	{

	    /**
	     * Passed as unequipCallback into the tip for a filled gem slot; it finds the first slot
	     * whose value equals the selected slot's value and requests a single unload of that index
	     * (flag false). With nothing selected it returns without sending anything.
	     */
	    public void onHit(Widget src, TouchEvent event)
	    {
	        if (selectedEquip == null || selectedEquip.gemBlock == null || selectedSlot == null)
	            return;
	        Attribute assetwrapper[] = selectedEquip.gemBlock.gems;
	        for (int j = 0; j < assetwrapper.length; j++)
	        {
	            if (assetwrapper[j] != null && assetwrapper[j].value == selectedSlot.value)
	            {
	                requestUnload(false, j);
	                return;
	            }
	        }
	    }
	}
	
	/**
	 * Static, so the upward shift of the count label and equipment icon in onShow is applied at
	 * most once for the class, even if another instance builds its layout later.
	 */
	private static boolean layoutAdjusted = false;

	/**
	 * Only creates the widgets; sizes, positions and form lookups wait for the first onShow, which
	 * needsInit = true triggers. maxLevel stays 1 until an equipment list reply overwrites it.
	 */
	public GemInlayScreen() {
		this.generalSelector = new ConfirmDialog();
		this.stock = new SlotState();
		this.clickHandler = new RefreshHandler();
		this.maxLevel = 1;
		this.unequipping = false;
		this.unequipCallback = new CloseHandler();
	    closeButton = new SpriteWidget(); // 关闭按钮
	    unequipButton = new TextButton();  // 一键卸宝按钮
	    needsInit = true;
	    equipList = new GridListView();
	    generalList = new AttributeLabelPanel();
	    equipPanel = new FlowGroup((byte) 1);
	    slotButtons = new SpriteWidget[6];
	    action_label = "镶嵌";
	    actionButtons = new SpriteWidget[6];
	    confirmButton = new IconPanel();
	    batchSynthButton = new IconPanel();
	    leftPanel = new SimpleWidget();
	    rightPanel = new SimpleWidget();
	    this.inlayButton = new TextButton("镶嵌");
	    this.synthButton = new TextButton("合成");
	}

	/**
	 * Set by an inventory gem tap on either tab; cleared by resetSynthesis and on every onShow.
	 */
	RankedPlayer selectedItem; // 选中的宝石
	/**
	 * Set when an equipment cell is tapped; its gemBlock stays null until the gem data reply
	 * arrives.
	 */
	ItemCell selectedEquip; // 目标装备栏
	
	private final SpriteWidget closeButton; // 关闭按钮
	private final TextButton unequipButton; // 一键卸宝按钮
	private boolean ready; // 服务器返回的状态标记
	private boolean needsInit; // 是否需要初始化
	private SpriteWidget levelBar; // 装备图标
	private GridListView equipList; // 武将列表
	/**
	 * The entry whose equipment is shown; a null-prize entry stands for the current entity itself
	 * (see loadSelectedGeneral).
	 */
	private BagPanel selectedGeneral; // 武将列表中选中的项
	private final AttributeLabelPanel generalList; // 武将的装备列表
	final FlowGroup equipPanel; // 镶嵌/合成分页
	private final SpriteWidget[] slotButtons; // 宝石图标
	private TextLabel statusText; // 武将描述
	private TextLabel infoText; // 装备宝石数
	/**
	 * Matched against gems by value, not by index, both in CloseHandler and in the single-unload
	 * branch of onUnloadResult.
	 */
	Attribute selectedSlot; // 选中的当前宝石
	private String action_label; // 宝石提示按钮文字
	/**
	 * Indices by use in onHit: 0 and 1 show the chosen gem, 2 shows the result, 3 is minus one, 4
	 * is plus one, 5 sets the maximum.
	 */
	private final SpriteWidget[] actionButtons; // 合成数控件
	private TextField countInput; // 合成数量
	private final IconPanel confirmButton; // 确定按钮
	private final IconPanel batchSynthButton; // 合成全部宝石按钮
	public final Widget leftPanel; // 左侧背包
	public final Widget rightPanel; // 右侧背包
	TextButton inlayButton; // 镶嵌分页按钮
	private TextButton synthButton; // 合成分页按钮
	private ConfirmDialog generalSelector; // 一键全部合成确认框
	/**
	 * Holds the last synthesis-count reply: value is the result id used for its tip, range its
	 * icon, stage the maximum count; stage above zero enables the count buttons.
	 */
	private SlotState stock; // 选中的合成物品信息

	private final RefreshHandler clickHandler; // 镶嵌确认回调
	private byte maxLevel; // 最大等级
	/**
	 * Raised just before an unload-all request so the reply clears every slot instead of removing
	 * one gem.
	 */
	boolean unequipping; // 是否为一键卸宝
	EventListener unequipCallback; // 卸载确认框选择之后执行的方法


	// 镶嵌宝石请求
	void inlaySelectedGem() {
		// Acts only while the inlay tab is selected and a gem has been chosen; otherwise the tap
		// is ignored silently.
		PartButton selectedTab = equipPanel.getSelectedTab().widget;
		if (selectedItem != null && inlayButton == selectedTab) {
			if (selectedEquip != null) {
				Attribute[] gems = selectedEquip.gemBlock.gems;
				// The equipment is full when the filled count equals the slot count; for example 2
				// of 3 slots filled passes, 3 of 3 shows the full message.
				if (selectedEquip.gemBlock.count != gems.length) {
					for (int i = 0; i < gems.length; i++) {
						Attribute gem = gems[i];
						// A gem whose grade equals the kind of any installed gem is refused; kind
						// is filled from the server in readEquipGems and from grade in
						// onInlayResult.
						if (gem != null && gem.kind == selectedItem.grade) {
							MessageOverlay.show("不能镶嵌相同的宝石！");
							return;
						}
					}
					// The slot is only filled locally once onInlayResult reports success.
					ProtocolHandler.INSTANCE.requestInlay(Entity.current().id, selectedEquip.item.getTemplateId(), selectedEquip.item.id, selectedItem.id);
					return;
				}
				MessageOverlay.show("装备已镶满宝石！");
			} else {
				MessageOverlay.show("请选择一个装备！");
			}
		}
	}

	/**
	 * A null cell blanks the icon, the count label and all six slot buttons.
	 */
	private void showEquipGems(ItemCell equipslotcell) {
		if (equipslotcell != null) {
			// 设置装备图标
			this.levelBar.setIcon(equipslotcell.item.index, SpriteWidget.DEFAULT_MODE);
			// 设置宝石图标
		    SpriteWidget [] btns = this.slotButtons;
		    // The count is rebuilt from the array on each redraw, so it stays right after local
		    // edits made by onInlayResult and onUnloadResult.
		    equipslotcell.gemBlock.count = 0;
		    int l = 0;
		    while (l < btns.length) {
		        SpriteWidget button = btns[l];
		        // Buttons past the equipment's slot count are blanked; with 4 slots, buttons 4 and
		        // 5 stay empty.
		        if (l >= equipslotcell.gemBlock.gems.length || equipslotcell.gemBlock.gems[l] == null) {
		        	button.setIcon(-1, SpriteWidget.DEFAULT_MODE);
			        button.userData = null;
		        } else {
		            Attribute bag_slot_content = equipslotcell.gemBlock.gems[l];
		            if (bag_slot_content != null) {
		            	button.setIcon(bag_slot_content.range, SpriteWidget.DEFAULT_MODE);
				        // userData keeps the Attribute so a later tap on the button can recover
				        // which gem it shows.
				        button.userData = bag_slot_content;
		                equipslotcell.gemBlock.count++;
		            }
		        }
		        l++;
		    }
			
			// 显示宝石数量
			this.infoText.setText(("宝石数:" + equipslotcell.gemBlock.count + "/" + equipslotcell.gemBlock.gems.length));
		} else {
	    	this.levelBar.setIcon(-1, SpriteWidget.DEFAULT_MODE);
	    	this.infoText.setText("");
	        SpriteWidget[] abutton = this.slotButtons;
	        for (int j = 0; j < abutton.length; j++) {
	        	SpriteWidget button = abutton[j];
	        	button.setIcon(-1, SpriteWidget.DEFAULT_MODE);
		        button.userData = null;
	        }
		}
	}

	// 读取镶嵌栏装备信息
	private void readEquipGems(ItemCell equipslotcell, DataReader datainputstream) {
	    // Reads the slot count byte, then the filled count byte, then for each filled slot a kind
	    // byte, value int and range int; for bytes 4 and 2, two records are read and slots 2 and 3
	    // stay null.
	    equipslotcell.gemBlock = new AttributeBlock();
	    byte byte0 = datainputstream.readByte();
	    equipslotcell.gemBlock.count  = datainputstream.readByte();
	    equipslotcell.gemBlock.gems  = new Attribute[byte0];
	    for (int j = 0; j < equipslotcell.gemBlock.gems.length; j++) {
	        if (j < equipslotcell.gemBlock.count ) {
	            Attribute assetwrapper = equipslotcell.gemBlock.gems[j] = new Attribute();
	            assetwrapper.kind = datainputstream.readByte();
	            assetwrapper.value = datainputstream.readInt();
	            assetwrapper.range = datainputstream.readInt();
	        } else {
	            equipslotcell.gemBlock.gems[j] = null;
	        }
	    }
	    // Redraws the currently selected equipment, which can differ from the cell just filled,
	    // for example while a whole equipment list is being read; with no selection the slots are
	    // cleared.
	    this.showEquipGems(this.selectedEquip);
	}

	// 显示武将的装备列表
	private void showGeneralEquips(BagPanel generalcell) {
		if (generalcell != null) {
			// The cells share the static ItemCell.layout group, so its old members and selection
			// are dropped before this general's cells join it.
			this.generalList.clearItems();
			ItemCell.layout.clearSelection();
			ItemCell.layout.clear();

		    for (int i = 0; i < generalcell.items.length; i++) {
		    	ItemCell cell = generalcell.items[i];
		        // Cells are stacked with a one-pixel gap: with height 40 they sit at y 0, 41, 82
		        // and so on.
		        cell.setPosition(0, (cell.getHeight() + 1) * i);
		        cell.setGroup(ItemCell.layout);
		        this.generalList.addItem(cell);
		    }

		    this.generalList.layoutItems(Integer.MAX_VALUE, 1, this.generalList.getWidth(), 0);
		    this.statusText.setText(generalcell.description);
		} else {
			this.statusText.setText("");
		}
	}
	
	// 读取武将描述
	private static void readGeneralDescription(BagPanel generalcell, DataReader datainputstream) {
		// Reads a count byte and that many strings, each followed by two spaces; a count of zero
		// leaves an empty description.
		byte byte0 = datainputstream.readByte();
		String prizes = "";
		for (int i = 0; i < byte0; i++) {
			prizes += datainputstream.readString() + "  ";
		}
		generalcell.description = prizes;
	}
	
	// 显示描述
	private void showDescription(String s) {
		if (s != null)
			this.statusText.setText(s);
		else {
			this.statusText.setText("");
		}
	}

	// 卸载宝石请求
	private void requestUnload(boolean flag, int j) {
		// flag true with index 0 asks for all gems to be removed; flag false with a slot index
		// removes one gem. Nothing is sent without a selected equipment.
		if (selectedEquip != null) {
			ProtocolHandler.INSTANCE.requestUnload(Entity.current().id, selectedEquip.item.getTemplateId(), selectedEquip.item.id, flag, j);
		}
	}

	// 合成宝石结果
	public static void onSynthesizeAllResult(DataReader datainputstream) {
		if (datainputstream.readBoolean()) {
            MessageOverlay.show("合成宝石成功！");
            ProtocolHandler.INSTANCE.readTableUpdates(datainputstream);
        } else {
            MessageOverlay.show(datainputstream.readString());
        }
	}
	
	// 加载选中武将的装备
	private void loadSelectedGeneral() {
	    // The first visit sends a request and onGeneralEquipsReceived later sets loaded; later
	    // visits redraw the cached cells. A null selection falls through to the message.
	    if (selectedGeneral != null && !selectedGeneral.loaded) {
	    	Prize prize = selectedGeneral.bag;
	    	if (prize != null) {
	    		// A real entry sends its prize's timestamp, special and value with flag true; the
	    		// trailing null entry sends the current entity id with false, false, 0.
	    		ProtocolHandler.INSTANCE.requestGeneralEquips(prize.timestamp, true, prize.special, prize.value);
	    	} else {
	    		ProtocolHandler.INSTANCE.requestGeneralEquips(Entity.current().id, false, false, 0L);
	    	}
	    } else {
	        if (selectedGeneral != null)
	            showGeneralEquips(selectedGeneral);
	        else
	            MessageOverlay.show("请选择一个武将！");
	    }
	}

	
	// 合成初始化
	private void resetSynthesis() {
	    // Clears only the two source icons and the result icon; the minus, plus and maximum
	    // buttons keep their sprites. actionButtons and countInput must already have been assigned
	    // by onShow.
	    for (int i = 0; i <= 2; i++) {
	        actionButtons[i].spriteId = -1;
	    }
	    selectedItem = null;
	    countInput.setText("");
	    stock.reset();
	}
	
	// 读取镶嵌栏装备信息
	public final void onEquipGemsReceived(DataReader datainputstream) {
		// With no equipment selected, the reply is left unread.
		if (selectedEquip == null) {
			return;
		}
		if (datainputstream.readBoolean()) {
			readEquipGems(selectedEquip, datainputstream);
		} else {
			MessageOverlay.show(datainputstream.readString());
		}
	}

	@Override
	public final void onHit(Widget widget, TouchEvent point) {

		// Tab buttons, form widgets, list entries and the confirm dialog all report taps here; the
		// branches below tell them apart by identity and by exact class.
		if (this.closeButton.equals(widget))
			setShown(false);
		else if (unequipButton == widget) {
			// Sends the unload-all request only when the equipment has something to remove; the
			// flag is set first so onUnloadResult knows which mode replied.
			if (selectedEquip != null && !selectedEquip.isEmpty()) {
				unequipping = true;
				requestUnload(true, 0);
			}
		}
		else {
			
		    if (inlayButton == widget) {
		        stock.reset();
		        // The same inventory panel is placed in the left panel when the inlay tab opens
		        // and in the right panel when the synthesis tab opens, each time with that tab's
		        // size and grid settings.
		        ItemGridPanel itemgridpanel = GameScreen.inventoryScreen.getItemPanel(10003);
		        if (itemgridpanel != null) {
		            itemgridpanel.reset();// 重置状态
		            leftPanel.addComponent(itemgridpanel); // 放至左边panel
		            itemgridpanel.setPosition(0, 0);
		            itemgridpanel.setSize(leftPanel.getWidth(), leftPanel.getHeight());
		            itemgridpanel.setSelectMode(1); // 默认选中
		            itemgridpanel.layoutItems(0x7fff, 5, 13, 5);
		        }
		    } else if (synthButton == widget) {
		    	resetSynthesis(); // 合成初始化
		        ItemGridPanel itemgridpanel = GameScreen.inventoryScreen.getItemPanel(10003);
		        if (itemgridpanel != null) {
		            itemgridpanel.reset();// 重置状态
		            rightPanel.addComponent(itemgridpanel); // 放至右边panel
		            itemgridpanel.setPosition(0, 0);
		            itemgridpanel.setSize(rightPanel.getWidth(), rightPanel.getHeight());
		            itemgridpanel.setSelectMode(1); // 默认选中
		            itemgridpanel.layoutItems(0x7fff, 8, 15, 5);
		        }
		    }
		    // Routing uses exact class equality, so subclasses of BagPanel, ItemCell or ItemSlot
		    // fall through these branches.
		    Class class1 = widget.getClass();
		    PartButton selectedTab = equipPanel.getSelectedTab().widget;
		    if (inlayButton == selectedTab) {
		    	action_label = "镶嵌";
		        if (class1 == BagPanel.class) {
		        	selectedGeneral = (BagPanel) widget;
		        	loadSelectedGeneral();
		        } else if (class1 == ItemCell.class) {
		        	ItemCell equipslotcell = (ItemCell) widget;
		            // Tapping the equipment that is already selected shows its tip instead of
		            // reloading it.
		            if (selectedEquip == equipslotcell)
		                ItemGridPanel.cellTemplate.showTip(Entity.current().id, true, equipslotcell.item.getTemplateId(), equipslotcell.item.id);
		            selectedEquip = equipslotcell;
		            // Gem data is requested once per cell; the reply fills selectedEquip, which is
		            // set to this cell just above.
		            if (selectedEquip.gemBlock == null) {
		            	if (selectedEquip != null) {
		            		ProtocolHandler.INSTANCE.requestEquipGems(Entity.current().id, selectedEquip.item.getTemplateId(), selectedEquip.item.id);
		            	} else {
		            		MessageOverlay.show("请选择一个装备！");
		            	}
		            	
		            } else {
		            	showEquipGems(equipslotcell);
		            }
		        }
		        
				// 点击宝石格显示卸载提示
				SpriteWidget [] btns = this.slotButtons;
				// Only a filled slot opens the unload tip; tapping an empty slot stops the search
				// without doing anything.
				for (int j = 0; j < btns.length; j++) {
					SpriteWidget button = btns[j];
					if (widget == button) {
						Attribute bag_slot_content = (Attribute) button.userData;
						if (bag_slot_content != null) {
							selectedSlot = bag_slot_content;
							ItemGridPanel.cellTemplate.showTip(Entity.current().id, false,
									bag_slot_content.value, 0L, "卸载", unequipCallback);
						}
						break;
					}
				}
				
		        if (this.levelBar == widget && selectedEquip != null) {
		            ItemGridPanel.cellTemplate.showTip(Entity.current().id, true, selectedEquip.item.getTemplateId(), selectedEquip.item.id);
		        }
		        
		        // Confirming the tip's action runs RefreshHandler, which calls inlaySelectedGem
		        // with the gem stored here.
		        if (class1 == ItemSlot.class) {
		            RankedPlayer assetwrapper = ((ItemSlot) widget).getItem();
		            if (assetwrapper != null) {
		                selectedItem = assetwrapper;
		                ItemGridPanel.cellTemplate.showTip(Entity.current().id, true, assetwrapper.getTemplateId(), assetwrapper.id, action_label, false, clickHandler);
		            }
		        }
		        
		    } else if (synthButton == selectedTab) {
		    	action_label = "选择";
		        // Count buttons only work after a synthesis-count reply has set a positive stage.
		        if (stock.stage > 0) {
		            if (actionButtons[5] == widget) {
		                countInput.setText((new StringBuilder()).append("").append(stock.stage).toString());
		            } else {
		                try {
		                    int j = 0;
		                    // Plus stops at stage and minus stops at 1: with stage 5, "5" plus
		                    // stays 5 and "1" minus stays 1. Text that is not a number shows the
		                    // invalid-input message.
		                    if (actionButtons[4] == widget) {
		                        j = Integer.valueOf(countInput.getText()).intValue();
		                        if (j < stock.stage )
		                            countInput.setText((new StringBuilder()).append("").append(j + 1).toString()); // +1
		                    } else if (actionButtons[3] == widget) {
		                        j = Integer.valueOf(countInput.getText()).intValue();
		                        if (j > 1)
		                            countInput.setText((new StringBuilder()).append("").append(j - 1).toString()); // -1
		                    }
		                }
		                catch (NumberFormatException exception1) {
		                    MessageOverlay.show("你输入的内容包含非法字符!!!");
		                }
		            }
		        }
		        
		        if (confirmButton == widget) {
		            if (selectedItem != null) {
		                try {
		                    // The typed count is sent as parsed.
		                    int k = Integer.valueOf(countInput.getText()).intValue();
		                    ProtocolHandler.INSTANCE.requestSynthesize(Entity.current().id, selectedItem.id, k);
		                }
		                catch (NumberFormatException exception) {
		                    MessageOverlay.show("你输入的内容包含非法字符!!!");
		                }
		            } else {
		                MessageOverlay.show("请选择一个宝石！");
		            }
		            
		        } else if (batchSynthButton == widget) {
		            // This screen is registered as listener for both dialog buttons, so their taps
		            // come back into onHit; only the confirm button has a branch below.
		            generalSelector.setConfirmButton("是", this);
		            generalSelector.setCancelButton("否", this);
		            generalSelector.show("一键合成", "一键合成将会把所有的宝石连续合成到不能合成为止，是否继续？", false);
		            
		        } else if (generalSelector.getConfirmButton() == widget) {
		        	// Synthesis state is cleared before the all-gems request, because that request
		        	// does not use the current selection.
		        	resetSynthesis(); // 合成初始化
		        	ProtocolHandler.INSTANCE.requestSynthesizeAll(Entity.current().id);
		    	} else if (actionButtons[2] == widget) {
	                if (stock.value != 0) {
	                    ItemGridPanel.cellTemplate.showTip(Entity.current().id, false, stock.value, 0L);
	                }
		    	} else if (actionButtons[0] == widget || actionButtons[1] == widget) {
		            if (selectedItem != null) {
		                ItemGridPanel.cellTemplate.showTip(Entity.current().id, true, selectedItem.getTemplateId(), selectedItem.id);
		            }
		        }
		        
		        // The first tap on a gem resets synthesis and may request its count; a second tap
		        // on the same gem only shows its tip with a confirm label and no callback.
		        if (class1 == ItemSlot.class) {
		            RankedPlayer assetwrapper1 = ((ItemSlot) widget).getItem();
		            if (assetwrapper1 != null) {
		                boolean same_asset = selectedItem == assetwrapper1;
		                if (same_asset) {
		                    ItemGridPanel.cellTemplate.showTip(Entity.current().id, true, assetwrapper1.getTemplateId(), assetwrapper1.id, "确定", null);
		                } else {
		                	resetSynthesis(); // 合成初始化
		                }
		                selectedItem = assetwrapper1;
		                // A gem below maxLevel needs at least 2 in stock before its count is
		                // requested; for example with maxLevel 5, score 3 and 1 in stock, the
		                // shortage message shows. The messages appear only on the first tap of a
		                // gem.
		                if (assetwrapper1.score < maxLevel) { // 宝石未达到最高等级
		                    if (!same_asset && assetwrapper1.stars >= 2) {
		                        actionButtons[0].spriteId = assetwrapper1.index;
		                        actionButtons[1].spriteId = assetwrapper1.index;
		                        // The result icon stays empty until onSynthesisCountReceived
		                        // supplies it.
		                        actionButtons[2].spriteId = -1;
		                        stock.reset();
		                        ProtocolHandler.INSTANCE.requestSynthesisCount(Entity.current().id, assetwrapper1.id);
		                    } else if (!same_asset) {
		                        MessageOverlay.show("宝石不足！");
		                    }
		                } else if (!same_asset) {
		                    MessageOverlay.show("宝石已经是最高级了！");
		                }
		            }
		        }
		    }
		}
    }


	@Override
	public final void paintSelf(Renderer g, int i, int j, int k) {
		// The background image is drawn at the node's origin if it has been loaded, then the title
		// is drawn 10 right and 5 down.
		super.paintSelf(g, i, j, k);
		ResourceManager.getInstance();
		SpriteImage sprite = ResourceManager.findImage(4334);
        if (sprite != null) {
            sprite.draw(g, i, j, 0);
        }
        CampMatcher.drawText(g, "宝石镶嵌", i + 10, j + 5, 0);
    }


	@Override
	public final void setShown(boolean flag) {
		// Showing always goes through showTab(0), so the screen opens on the inlay tab; hiding
		// goes straight to the superclass.
		if (flag) {
			showTab(0);
		} else {
			super.setShown(false);
		}
	}


	@Override
	public final void onShow() {

		// The layout is built only on the first show; later shows skip to the state reset below.
		if (this.needsInit) {

			ResourceManager.getInstance();
			SpriteImage sprite = ResourceManager.getImage(4334);
        	setSize(sprite.getWidth(), sprite.getHeight());

        	// An 80 by 80 close area in the top-right corner, sized from the background image.
        	closeButton.setSize(80, 80);
        	closeButton.setPosition(getWidth() - closeButton.getWidth(), 0);
        	this.addComponent(closeButton);

			ResourceManager.getInstance();
			PartContainer inlayForm = ResourceManager.getForm(7);

			this.levelBar = ((SpriteWidget) inlayForm.findById(100));
			int j = 0;
			// Form ids 101 to 106 fill the six slot buttons in order; id 100 is the equipment
			// icon.
			for (int i = 101; i <= 106; i++) {
				SpriteWidget menubutton = (SpriteWidget) inlayForm.findById(i);
				slotButtons[j] = menubutton;
				j++;
			}

			leftPanel.setPosition(312, 230);
			leftPanel.setSize(440, 160);

			statusText = (TextLabel) inlayForm.findById(200);
			infoText = (TextLabel) inlayForm.findById(201);

			// Shifts the count label up 40 and the equipment icon up 32, once for the class.
			if (!layoutAdjusted) {
				infoText.setPosition(infoText.getX(), infoText.getY() - 40);
				SimpleWidget modallayer2 = (SimpleWidget) inlayForm.findById(100);
				modallayer2.setPosition(modallayer2.getX(), modallayer2.getY() - 32);
				layoutAdjusted = true;
			}

			inlayForm.addComponent(leftPanel);
			inlayForm.setPosition(9, 50);

			equipPanel.setTabPosition(315, 6);
			equipPanel.setTabWidth(60);
			
			equipList.setPosition(0, 15);
			equipList.setSize(130, 385);
			inlayForm.addComponent(equipList);
			generalList.setSelectMode(1);
			generalList.setPosition(137, 13);
			generalList.setSize(150, 405);
			inlayForm.addComponent(generalList);
			
			inlayButton.setBackgroundImages(2593, 3268);
			inlayButton.setSize(100, inlayButton.getHeight());
			equipPanel.addTab(inlayButton, inlayForm);

			ResourceManager.getInstance();
			PartContainer synthForm = ResourceManager.getForm(1);

			synthForm.setPosition(15, 50);

			rightPanel.setPosition(15, 225);
			rightPanel.setSize(730, 160);
			synthForm.addComponent(rightPanel);

			// Form ids 100 to 105 fill actionButtons 0 to 5; only the three icon buttons are
			// resized to 68 by 68.
			for (int i = 0; i < actionButtons.length; i++) { // 合成数量控件
				actionButtons[i] = ((SpriteWidget) synthForm.findById(i + 100));
				if (i >= 0 && i <= 2) {
					actionButtons[i].setSize(68, 68);
				}
			}
			this.countInput = ((TextField) synthForm.findById(200));
			confirmButton.setIconImages(4986, 0, 4986, 1);
			confirmButton.setBackgroundImages(4523, 5104);
			confirmButton.setPosition(576, 45);
			synthForm.addComponent(confirmButton);
			
			batchSynthButton.setIconImages(2206, 0, 2206, 1);
			batchSynthButton.setBackgroundImages(4523, 5104);
			batchSynthButton.setPosition(576, 105);
			synthForm.addComponent(batchSynthButton);

			synthButton.setBackgroundImages(2593, 3268);
			synthButton.setSize(100, synthButton.getHeight());
			equipPanel.addTab(synthButton, synthForm);

			addComponent(equipPanel);
			this.needsInit = false;
			
			unequipButton.setText("一键卸宝");
			unequipButton.setBackgroundImages(4523, 5104);
			// Placed relative to the count label after its shift, 10 left and 27 below it.
			unequipButton.setPosition(infoText.getX() - 10, infoText.getY() + 27);
			inlayForm.addComponent(unequipButton);
		}
		// When the screen covers the whole display, the world view is hidden; onHide makes it
		// visible again.
		if (EngineDispatcher.getScreenWidth() <= getWidth() && EngineDispatcher.getScreenHeight() <= getHeight())
			GameScreen.world.setVisible(false);
		resetState();
		// Each show starts with empty lists and no selections; the general list is refilled later
		// through refresh and loadGenerals.
		this.generalList.clearItems();
		this.equipList.clearItems();
		this.stock.reset();
		this.selectedItem = null;
		this.selectedEquip = null;
		this.selectedGeneral = null;
		showEquipGems((ItemCell) null);
		showGeneralEquips((BagPanel) null);
		showDescription((String) null); 
		this.ready = false; 
		ProtocolHandler.INSTANCE.requestOpenInlay(Entity.current().id); // 请求打开宝石镶嵌
	}

	// 镶嵌宝石结果
	public final void onInlayResult(DataReader datainputstream) {
		// On success the new gem goes into the first empty slot: for [A, null, null] it lands at
		// index 1. A full array is left as is.
		if (datainputstream.readBoolean()) {
            MessageOverlay.show("镶嵌宝石成功！");
            ProtocolHandler.INSTANCE.readTableUpdates(datainputstream);
            ItemCell equipslotcell = this.selectedEquip;
            if (equipslotcell != null && this.selectedItem != null) {
                // The equipment's entry is dropped from ItemListPacketHandler, as in
                // onUnloadResult.
                ItemListPacketHandler.instance.removeItem(equipslotcell.item.id);
                int i = 0;
                SpriteWidget [] btns = this.slotButtons;
                Attribute assetwrapper[] = equipslotcell.gemBlock.gems;
                do {
                    if (i >= assetwrapper.length) {
                        break;
                    }
                    SpriteWidget button = btns[i];
                    if (assetwrapper[i] != null) {
                        i++;
                        continue;
                    }
                    assetwrapper[i] = new Attribute();
                    // Copies grade into kind, wins into value and index into range, matching the
                    // fields that readEquipGems reads from the server.
                    assetwrapper[i].kind = (byte) this.selectedItem.grade;
                    assetwrapper[i].value = this.selectedItem.wins;
                    assetwrapper[i].range = this.selectedItem.index;
                    button.setIcon(assetwrapper[i].range, SpriteWidget.DEFAULT_MODE);
                    button.userData = assetwrapper[i];
                    break;
                } while (true);
                showEquipGems(equipslotcell);
            }
        } else {
            MessageOverlay.show(datainputstream.readString());
        }
	}
	
	@Override
	public final void setVisible(boolean flag) {
		// Showing is refused unless at least one of the two function ids is open; hiding always
		// passes through.
		if (flag && !TaskManager.INSTANCE.isFunctionOpen((short) 530) && !TaskManager.INSTANCE.isFunctionOpen((short) 502)) {
            MessageOverlay.show("请升级或做任务开启系统！");
        } else {
            super.setVisible(flag);
        }
	}

	// 卸载宝石结果
	public final void onUnloadResult(DataReader datainputstream) {
		if (datainputstream.readBoolean()) {
			int j;
			// The flag is cleared before processing, so the next reply is treated as a single
			// unload unless unequip-all is pressed again.
			if (this.unequipping) {
				this.unequipping = false;
				MessageOverlay.show("卸载宝石成功！");
				ProtocolHandler.INSTANCE.readTableUpdates(datainputstream);
				ItemCell equipslotcell = this.selectedEquip;
				if (equipslotcell != null) {
					ItemListPacketHandler.instance.removeItem(equipslotcell.item.id);
					if (equipslotcell.gemBlock != null) {
						Attribute asset[] = equipslotcell.gemBlock.gems;
						for (j = 0; j < asset.length; j++) {
							SpriteWidget button = this.slotButtons[j];
							// Unload-all empties every slot, then showEquipGems recounts to zero.
							asset[j] = null;
							button.setIcon(-1, SpriteWidget.DEFAULT_MODE);
							button.userData = null;
						}
					}
					showEquipGems(equipslotcell);
				}
			} else {
				MessageOverlay.show("卸载宝石成功！");
				ProtocolHandler.INSTANCE.readTableUpdates(datainputstream);
			ItemCell equipslotcell = this.selectedEquip;
			if (equipslotcell != null) {
				ItemListPacketHandler.instance.removeItem(equipslotcell.item.id);
				if (this.selectedSlot != null) {
					Attribute asset[] = equipslotcell.gemBlock.gems;
					for (j = 0; j < asset.length; j++) {
						SpriteWidget button = this.slotButtons[j];
						Attribute asset1 = asset[j];
						if (asset1 != null) { 
							// The removed gem's later neighbours shift left and the last slot
							// becomes null, so gems stay packed at the front: removing B from [A,
							// B, C, null] gives [A, C, null, null], and the loop then draws C at
							// the same index.
							if (asset1.value == this.selectedSlot.value) {
								if (j + 1 < asset.length)
									System.arraycopy(asset, j + 1, asset, j, asset.length - (j + 1));
								asset[asset.length - 1] = null;
							}
							if ((asset1 = asset[j]) != null) {
								button.setIcon(asset1.range, SpriteWidget.DEFAULT_MODE);
								button.userData = asset1;
							} else {
								button.setIcon(-1, SpriteWidget.DEFAULT_MODE);
								button.userData = null;
							}
						} else {
							button.setIcon(-1, SpriteWidget.DEFAULT_MODE);
							button.userData = null;
						}
					}
				}
				showEquipGems(equipslotcell);
			}
		}
		} else {
			MessageOverlay.show(datainputstream.readString());
		}
	}

	@Override
	public final void onHide() {
		// Clears both lists, closes both forms, frees unused resources and the cached item list,
		// then shows the world again.
		this.generalList.clearItems();
		this.equipList.clearItems();
		ResourceManager.getInstance();
		ResourceManager.getForm(7).close();
		ResourceManager.getInstance();
		ResourceManager.getForm(1).close();
		ResourceManager.getInstance();
		ResourceManager.releaseUnused();
		ItemListPacketHandler.instance.clearItems();
		GameScreen.world.setVisible(true);
	}
	
	public final void showTab(int i) {
		// The tab is selected only if the screen reports visible after showing; indices other than
		// 0 and 1 show it without changing the tab.
		super.setShown(true);
		if (isShowing()) {
			if (i == 0)
				equipPanel.selectTab(0);
			else if (i == 1) {
				equipPanel.selectTab(1);
			}
		}
	}


	// 可合成数量
	public final void onSynthesisCountReceived(DataReader datainputstream) {
		// Reads the result id int, its icon int and the maximum count byte, then prefills the
		// count field with that maximum, for example "3".
		if (datainputstream.readBoolean()) {
			this.stock.value = datainputstream.readInt();
			this.stock.range = datainputstream.readInt();
			this.stock.stage = datainputstream.readByte();
			
			this.actionButtons[2].spriteId = this.stock.range;
			this.countInput.setText((new StringBuilder()).append("").append(this.stock.stage).toString());
		} else {
			MessageOverlay.show(datainputstream.readString());
		}
	}


	// 武将装备列表
	public final void onGeneralEquipsReceived(DataReader datainputstream) {
		if (datainputstream.readBoolean()) { 
			// The rest of the packet is read only while a general is selected; otherwise it stays
			// unread.
			this.ready = datainputstream.readBoolean();
			if (this.selectedGeneral != null) {
				byte byte0 = datainputstream.readByte();
				this.selectedGeneral.items = new ItemCell[byte0];
				for (int i = 0; i < byte0; i++) {
					int l = datainputstream.readInt();
					long l1 = datainputstream.readLong();
					// Each cell wraps the inventory item for the long id and int template; the
					// byte, short and int fields, the gem block and the last byte must be read in
					// this order.
					ItemCell cell = new ItemCell(Entity.current().inventory.getOrCreateItem(l1, l));
					cell.item.subTier = datainputstream.readByte();
					cell.item.grade = datainputstream.readByte();
					cell.item.score = datainputstream.readShort();
					cell.item.index = datainputstream.readInt();
					readEquipGems(cell, datainputstream);
					cell.item.tier = datainputstream.readByte();
					this.selectedGeneral.items[i] = cell;
				}
		
				readGeneralDescription(this.selectedGeneral, datainputstream); 
				// maxLevel comes after the description and limits which gems the synthesis tab
				// will process.
				this.maxLevel = datainputstream.readByte();
				// Sorting needs ItemCell to be Comparable; loaded is set afterwards so later taps
				// on this general reuse these cells.
				Arrays.sort(this.selectedGeneral.items);
				this.selectedGeneral.loaded = true;
				showDescription(this.selectedGeneral.description);
				showGeneralEquips(this.selectedGeneral);
			}
		} else {
			MessageOverlay.show(datainputstream.readString());
		}
	}

	public final void refreshTab() {
		// Selecting the current tab again reruns tab selection without switching tabs.
		if (isShowing())
			equipPanel.selectTab(equipPanel.getSelectedIndex());
	}

	// 合成宝石结果
	public final void onSynthesizeResult(DataReader datainputstream) {
		if (datainputstream.readBoolean()) {
			MessageOverlay.show("合成宝石成功！");
			ProtocolHandler.INSTANCE.readTableUpdates(datainputstream);
			// A success clears the chosen gem, count and stock, so the next synthesis starts from
			// a new selection.
			resetSynthesis();
		} else {
			MessageOverlay.show(datainputstream.readString());
		}
	}

	// 加载武将列表
	public final void loadGenerals() {
		// Does nothing while hidden. An empty entry is always appended, so item 0 exists even when
		// the prize list is empty.
		if (isShowing()) {
			List prizes = Prize.all;
			for (int i = 0, size = prizes.size(); i < size; i++) {
				Prize prize = (Prize) prizes.get(i);
				BagPanel entry = new BagPanel(prize);
				equipList.addItem(entry);
			}
			BagPanel entry = new BagPanel(null); // 末尾追加一个空武将项
			equipList.addItem(entry);

			equipList.setSelectMode(1);
			equipList.layoutItems(Integer.MAX_VALUE, 1, 0, 11);
			selectedGeneral = (BagPanel) equipList.getItem(0);
			selectedGeneral.setSelected(true);
			// The first entry is selected, and its equipment is loaded or requested right away.
			loadSelectedGeneral();
		}
	}

	public final void onGeneralDescriptionReceived(DataReader datainputstream) {
		if (datainputstream.readBoolean()) { 
			if (this.selectedGeneral != null) {
				readGeneralDescription(this.selectedGeneral, datainputstream);
				showDescription(this.selectedGeneral.description);
			}
		} else
			MessageOverlay.show(datainputstream.readString());
	}

	// 协议处理入口（ProtocolHandler 按包号调用）
	public final void handle8005(Packet packet) {
		// Each handler passes the Packet, which is a DataReader, to the matching reader;
		// handle8030 is static because its reader is.
		onSynthesizeResult(packet);
	}

	public final void handle8006(Packet packet) {
		onInlayResult(packet);
	}

	public final void handle8009(Packet packet) {
		onUnloadResult(packet);
	}

	public final void handle8029(Packet packet) {
		onSynthesisCountReceived(packet);
	}

	public static void handle8030(Packet packet) {
		onSynthesizeAllResult(packet);
	}

	public final void handle8035(Packet packet) {
		onEquipGemsReceived(packet);
	}

	public final void handle8042(Packet packet) {
		onGeneralDescriptionReceived(packet);
	}

	public final void handle8043(Packet packet) {
		onGeneralEquipsReceived(packet);
	}

	// 武将列表(8024)到达后刷新
	public final void refresh() {
		loadGenerals();
	}

	public final void openTab(int i) {
		// Same as showTab: it shows the screen and selects tab 0 or 1.
		showTab(i);
	}

	/** Whether the screen is shown (callers use this spelling). */
	public final boolean isShowing() {
		// Mirrors isVisible.
		return this.isVisible();
	}

	/** Releases the inlay and synthesis layouts and the cached item tips, as onHide does. */
	public final void release() {
		// Releases the same forms, resources and item cache as onHide, but leaves the lists and
		// the world view as they are.
		ResourceManager.getInstance();
		ResourceManager.getForm(7).close();
		ResourceManager.getInstance();
		ResourceManager.getForm(1).close();
		ResourceManager.getInstance();
		ResourceManager.releaseUnused();
		ItemListPacketHandler.instance.clearItems();
	}
}
